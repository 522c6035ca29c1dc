package unnamed;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {
    public static Logger instance;
    public static boolean debugEnabled = false;

    public Logger() {
        super();
        // debugEnabled is static, so constructing a Logger turns debug output off for every
        // logger.
        Logger.debugEnabled = false;
    }

    /**
     * Created lazily. The lock makes concurrent first callers share one instance.
     */
    public static synchronized Logger getInstance() {
        if(instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void info(String tag, String msg) {
        // info is dropped unless debugEnabled is set; warn, error and print always log.
        if (!Logger.debugEnabled) {
            return;
        }
        Log.d("HWRender", buildMessage(tag, msg));
    }

    public void warn(String tag, String msg) {
        Log.w("HWRender", buildMessage(tag, msg));
    }

    public void error(String tag, String msg) {
        Log.e("HWRender", buildMessage(tag, msg));
    }

    /**
     * 输出日志到控制台
     */
    public void print(String tag, String msg) {
        Log.i("HWRender", buildMessage(tag, msg));
    }

    /**
     * 创建原始日志
     * @param tag    className
     * @param msg    log message
     */
    public final String buildMessage(String tag, String msg) {
        //创建定位
        StringBuilder builder = new StringBuilder();
        // Produces e.g. "[tName:main | tid:1]Tag: msg". An empty tag omits "Tag: ", and a null msg
        // appends "null".
        builder.append("[");
        builder.append("tName:").append(Thread.currentThread().getName());
        builder.append(" | ");
        builder.append("tid:").append(Thread.currentThread().getId());
        builder.append("]");
        if (!TextUtils.isEmpty(tag)) {
            builder.append(tag).append(": ");
        }
        builder.append(msg);
        return builder.toString();
    }

}
