/*
 * Caches decoded bitmaps by name and scale, decides for each request how eagerly to load them, and
 * frees them against a memory budget sized from the screen. fetchBitmap clamps a requested load
 * level and finds or creates an entry. It then returns the held bitmap, measures the entry, queues
 * a byte read or decode on the loader thread's LoadDispatchHandler, or decodes on the calling
 * thread. Measured or loaded entries are appended to entryList with a 4-bytes-per-pixel estimate
 * in entrySizes. trimMemory recycles entries past lowWaterBytes, while processQueue and
 * BitmapDecodeHandler reload entries that still have listeners, up to highWaterBytes. Bitmap
 * changes reach the main thread through notifyEntry, and both watermarks stay zero until
 * setScreenSize runs.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The instance monitor guards entries, entryList, entrySizes and the handler fields. keyFor takes
 * keyLock inside that monitor, and LoadTask holds an entry's lock while it calls keyFor and the
 * dispatcher.
 */
public class BitmapManager {

    public boolean uploadDone;
    /**
     * Keys come from keyFor, so "a.png" at scale 0.5f is stored under "a.png_0.5". Entries land
     * here on first request, before they are measured or loaded.
     */
    public HashMap<String, BitmapInfo> entries = new HashMap<String, BitmapInfo>();
    public BitmapDataCache diskCache = new BitmapDataCache();
    public boolean uploading;
    public BitmapLoader renderer = new BitmapLoader();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds that triggerRefresh waits before trimming.
     */
    public long trimDelay = 5000;
    /**
     * The first minLevel positions of entryList are never trimmed, and the first minLevel
     * fetchBitmap calls count as startup requests.
     */
    public int minLevel = 1;
    public float lowFactor = 1f;
    /**
     * Copies lowFactor's value at construction, so both watermarks start with the same factor; a
     * later change to lowFactor does not carry over.
     */
    public float highFactor = lowFactor;
    /**
     * Order of first measurement or load. The trim and reload budgets add sizes in this order, so
     * earlier entries are the ones kept.
     */
    public ArrayList<BitmapInfo> entryList = new ArrayList<BitmapInfo>();
    /**
     * Estimated bytes as width*height*4. Sizes are added together with entryList, so every listed
     * entry has a size, which the unboxing in trimMemory and processQueue relies on.
     */
    public HashMap<BitmapInfo, Long> entrySizes = new HashMap<BitmapInfo, Long>();
    public long totalBytes = 0;
    public int screenWidth = -1;
    public int screenHeight = -1;
    public int policy = 4;
    public int minPolicy = 0;
    public boolean preloadFlag = false;
    /**
     * Starts at -1 so the first fetchBitmap call sees 0.
     */
    public int requestCounter = -1;
    public HashMap<String, HashMap<Float, String>> keyMap;
    /** Guards keyMap only; callers may hold an entry's or the cache manager's lock. */
    public final Object keyLock = new Object();
    public boolean paused = false;
    public boolean enabled = true;
    /**
     * Counts foreground decodes handed to cachePool; LoadTask decrements it when it finishes.
     */
    public AtomicInteger inFlight = new AtomicInteger(0);
    public long uploadStartTime;
    public HandlerThread loaderThread = new HandlerThread("BitmapManager", 19);
    public ExecutorService cachePool;
    public ExecutorService asyncPool;
    public LoadDispatchHandler loadHandler;
    public BitmapDecodeHandler pendingHandler;
    public BitmapDecodeHandler timerHandler;
    public TrimHandler trimHandler;
    public BitmapCacheManager dispatcher;
    /**
     * Zero until setScreenSize, which makes trimMemory recycle every loaded entry past minLevel.
     */
    public long lowWaterBytes;
    public long highWaterBytes;

    /**
     * Both pools share the static counter, so thread names stay unique across pools: the first
     * thread is "Image-Bitmap:0".
     */
    static class NamedThreadFactory implements ThreadFactory {

        public static AtomicInteger threadCounter = new AtomicInteger(0);

