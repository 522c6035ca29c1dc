/*
 * Caches whole-file contents in memory, keyed by path. loadBytes finds or creates the entry for a
 * path under the cache's lock, then reads outside that lock under the entry's own lock. Different
 * files can therefore load at once, while each file is read only once. invalidate drops an entry's
 * bytes but keeps the entry, so the next load rereads the file; remove forgets the entry, and
 * clearAll does both for every entry.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class BitmapDataCache {
    public final HashMap<String, CachedBitmapFile> cache = new HashMap<>();

    public void clearAll() {
        synchronized (this) {
            for (CachedBitmapFile cachedBitmapFile : this.cache.values()) {
                cachedBitmapFile.data = null;
            }
            this.cache.clear();
        }
    }

    /**
     * Returns null when the read fails. The failure is not cached, so the next call tries the file
     * again.
     */
    public byte[] loadBytes(String path) {
        CachedBitmapFile cachedBitmapFile;
        synchronized (this) {
            cachedBitmapFile = (CachedBitmapFile) this.cache.get(path);
            if (cachedBitmapFile == null) {
                cachedBitmapFile = new CachedBitmapFile(path);
                this.cache.put(path, cachedBitmapFile);
            }
        }
        return cachedBitmapFile.readBytes();
    }

    public synchronized void remove(String path) {
        this.cache.remove(path);
    }

    /**
     * Only the bytes are cleared; the entry stays in the map.
     */
    public synchronized void invalidate(String path) {
        if (this.cache.containsKey(path) && this.cache.get(path) != null) {
            ((CachedBitmapFile) this.cache.get(path)).data = null;
        }
    }

    static class CachedBitmapFile {
        public byte[] data;
        public String path;

        public CachedBitmapFile(String path) {
            this.path = path;
        }

        // Reads the whole file once and keeps its bytes until invalidated
        public byte[] readBytes() {
            synchronized (this) {
                if (this.data == null) {
                    FileInputStream inputStream = null;
                    try {
                        File file = new File(this.path);
                        inputStream = new FileInputStream(file);
                        // The buffer is sized from the length at open time. If fewer bytes arrive,
                        // the loop stops at end of stream and the rest of the buffer stays zero.
                        // An empty file yields a cached zero-length array, not null.
                        int length = (int) file.length();
                        this.data = new byte[length];
                        int offset = 0;
                        while (offset < length) {
                            int read = inputStream.read(this.data, offset, length - offset);
                            if (read == -1) {
                                break;
                            }
                            offset += read;
                        }
                    } catch (Throwable e) {
                        this.data = null;
                        Logger instance = Logger.getInstance();
                        String tag = "HWRender";
                        Log.w(tag, instance.buildMessage("BitmapData", e.getMessage()));
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Logger instance = Logger.getInstance();
                                String tag = "HWRender";
                                Log.w(tag, instance.buildMessage("BitmapData", e.getMessage()));
                            }
                        }
                    }
                }
                return this.data;
            }
        }
    }
}
