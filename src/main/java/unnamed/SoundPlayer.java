/*
 * Holds one process-wide SoundPlayer that getInstance creates lazily. init must run before
 * loadSound, because init creates the soundIds map. Later init calls change nothing once a context
 * is set. The enabled flag is stored and read back but not checked here.
 */
package unnamed;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays theme sounds through one SoundPool; sounds are cached by path in soundIds.
 */
public class SoundPlayer {
    public static SoundPlayer instance;
    public Context context;
    public HashMap<String, Integer> soundIds;
    public SoundPool soundPool;
    public int streamId;
    public boolean enabled = true;

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public void init(Context ctx) {
        if (context == null) {
            context = ctx;
            soundIds = new HashMap<String, Integer>();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SoundPool getSoundPool() {
        if (soundPool == null) {
            // The pool is built on first use and allows at most four streams at once.
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        }
        return soundPool;
    }

    public void loadSound(String path) {
        // Loading a path again replaces its cached id with the id from the new load.
        soundIds.put(path, getSoundPool().load(path, 1));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
