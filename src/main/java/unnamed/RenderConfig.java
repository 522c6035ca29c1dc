package unnamed;

import android.util.Log;

public class RenderConfig {
    // Reads the directory prefix, falling back to a default if that fails.
    static {
        String logMsg;
        try {
            logMsg = Config.dirPrefix;
        } catch (Throwable e) {
            Logger cfgLogger = Logger.getInstance();
            String cfgMsg = e.getMessage();
            // The cast assumes the logger instance is a Logger; the fallback prefix is
            // "Engine".
            Log.w("HWRender", ((Logger) cfgLogger).buildMessage("Cfg", cfgMsg));
            logMsg = "Engine";
        }
        if (logMsg != null) {
            logMsg.isEmpty();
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