        public NamedThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setUncaughtExceptionHandler(new BitmapExceptionHandler(this));
            thread.setName("Image-Bitmap:" + threadCounter.getAndIncrement());
            return thread;
        }
    }

    ;
    /**
     * Runs on the loader thread and walks a snapshot of entryList. stopTimer can set the cancel
     * flag from another thread, so the flag is rechecked before each entry and before each load.
     */
    class BitmapDecodeHandler extends Handler {

        public volatile boolean cancelled = false;

        public BitmapDecodeHandler(Looper looper) {
            super(looper);
        }

        public void setCancelled(boolean cancelled) {
            synchronized ( this) {
                this.cancelled = cancelled;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized ( this) {
                if (cancelled) {
                    return;
                }
            }
            ArrayList<BitmapInfo> copy;
            // The copy is taken under the manager lock so that measureEntry and loadEntry can
            // append while this loop runs.
            synchronized ( BitmapManager.this) {
                copy = new ArrayList<BitmapInfo >(entryList);
            }
            for (int i = 0; i < copy.size(); i++) {
                synchronized ( this) {
                    if (cancelled) {
                        return;
                    }
                }
                BitmapInfo info = copy.get(i);
                // Only entries that still have listeners after pruning and hold no bitmap are
                // worked on.
                if (info.pruneListeners() != 0 && (info.bitmap == null)) {
                    // Message 1 only warms the byte cache; scheduleReload sends 0, which decodes
                    // and attaches.
                    if (msg.what == 1) {
                        synchronized ( this) {
                            if (cancelled) {
                                return;
                            }
                        }
                        diskCache.loadBytes(info.name);
                    } else {
                        Bitmap bmp = getBitmap(info.name, info.scale);
                        if (bmp != null) {
                            synchronized ( this) {
                                if (cancelled) {
                                    // A bitmap decoded after cancellation is recycled here because
                                    // it is never attached to the entry.
                                    if (!bmp.isRecycled()) {
                                        bmp.recycle();
                                    }
                                    return;
                                }
                            }
                            info.setBitmap(bmp);
                            notifyEntry(info, true);
                        }
                    }
                }
            }
        }
    }

    ;
    /**
     * Runs trimMemory on the main looper unless the manager is paused.
     */
    class TrimHandler extends Handler {

        public TrimHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (paused) {
                return;
            }
            trimMemory();
        }
    }

    ;
    /**
     * Runs on the loader thread. Message 0 reads bytes into the disk cache, and message 1 hands a
     * decode to one of the two pools.
     */
    class LoadDispatchHandler extends Handler {

        public LoadDispatchHandler(Looper looper) {
            super(looper);
        }
        public volatile boolean cancelled = false;

        /**
         * Wakes threads waiting on this handler's monitor and drops queued reads. Queued decode
         * messages are still delivered but return at the cancelled check.
         */
        public synchronized void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            wakeWaiters();
            removeMessages(0);
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }

        public synchronized void setDelay(long delay) {
        }

        @Override
        public void handleMessage(Message msg) {
            if (cancelled) {
                if (cachePool != null && cachePool.isShutdown()) {
                    cachePool.shutdown();
                }
                if (asyncPool != null && asyncPool.isShutdown()) {
                    asyncPool.shutdown();
                }
                return;
            }
            BitmapInfo entry = (BitmapInfo) msg.obj;
            // Entries that already hold a bitmap are skipped, so a duplicate request that arrives
            // after a finished load does nothing.
            if (entry.bitmap != null) {
                return;
            }
            if (msg.what == 0) {
                diskCache.loadBytes(entry.name);
                dispatcher.markUsed(keyFor(entry.name, entry.scale));
            } else {
                // arg1 is set by postLoad for background requests: these run on asyncPool, record
                // a hit and skip the listener notification.
                if (msg.arg1 == 1) {
                    asyncPool.execute(new LoadTask(entry, this, false));
                } else {
                    if (inFlight.getAndIncrement() == 1) {
                        uploadStartTime = System.currentTimeMillis();
                    }
                    cachePool.execute(new LoadTask(entry, this, true));
                }
            }
        }

        public synchronized void wakeWaiters() {
            notifyAll();
        }
    }

    ;
    class LoadTask implements Runnable {

        public LoadDispatchHandler owner;
        public BitmapInfo entry;
        public boolean notifyOnLoad;

        public LoadTask(BitmapInfo entry, LoadDispatchHandler owner, boolean notifyOnLoad) {
            this.entry = entry;
            this.owner = owner;
            this.notifyOnLoad = notifyOnLoad;
        }

        @Override
        public void run() {
            // Holding the entry's lock for the whole decode makes two tasks for the same entry run
            // one after the other.
            synchronized (entry) {
                Bitmap result = getBitmap(entry.name, entry.scale);
                if (result != null) {
                    // If dispatch was cancelled while decoding, the result is recycled instead of
                    // being attached.
                    if (owner.isCancelled()) {
                        if (!result.isRecycled()) {
                            result.recycle();
                        }
                        return;
                    }
                    entry.setBitmap(result);
                    if (notifyOnLoad) {
                        notifyEntry(entry, true);
                    } else {
                        dispatcher.recordHit(entry.getName());
                    }
                }
                // getAndDecrement returns the prior count, so 1 means this task took it to 0 and
                // was the last in flight.
                int activeCount = inFlight.getAndDecrement();
                if (activeCount == 1) {
                    uploadDone = true;
                }
                // uploading is cleared here, so the elapsed time is reported at most once per
                // upload.
                if ((activeCount == 1) && uploading) {
                    uploading = false;
                    long elapsed = System.currentTimeMillis() - uploadStartTime;
                    reportLoad("ImageRender_loadRenderView", elapsed);
                    Log.i("HWRender", Logger.getInstance().buildMessage("BitmapManager", "Upload delayTime = " + elapsed));
                }
            }
        }
    }

    ;

    public BitmapManager() {
        // The thread must be started first, because HandlerThread.getLooper returns null for a
        // thread that is not alive.
        loaderThread.start();
        cachePool = Executors.newCachedThreadPool(new NamedThreadFactory());
        asyncPool = Executors.newCachedThreadPool(new NamedThreadFactory());
        dispatcher = new BitmapCacheManager(this, loaderThread.getLooper());
    }

    public synchronized void setMinPolicy(int policy) {
        this.minPolicy = policy;
    }

    public synchronized void setPolicy(int policy) {
        this.policy = policy;
    }

    public synchronized void setTrimDelay(long delay) {
        this.trimDelay = delay;
    }

    /**
     * For 1080x1920, totalBytes is 8,294,400 and each watermark is about 1.1 times that, roughly
     * 9.12 million, computed in float. A height of 853 with width 480 is stored as 854.
     */
    public synchronized void setScreenSize(int width, int height) {
        if (width == 480 && height == 853) {
            height = 854;
        }
        screenWidth = width;
        screenHeight = height;
        totalBytes = ((long) width) * ((long) height) * 4;
        lowWaterBytes = (long) ((lowFactor + 0.1f) * ((float) totalBytes));
        highWaterBytes = (long) ((highFactor + 0.1f) * ((float) totalBytes));
    }

    public synchronized void triggerRefresh() {
        scheduleTrim(trimDelay);
    }

    /**
     * Only looks up an entry; returns null if this name and scale were never requested.
     */
    public synchronized BitmapInfo getEntry(String name, float scale) {
        String key = keyFor(name, scale);
        BitmapInfo entry = entries.get(key);
        return entry;
    }

    /**
     * Recycles the entry, tells it its name changed, invalidates its cached bytes and clears the
     * dispatcher's used mark for the key.
     */
    public synchronized void release(String key) {
        BitmapInfo existing = entries.get(key);
        String cacheKey = "";
        if (existing != null) {
            cacheKey = existing.getName();
            existing.recycle();
            existing.notifyNameChanged(cacheKey);
        }
        diskCache.invalidate(cacheKey);
        dispatcher.clearUsed(key);
    }

    /**
     * Reads only the file header through inJustDecodeBounds and runs only while a dimension is
     * still -1. A 1000x600 file at scale 0.5 becomes 500x300 (the +0.5f rounds to nearest),
     * recorded as 600,000 bytes. Scale -1 uses the screen size instead. Exceptions are logged and
     * leave the entry unregistered.
     */
    public final void measureEntry(BitmapInfo info, String key, float scale) {
        try {
            boolean needsBounds = (info.width == -1) || (info.height == -1);
            if (needsBounds) {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(key, ops);
                if (scale == -1) {
                    int width;
                    int height;
                    synchronized ( this) {
                        width = screenWidth;
                        height = screenHeight;
                    }
                    info.setSize(width, height);
                } else {
                    info.setSize((int) (ops.outWidth * scale + 0.5f), (int) (ops.outHeight * scale + 0.5f));
                }
                int area = info.width * info.height;
                synchronized ( BitmapManager.this) {
                    if (!entrySizes.containsKey(info)) {
                        entrySizes.put(info, area * 4L);
                        entryList.add(info);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BitmapManager", ex.getMessage()));
        }
    }

    /**
     * Keeps a single pending trim: each call restarts the delay and stops the reload timer, so a
     * reload does not refill what the trim is about to free.
     */
    public synchronized void scheduleTrim(long delay) {
        if (delay < 0) {
            delay = 0;
        }
        if (trimHandler == null) {
            trimHandler = new TrimHandler(Looper.getMainLooper());
        }
        stopTimer();
        trimHandler.removeMessages(0);
        trimHandler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Adds the sizes of loaded entries in list order. With lowWaterBytes near 9,123,840 and three
     * loaded 4,147,200-byte entries, the running totals are 4.1M, 8.3M and 12.4M, so only index 2
     * is recycled. The total only grows, so every later loaded entry is recycled too.
     */
    public void trimMemory() {
        synchronized ( BitmapManager.this) {
            long processed = 0;
            for (int i = 0; i < entryList.size(); i++) {
                BitmapInfo info = entryList.get(i);
                if (info.bitmap != null) {
                    long sz = entrySizes.get(info);
                    processed = processed + sz;
                    if (processed >= lowWaterBytes && i >= minLevel) {
                        info.recycle();
                        notifyEntry(info, false);
                    }
                }
            }
        }
    }

    /**
     * Listener updates always run on the main thread; attached is true when a bitmap was set and
     * false when one was freed.
     */
    public final void notifyEntry(BitmapInfo info, boolean attached) {
        if (paused) {
            return;
        }
        mainHandler.post(new NotifyTask(BitmapManager.this, info, attached));
    }

    /**
     * Caches the key strings, so a repeated name and scale returns the same String instance. The
     * scale is boxed to Float for the inner map.
     */
    public String keyFor(String name, float scale) {
        synchronized (keyLock) {
            if (keyMap == null) {
                keyMap = new HashMap<String, HashMap<Float, String >> ();
            }
            if (keyMap.containsKey(name)) {
                HashMap<Float, String> sub = keyMap.get(name);
                if (sub.containsKey(scale)) {
                    return keyMap.get(name).get(scale);
                } else {
                    String key = name + "_" + scale;
                    keyMap.get(name).put(scale, key);
                    return key;
                }
            } else {
                HashMap<Float, String> sub = new HashMap<Float, String>();
                String key = name + "_" + scale;
                sub.put(scale, key);
                keyMap.put(name, sub);
                return key;
            }
        }
    }

    /**
     * Recycles and reports every listed entry and every mapped entry, after stopping the reload
     * timer.
     */
    public synchronized void clearQueue() {
        stopTimer();
        for (int i = 0; i < entryList.size(); i++) {
            BitmapInfo info = entryList.get(i);
            info.recycle();
            notifyEntry(info, false);
        }
        for (BitmapInfo info : entries.values()) {
            info.recycle();
            notifyEntry(info, false);
        }
    }

    public synchronized void stopLoading() {
        stopPending();
        diskCache.clearAll();
    }

    public final synchronized void cancelPending() {
        if (trimHandler != null) {
            trimHandler.removeMessages(0);
        }
    }

    /**
     * Wakes any thread waiting on the dispatch handler's monitor.
     */
    public synchronized void resume() {
        if (loadHandler == null) {
            return;
        }
        loadHandler.wakeWaiters();
    }

    public synchronized void scheduleTask(long delay) {
        if (loadHandler == null) {
            loadHandler = new LoadDispatchHandler(loaderThread.getLooper());
        }
        loadHandler.setDelay(delay);
    }

    /**
     * paused is set first, so notifyEntry posts nothing while entries are recycled. Dispatch is
     * cancelled before the queues are cleared, and renderer is set to null, so any later getBitmap
     * returns null.
     */
    public synchronized void destroy() {
        paused = true;
        stopDispatch();
        clearQueue();
        stopLoading();
        dispatcher.destroy();
        loaderThread.quit();
        cancelPending();
        entries.clear();
        diskCache.clearAll();
        renderer = null;
        entryList.clear();
        entrySizes.clear();
        if (keyMap != null) {
            keyMap.clear();
        }
    }

    /**
     * Cached bytes are dropped first so that the reload reads fresh data. Matches are by name
     * only, so every scale of that name is reloaded, and decoding happens outside the manager
     * lock.
     */
    public void invalidate(String key) {
        diskCache.remove(key);
        ArrayList<BitmapInfo> matches = new ArrayList<BitmapInfo>();
        synchronized ( BitmapManager.this) {
            for (BitmapInfo candidate : entryList) {
                if (candidate.getName().equals(key)) {
                    matches.add(candidate);
                }
            }
        }
        for (BitmapInfo match : matches) {
            match.recycle();
            Bitmap reloaded = getBitmap(match.name, match.scale);
            match.setBitmap(reloaded);
            notifyEntry(match, true);
        }
    }

    /**
     * Setting the handler to null makes the next postLoad or scheduleTask create a new,
     * uncancelled handler.
     */
    public synchronized void stopDispatch() {
        if (loadHandler != null) {
            loadHandler.setCancelled(true);
            loadHandler = null;
        }
    }

    /**
     * Scale -1 asks the renderer for screen-sized output; any other scale passes 0x0. Returns null
     * after destroy or when anything is thrown, and marks the key used only after a load that does
     * not throw.
     */
    public final Bitmap getBitmap(String key, float scale) {
        int w = 0;
        int h = 0;
        if (scale == -1) {
            w = screenWidth;
            h = screenHeight;
        }
        Bitmap result = null;
        try {
            if (renderer != null) {
                Bitmap loaded = renderer.loadBitmap(key, scale, w, h, diskCache.loadBytes(key));
                dispatcher.markUsed(keyFor(key, scale));
                result = loaded;
            }
        } catch (Throwable throwable) {
            Log.w("HWRender", Logger.getInstance().buildMessage("BitmapManager", throwable.getMessage()));
        }
        return result;
    }

    /**
     * width carries the requested level and height the entry index. With policy 4 and minPolicy 0,
     * a width of 7 becomes 4 and -3 becomes 0; with preloadFlag set, the first minLevel calls are
     * forced to 4.
     */
    public Bitmap fetchBitmap(String key, float scale, int width, int height, ElementState state) {
        int policyOverride;
        boolean startup;
        synchronized ( BitmapManager.this) {
            requestCounter++;
            startup = requestCounter < minLevel;
            // clamp the requested policy into [minPolicy, policy]
            policyOverride = width;
            if (policyOverride > policy) {
                policyOverride = policy;
            } else if (policyOverride < minPolicy) {
                policyOverride = minPolicy;
            }
            if (preloadFlag && startup) {
                policyOverride = 4;
            }
        }
        BitmapInfo info = getOrCreateEntry(key, scale, true);
        info.setIndex(height);
        String src = state.tag;
        String id = state.label;
        Bitmap current = info.bitmap;
        // policy 0: no load, 1: measure only, 2: read bytes, 3: decode in background, 4: decode now
        if ((current != null) || (policyOverride == 0)) {
            dispatcher.markUsed(keyFor(key, scale));
            return current;
        } else {
            // Level 4 skips measuring because loadEntry registers the entry itself.
            if (policyOverride != 4) {
                measureEntry(info, key, scale);
            }
            if (policyOverride == 1) {
            } else if (policyOverride == 2) {
                try {
                    postLoad(info, true, false);
                } catch (Exception ex) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("BitmapManager", ex.getMessage()));
                }
            } else if (policyOverride == 3) {
                try {
                    postLoad(info, false, false);
                } catch (Exception ex) {
                    Log.w("HWRender", Logger.getInstance().buildMessage("BitmapManager", ex.getMessage()));
                }
            } else if (policyOverride == 4) {
                loadEntry(info, key, scale);
            }

            // For levels 1 to 3 this is usually still null; the bitmap arrives later through
            // notifyEntry.
            return info.bitmap;
        }
    }

    /**
     * The handler is created even when loading is disabled. Duplicates are matched by opcode and
     * entry but not by arg1, so a background request is dropped while a foreground decode of the
     * same entry is queued.
     */
    public final synchronized void postLoad(BitmapInfo entry, boolean notifyOnly, boolean background) {
        if (loadHandler == null) {
            loadHandler = new LoadDispatchHandler(loaderThread.getLooper());
        }
        if (!enabled) {
            return;
        }
        int opcode = notifyOnly ? 0 : 1;
        if (loadHandler.hasMessages(opcode, entry)) {
            return;
        }
        Message msg = loadHandler.obtainMessage(opcode, entry);
        if (background) {
            msg.arg1 = 1;
        }
        loadHandler.sendMessage(msg);
    }

    public synchronized void resetPolicy() {
        policy = 4;
        minPolicy = 0;
    }

    /**
     * Queues a background decode that records a hit instead of notifying listeners.
     */
    public synchronized void requestLoad(String key, float scale) {
        if (paused) {
            return;
        }
        BitmapInfo entry = getOrCreateEntry(key, scale, true);
        postLoad(entry, false, true);
    }

    public final synchronized BitmapInfo getOrCreateEntry(String key, float scale, boolean create) {
        String id = keyFor(key, scale);
        BitmapInfo entry = entries.get(id);
        if (create && (entry == null)) {
            entry = new BitmapInfo(key, scale);
            entries.put(id, entry);
        }
        return entry;
    }

    /**
     * Decodes on the calling thread. A failed decode leaves the entry unregistered and unnotified.
     */
    public final void loadEntry(BitmapInfo entry, String key, float scale) {
        Bitmap decoded = getBitmap(key, scale);
        if (decoded == null) {
            return;
        }
        entry.setBitmap(decoded);
        int area = entry.width * entry.height;
        synchronized ( BitmapManager.this) {
            if (!entrySizes.containsKey(entry)) {
                entrySizes.put(entry, area * 4L);
                entryList.add(entry);
            }
        }
        notifyEntry(entry, true);
    }

    /**
     * Replaces any running reload handler with a new one that first runs after 50 ms.
     */
    public final synchronized void scheduleReload() {
        stopTimer();
        timerHandler = new BitmapDecodeHandler(loaderThread.getLooper());
        timerHandler.sendEmptyMessageDelayed(0, 50);
    }

    /**
     * Cancels a pending trim so that it cannot free what is reloaded here. Entries without
     * listeners add nothing to the budget. The loop stops once the running total exceeds
     * highWaterBytes past the first minLevel entries, and unloaded entries before that point are
     * decoded on this thread.
     */
    public void processQueue() {
        cancelPending();
        ArrayList<BitmapInfo> pending = new ArrayList<BitmapInfo>();
        int index;
        synchronized ( BitmapManager.this) {
            long bytes = 0;
            for (index = 0; index < entryList.size(); index++) {
                BitmapInfo info = entryList.get(index);
                boolean shouldRemove = info.pruneListeners() == 0;
                if (!shouldRemove) {
                    long sz = entrySizes.get(info);
                    bytes = bytes + sz;
                    if (bytes > highWaterBytes && index > (minLevel - 1)) {
                        break;
                    }
                    if (info.bitmap == null) {
                        pending.add(info);
                    }
                }
            }
        }
        for (BitmapInfo info : pending) {
            Bitmap bmp = getBitmap(info.name, info.scale);
            info.setBitmap(bmp);
            notifyEntry(info, true);
        }
        // index equals the size only when the loop reached the end. Otherwise some entries were
        // left over, and a delayed reload is scheduled.
        if (index == entryList.size()) {
            return;
        }
        scheduleReload();
    }

    /**
     * Records the event with the measured delay as its last argument, then flushes all events.
     */
    public final void reportLoad(String fn, long delay) {
        System.currentTimeMillis();
        long start = System.currentTimeMillis();
        ImageAnalytics.getInstance().recordEvent(fn, 0, start, System.currentTimeMillis() - start, "null", 0, delay);
        ImageAnalytics.getInstance().reportAll();
    }

    /**
     * The running loop stops at its next cancel check, and dropping the reference lets a later
     * call start a new handler.
     */
    public final synchronized void stopPending() {
        if (pendingHandler != null) {
            pendingHandler.setCancelled(true);
            pendingHandler = null;
        }
    }

    public final synchronized void stopTimer() {
        if (timerHandler != null) {
            timerHandler.setCancelled(true);
            timerHandler = null;
        }
    }
}
