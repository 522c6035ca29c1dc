/*
 * A lazily created singleton for the whole process; it holds a context between attach and
 * onDestroy and a set of CallStatusListener objects.
 */
package unnamed;

import android.content.Context;

import java.util.HashSet;

/**
 * Call and message count provider. This library reads no call or message counts, so it only keeps
 * its listeners.
 */
public class CallAndMmsManager implements ServiceComponent {
    public static CallAndMmsManager instance;
    public Context context;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and one removal drops it.
     */
    public HashSet<CallStatusListener> listeners = new HashSet<>();

    /**
     * Synchronized, so two threads asking for the first time still share one instance.
     */
    public static synchronized CallAndMmsManager getInstance() {
        if (instance == null) {
            instance = new CallAndMmsManager();
        }
        return instance;
    }

    @Override
    public void init() {
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(CallStatusListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(CallStatusListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        // Only the context is dropped; registered listeners stay in the set.
        context = null;
    }

    public void updateCount(int width, int height) {
    }
}
