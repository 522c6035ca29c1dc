/*
 * A single callback that carries the new battery state as an int.
 */
package unnamed;

/**
 * Listener for battery state changes; BatteryMonitor keeps these.
 */
public interface BatteryCallbacks {
    void setState(int state);
}
