/*
 * A singleton uncaught-exception handler that logs the thread name and the message, then passes
 * the crash on to the handler stored in defaultHandler.
 */
package unnamed;

import android.util.Log;

/**
 * Default uncaught exception handler while the engine runs: logs the crash, then hands it to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance;
    /**
     * Set by whoever installs this handler; while it is null, a crash is only logged here.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public LockscreenMessageHandler owner;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("HWRender", Logger.getInstance().buildMessage("CrashHandler",
                "Uncaught exception in " + thread.getName() + ": " + ex.getMessage()));
        // Never this handler itself, which would recurse.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
