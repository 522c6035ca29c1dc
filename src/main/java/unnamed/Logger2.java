package unnamed;

public abstract class Logger2 {
    public static Logger2 instance;
    public static boolean debugEnabled = false;    
    /**
     * Created lazily with a Logger. The lock makes concurrent first callers share one instance.
     */
    public static synchronized Logger2 getInstance() {
        if(instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public abstract void info(String tag, String message);

    public abstract void warn(String tag, String message);

    public abstract void error(String tag, String message);

    public abstract String buildMessage(String tag, String msg);

    public String format(String tag, String msg) {
        return buildMessage(tag, msg);
    }

    public String formatMessage(String tag, String msg) {
        return buildMessage(tag, msg);
    }

    public void debug(String tag, String msg) {
        info(tag, msg);
    }

    public void i(String tag, String msg) {
        android.util.Log.i("HWRender", buildMessage(tag, msg));
    }
}
