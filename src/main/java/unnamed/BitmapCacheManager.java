/*
 * Tracks which bitmaps were requested and when each cache key was last marked used, and releases
 * from storage any requested bitmap left unused for longer than the check interval.
 * CacheCleanupHandler runs that scan on the given looper, first 10 s after construction and then
 * every 300000 ms. The cleaning flag is set around each scan, and markUsed and clearUsed skip
 * their update while it is set. Those methods and addRequest share the object's monitor with the
 * scan. recordHit counts hits on preloaded entries and notifies the scene callback once enough
 * have arrived.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BitmapCacheManager {
    public AnimationManager.SceneChangeListener callback;
    public CacheCleanupHandler cleanupHandler;
    public AtomicBoolean cleaning;
    public AtomicBoolean enabled;
    public int hitCount = 0;

    public HashMap<String, BitmapRequest> requests;
    public ReadWriteLock requestLock;
    public HashMap<String, Float> loadedSizes;
    public HashMap<String, Long> lastUsedTimes;
    public BitmapManager storage;

    public BitmapCacheManager(BitmapManager bitmapManager, Looper looper) {
        Logger.getInstance().info("BitmapCacheManager", "BitmapCacheManager init");
        this.storage = bitmapManager;
        this.lastUsedTimes = new HashMap<>();
        this.cleanupHandler = new CacheCleanupHandler(looper);
        this.cleanupHandler.sendEmptyMessageDelayed(0, 10000L);
        this.cleaning = new AtomicBoolean(false);
        this.requests = new HashMap<>();
        this.requestLock = new ReentrantReadWriteLock();
        this.loadedSizes = new HashMap<>();
        this.enabled = new AtomicBoolean(true);
    }

    /**
     * After destroy, markUsed and clearUsed do nothing because cleaning is null, and the stopped
     * handler drops any pending scan.
     */
    public void destroy() {
        Logger.getInstance().info("BitmapCacheManager", "onDestroy");
        this.storage = null;
        if (this.cleanupHandler != null) {
            this.cleanupHandler.setStopped(true);
            this.cleanupHandler = null;
        }
        this.cleaning = null;
        this.enabled = null;
        this.lastUsedTimes.clear();
        this.requests.clear();
        this.loadedSizes.clear();
        this.requestLock = null;
    }

    class CacheCleanupHandler extends Handler {
        public volatile boolean quit;
        public int checkIntervalMs;

        public CacheCleanupHandler(Looper looper) {
            super(looper);
            this.quit = false;
            this.checkIntervalMs = 300000;
        }

        // Periodically releases cached bitmaps that have not been used within the check interval.
        @Override
        public void handleMessage(Message message) {
            if (this.quit) {
                return;
            }
            AtomicBoolean enabledFlag = BitmapCacheManager.this.enabled;
            // A null flag counts as enabled. A false flag skips the scan, but the next one is
            // still scheduled below.
            if (enabledFlag == null || enabledFlag.get()) {
                if (cleaning == null) {
                    cleaning = new AtomicBoolean(false);
                }
                cleaning.set(true);
                ArrayList<String> expired = new ArrayList<>();
                long now = SystemClock.uptimeMillis();
                // Held over the scan: addRequest and markUsed write these maps under the same lock.
                synchronized (BitmapCacheManager.this) {
                    for (Map.Entry<String, BitmapRequest> entry : requests.entrySet()) {
                        BitmapRequest request = entry.getValue();
                        String cacheKey = storage.keyFor(request.key, request.scale);
                        // Keys never marked used have no timestamp and are never released. For
                        // example, a last use at uptime 1000000 and a scan at 1400000 give 400000
                        // > 300000, so the key is released.
                        if (lastUsedTimes.containsKey(cacheKey)) {
                            try {
                                if (now - lastUsedTimes.get(cacheKey).longValue() > this.checkIntervalMs) {
                                    expired.add(cacheKey);
                                }
                            } catch (Exception e) {
                                Logger.getInstance().error(null, e.getMessage());
                            }
                        }
                    }
                }
                cleaning.set(false);
                // Releases run after the lock is dropped and the flag is cleared, so the storage
                // calls do not hold up markUsed or addRequest.
                for (String cacheKey : expired) {
                    storage.release(cacheKey);
                }
            }
            sendEmptyMessageDelayed(0, this.checkIntervalMs);
        }

        /**
         * Stopping removes any queued scan. Restarting schedules one only when none is queued, so
         * a queued scan is not doubled.
         */
        public synchronized void setStopped(boolean stopped) {
            this.quit = stopped;
            if (this.quit) {
                removeMessages(0);
            } else if (!hasMessages(0)) {
                sendEmptyMessageDelayed(0, (long) this.checkIntervalMs);
            }
        }
    }

    public synchronized void markUsed(String key) {
        if (this.cleaning != null && !this.cleaning.get()) {
            this.lastUsedTimes.put(key, Long.valueOf(SystemClock.uptimeMillis()));
        }
    }

    /**
     * The threshold uses integer division: 10 preloaded entries need 9 hits, 5 need 4, and a
     * single entry gives 0, so the first call then notifies even on a miss. After notifying, the
     * count and entries are cleared, and later calls return early until loadedSizes is filled
     * again.
     */
    public void recordHit(String key) {
        synchronized (this) {
            if (this.loadedSizes.size() == 0) {
                return;
            }
            if (this.loadedSizes.containsKey(key)) {
                this.hitCount++;
            }
            // Notify once 90% of the preloaded bitmaps have been hit
            if (this.hitCount >= (this.loadedSizes.size() * 9) / 10) {
                ((RefreshCallback) this.callback).onBitmapsReady();
                this.hitCount = 0;
                this.loadedSizes.clear();
            }
        }
    }

    public synchronized void clearUsed(String key) {
        if (this.cleaning != null && !this.cleaning.get()) {
            this.lastUsedTimes.remove(key);
        }
    }

    /**
     * Only the first request for a key is stored; later requests with another source or scale are
     * ignored.
     */
    public synchronized void addRequest(String source, String key, float scale) {
        if (this.requests == null) {
            this.requests = new HashMap<>();
        }
        this.requestLock.writeLock().lock();
        try {
            if (!this.requests.containsKey(key)) {
                this.requests.put(key, new BitmapRequest(source, key, scale));
            }
        } finally {
            this.requestLock.writeLock().unlock();
        }
    }

    /**
     * The callback is replaced and loadedSizes cleared even when no preload thread starts, which
     * needs both prefix and key to be non-empty.
     */
    public synchronized void startLoad(String prefix, String key, AnimationManager.SceneChangeListener sceneChangeListener) {
        this.callback = sceneChangeListener;
        this.loadedSizes.clear();
        if (!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(key)) {
            new Thread(new SceneBitmapPreloadTask(this, prefix, key)).start();
        }
    }

    class BitmapRequest {
        public String key;
        public float scale;
        public String source;

        public BitmapRequest(String source, String key, float scale) {
            this.source = source;
            this.key = key;
            this.scale = scale;
        }
    }
}
