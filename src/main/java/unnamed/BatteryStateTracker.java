/*
 * Holds the current battery state as a number in the store's "battery_state" variable and tells
 * each registered listener the matching state name whenever setState is called.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Abstract battery category state.
 */

public class BatteryStateTracker implements BatteryCallbacks {

    public static final String[] STATE_NAMES = new String[]{
            "Normal",
            "Charging",
            "BatteryLow",
            "BatteryFull",
    };

    public ArrayList<FileCallback> listeners;

    public ViewEngine store;

    public BatteryStateTracker(ViewEngine store) {
        this.store = store;
        listeners = new ArrayList<>();
    }

    public void setState(int state) {
        // The state is stored as decimal text, and the listeners are notified after the store is
        // updated; setState(2) stores "2" and then passes "BatteryLow" to each listener.
        store.setVariable("battery_state", state + "");
        for (FileCallback listener : listeners) {
            // Valid states are 0 to 3; any other index throws after the store variable has already
            // been set.
            listener.onFileReady(STATE_NAMES[state]);
        }
    }

    public void addListener(FileCallback listener) {
        Logger.getInstance().info("BatteryImpl",
                "Add category ChangeListener.");
        listeners.add(listener);
    }
}
