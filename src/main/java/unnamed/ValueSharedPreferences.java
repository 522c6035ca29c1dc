/*
 * Keeps a SharedPreferences-style key/value store in memory and mirrors it to a text file in the
 * app cache directory, with one instance per file name. Editor calls change the in-memory map at
 * once. Commit and apply only queue a save on a dedicated handler thread, and construction queues
 * a load there, so file reads and writes run off the caller's thread. Keys passed to the editor
 * and getters are prefixed with the store's manifestContent, and loaded entries are also pushed
 * into the store as variables. Typed values are kept as strings and parsed back when read.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simulate SharedPreferences.
 */

public class ValueSharedPreferences implements SharedPreferences {

    /**
     * Instances are cached by file name only, and getInstance fills this map under the class lock.
     */
    public static HashMap<String, ValueSharedPreferences> instances = new HashMap<>();

    public String fileName;

    public ViewEngine store;

    public HandlerThread thread;

    /**
     * Holds every entry as a string under its prefixed key. Because it is a ConcurrentHashMap,
     * saveToFile can iterate it on the handler thread while editors write, without a
     * ConcurrentModificationException.
     */
    public ConcurrentHashMap<String, String> values;

    public ValueEditor editor;

    public PersistHandler handler;

    public String cacheDirPath;

    /**
     * Writes go straight into values instead of being buffered until commit, so getters see a
     * change before it is saved. It locks on the outer instance, the same lock the synchronized
     * getters use.
     */
    public class ValueEditor implements SharedPreferences.Editor {

        @Override
        public Editor putBoolean(String key, boolean value) {
            synchronized (ValueSharedPreferences.this) {
                // Booleans and numbers are stored through string concatenation; putInt("k", 7)
                // stores "7", which the matching getter parses back.
                return putString(key, value + "");
            }
        }

        @Override
        public Editor putFloat(String key, float value) {
            synchronized (ValueSharedPreferences.this) {
                return putString(key, value + "");
            }
        }

        @Override
        public Editor putInt(String key, int value) {
            synchronized (ValueSharedPreferences.this) {
                return putString(key, value + "");
            }
        }

        @Override
        public Editor putLong(String key, long value) {
            synchronized (ValueSharedPreferences.this) {
                return putString(key, value + "");
            }
        }

        @Override
        public Editor putString(String key, String value) {
            synchronized (ValueSharedPreferences.this) {
                // The key is prefixed with manifestContent, so the same key under different
                // manifestContent values maps to separate entries.
                values.put(store.manifestContent + key, value);
                return editor;
            }
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            synchronized (ValueSharedPreferences.this) {
                Logger.getInstance().info("ValueSharedPreferences",
                        "PutStringSet : unsuppored");
                return null;
            }
        }

        @Override
        public Editor remove(String key) {
            synchronized (ValueSharedPreferences.this) {
                values.remove(store.manifestContent + key);
                return editor;
            }
        }

        @Override
        public Editor clear() {
            synchronized (ValueSharedPreferences.this) {
                // Removes the entries for every prefix, not only those under the current
                // manifestContent.
                values.clear();
                return editor;
            }
        }

        @Override
        public boolean commit() {
            synchronized (ValueSharedPreferences.this) {
                if (handler != null) {
                    // Dropping any queued save before sending a new one keeps at most one save
                    // pending, so a burst of commits writes the file once. It returns true without
                    // waiting, so the result says nothing about whether the write succeeded.
                    handler.removeMessages(PersistHandler.MSG_SAVE);
                    handler.sendEmptyMessage(PersistHandler.MSG_SAVE);
                }
                return true;
            }
        }

        @Override
        public void apply() {
            commit();
        }
    }

    /**
     * File I/O runs on the value_sp thread's looper, where messages are handled one at a time in
     * queue order, so a queued load finishes before a later save.
     */
    public class PersistHandler extends Handler {

        static final int MSG_LOAD = 1;

        /**
         * The what codes are distinct so that removeMessages for one kind leaves the other kind
         * queued.
         */
        static final int MSG_SAVE = 1 << 1;

        public PersistHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    loadFromFile();
                    break;
                case MSG_SAVE:
                    saveToFile();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Merges the cache file into values on the handler thread and creates an empty file when none
     * exists. It does nothing when cacheDirPath is empty or is not an existing directory.
     */
    private void loadFromFile() {
        File file = null;
        if (!TextUtils.isEmpty(cacheDirPath)) {
            File sharedPrefsDir = new File(cacheDirPath);
            if (sharedPrefsDir.exists() && sharedPrefsDir.isDirectory()) {
                file = new File(cacheDirPath + "/" + fileName);
                if (!file.exists()) {
                    try {
                        if (!file.createNewFile()) {
                            file = null;
                        }
                    } catch (Exception e) {
                        Log.w("HWRender", Logger.getInstance()
                                .buildMessage("ValueSharedPreferences", e.getMessage()));
                    }
                }
                // If createNewFile throws, file stays set; this check drops it when it still
                // doesn't exist or is a directory.
                if (file != null && (file.isDirectory()
                        || !file.exists())) {
                    file = null;
                }
            }
        }
        if (file != null) {
            final byte[] buffer = new byte[4096];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(4096);
            FileInputStream in = null;
            String content = null;
            try {
                in = new FileInputStream(file);
                int amt;
                while((amt = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, amt);
                }
                // The whole file is read in 4096-byte chunks and decoded as UTF-8; any read error
                // leaves content null, so nothing is merged.
                content = new String(bytes.toByteArray(), "utf-8");
            } catch (Throwable e) {
                Log.w("HWRender", Logger.getInstance()
                        .buildMessage("ValueSharedPreferences", e.getMessage()));
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable e) {
                    Log.e("HWRender", Logger.getInstance()
                            .buildMessage("ValueSharedPreferences", e.getMessage()));
                }
            }
            if (content != null) {
                // Entries are separated by <gg> and the key from the value by <:>. For
                // "a<:>1<gg>b<:>2<gg>", split drops the trailing empty string, giving a=1 and b=2.
                // An entry saved with an empty value, "a<:><gg>", splits to just ["a"] and is
                // skipped. Only the text before a second <:> is kept as the value.
                String[] keyValues = content.split("<gg>");
                for (String keyValue : keyValues) {
                    String[] array = keyValue.split("<:>");
                    if (array.length >= 2) {
                        // Loaded keys already carry the prefix they were saved with and overwrite
                        // any in-memory entry with the same key. Each one is also set as a store
                        // variable under that prefixed key.
                        values.put(array[0], array[1]);
                        store.setVariable(array[0], array[1]);
                    }
                }
            }
        }
    }

