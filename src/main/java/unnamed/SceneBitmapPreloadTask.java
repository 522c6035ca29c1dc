/*
 * Runs as a Runnable. It picks the requests whose source equals key, marks in loadedSizes those
 * with no decoded bitmap, and asks storage to load them. If none needs loading, the scene change
 * is ended at once through the callback.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Preloads the bitmaps that the scene being entered requested (BitmapCacheManager.startLoad). Each
 * decoded bitmap is counted by recordHit, which tells the scene listener once most are ready.
 */
public class SceneBitmapPreloadTask implements Runnable {
    public final BitmapCacheManager manager;
    public final String prefix;
    public final String key;

    public SceneBitmapPreloadTask(BitmapCacheManager manager, String prefix, String key) {
        this.manager = manager;
        this.prefix = prefix;
        this.key = key;
    }

    @Override
    public void run() {
        // Matching requests are copied out under the read lock, so the lock is not held while
        // storage is queried.
        ArrayList<BitmapCacheManager.BitmapRequest> selected = new ArrayList<>();
        manager.requestLock.readLock().lock();
        try {
            for (BitmapCacheManager.BitmapRequest request : manager.requests.values()) {
                if (key.equals(request.source)) {
                    selected.add(request);
                }
            }
        } finally {
            manager.requestLock.readLock().unlock();
        }
        boolean queued = false;
        // Pending keys are marked while holding manager's monitor, so the whole batch goes into
        // loadedSizes in one locked step.
        synchronized (manager) {
            for (BitmapCacheManager.BitmapRequest request : selected) {
                BitmapInfo entry = manager.storage.getEntry(request.key, request.scale);
                // A loaded entry is dropped by the load handler and would never be counted.
                if (entry == null || entry.bitmap == null) {
                    // loadedSizes maps each pending key to the scale it was requested at.
                    manager.loadedSizes.put(request.key, request.scale);
                    queued = true;
                }
            }
        }
        // With nothing queued, no decoded bitmap will ever be counted, so the ready call is made
        // here; the callback must be a RefreshCallback or the cast throws.
        if (!queued) {
            ((RefreshCallback) manager.callback).onBitmapsReady();
            return;
        }
        for (BitmapCacheManager.BitmapRequest request : selected) {
            // Only keys still present in loadedSizes are loaded, so requests whose bitmap was
            // already decoded are skipped.
            if (manager.loadedSizes.containsKey(request.key)) {
                manager.storage.requestLoad(request.key, request.scale);
            }
        }
    }
}
