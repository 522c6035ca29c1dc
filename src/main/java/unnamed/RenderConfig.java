package unnamed;

import android.util.Log;

public class RenderConfig {
    // Reads the directory prefix, falling back to a default if that fails.
    static {
        String prefix;
        try {
            prefix = Config.dirPrefix;
        } catch (Throwable e) {
            // The fallback prefix is "Engine".
            Log.w("HWRender", Logger.getInstance().buildMessage("Cfg", e.getMessage()));
            prefix = "Engine";
        }
        if (prefix != null) {
            prefix.isEmpty();
        }
    }

    /**
     * Empty body; calling it only forces the static initializer above to run once.
     */
    public static void init() {
    }

    public static void setEnabled(boolean enabled) {
    }
}