    /**
     * Replaces the file's contents with every entry, in the format loadFromFile reads. With no
     * entries an existing file is emptied, so cleared values do not load again; with no entries
     * and no file it returns false without creating one. Returns false when the write fails.
     */
    public final boolean saveToFile() {
        StringBuffer strBuf = Util.newBuffer("");
        // Uses the same entry format that loadFromFile parses; map iteration order is unspecified,
        // so the order of entries in the file may change between saves.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            strBuf.append(key + "<:>");
            strBuf.append(value + "<gg>");
        }
        String content = strBuf.toString();
        File dest = new File(cacheDirPath + "/" + fileName);
        if ("".equals(content) && !dest.exists()) {
            return false;
        }
        FileOutputStream output = null;
        boolean result = false;
        try {
            FileCopyUtil.createFileWithMode(dest);
            output = new FileOutputStream(dest);
            output.write(content.getBytes("utf-8"));
            result = true;
        } catch (Exception e) {
            Log.w("HWRender", Logger.getInstance()
                    .buildMessage("ValueSharedPreferences", e.getMessage()));
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    Log.w("HWRender", Logger.getInstance()
                            .buildMessage("ValueSharedPreferences", e.getMessage()));
                }
            }
        }

        return result;
    }

    public ValueSharedPreferences(String name, ViewEngine store,
            String fileName) {
        this.store = store;
        this.fileName = fileName;

        // A single editor is shared by all callers of edit().
        editor = new ValueEditor();

        values = new ConcurrentHashMap<>();

        // The thread must be started before getLooper returns a looper. The handler must exist
        // before scheduleLoad, which queues nothing when handler is null.
        thread = new HandlerThread("value_sp");
        thread.start();
        handler = new PersistHandler(thread.getLooper());

        // Without a store context, cacheDirPath stays null and loadFromFile reads nothing.
        if (store != null && store.context != null) {
            cacheDirPath = store.context.getCacheDir().getPath();
        }

        scheduleLoad();
    }

    public static synchronized ValueSharedPreferences getInstance(String name,
            ViewEngine store,
            String fileName) {
        // A later call with the same file name returns the existing instance, and the name and
        // store passed in that call are not used.
        ValueSharedPreferences instance = instances.get(fileName);
        if (instance == null) {
            instance = new ValueSharedPreferences(name, store, fileName);
            instances.put(fileName, instance);
        }
        return instance;
    }

    /**
     * Schedules loading of the stored values on the handler thread.
     */
    public final void scheduleLoad() {
        // With no store, no load is queued, so values stay empty until they are edited.
        if (store == null) {
            return;
        }
        synchronized (this) {
            if (handler != null) {
                handler.removeMessages(PersistHandler.MSG_LOAD);
                handler.sendEmptyMessage(PersistHandler.MSG_LOAD);
            }
        }
    }

    @Override
    public Map<String, ?> getAll() {
        // Returns the values map itself with its prefixed keys, so changes made through it alter
        // the stored entries.
        return values;
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        String value = values.get(store.manifestContent + key);
        return value == null ? defValue : value;
    }

    @Override
    public synchronized Set<String> getStringSet(String key,
            Set<String> defValues) {
        Logger.getInstance().info("ValueSharedPreferences",
                "GetStringSet : unsuppored");
        return null;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        // A missing key yields the default as text, which is then parsed back; getInt("k", 5) with
        // no entry turns "5" into 5. A stored value that is not a valid int makes parseInt throw
        // NumberFormatException.
        String value = getString(key, defValue + "");
        return Integer.parseInt(value);
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        String value = getString(key, defValue + "");
        return Long.parseLong(value);
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        String value = getString(key, defValue + "");
        return Float.parseFloat(value);
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, defValue + "");
        // Boolean.parseBoolean returns true only for "true", ignoring case, so any other stored
        // text reads as false.
        return Boolean.parseBoolean(value);
    }

    @Override
    public synchronized boolean contains(String key) {
        return values.containsKey(store.manifestContent + key);
    }

    @Override
    public synchronized Editor edit() {
        // Every caller gets the same editor, so edits from different callers land in the same map.
        return editor;
    }

    @Override
    public synchronized void registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        Logger.getInstance().info("ValueSharedPreferences",
                "RegisterOnSharedPreferenceChangeListener : unsuppored");
    }

    @Override
    public synchronized void unregisterOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        Logger.getInstance().info("ValueSharedPreferences",
                "UnregisterOnSharedPreferenceChangeListener : unsuppored");
    }

    @Override
    public String toString() {
        // Builds the same <:> and <gg> text that saveToFile writes.
        StringBuffer strBuf = Util.newBuffer("");
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            strBuf.append(key + "<:>");
            strBuf.append(value + "<gg>");
        }
        return strBuf.toString();
    }
}
