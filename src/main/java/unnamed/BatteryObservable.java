/*
 * Adds and removes BatteryCallbacks; implementers keep the listener list.
 */
package unnamed;

/**
 * Source of battery state changes.
 */
public interface BatteryObservable {
    void addListener(BatteryCallbacks observer);

    void removeListener(BatteryCallbacks observer);
}
