/*
 * Forwards framework messages to a LockscreenService delegate and tears it down. Both dispatch
 * methods call the delegate only when one is set, and log any exception instead of passing it on.
 * Both recycle the message afterwards, so a caller must not touch a message once it has been
 * passed in. destroy reaches the window manager's trimMemory through reflection and then, when a
 * context is set, drops the delegate, after which both dispatch methods return their defaults.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <func>wrapper class that forwards messages to the delegate.</func>
 */
public class FrameworkWrapper {

    public String name;

    /**
     * Supplies the class loader for the reflective lookup in destroy; when it is null, destroy
     * does nothing, and the delegate stays in place.
     */
    public Context context;

    /**
     * Receives every dispatched message; null makes both dispatch methods skip the call and return
     * their defaults.
     */
    public LockscreenService delegate;

    public String resourceDir;

    /**
     * Returns the delegate's obtainResult value, or null when there is no delegate or the call
     * throws.
     */
    public Object dispatchMessage(Message msg) {
        Object result = null;
        try {
            if (this.delegate != null) {
                result = this.delegate.obtainResult(msg);
            }
        } catch (Exception e) {
            Log.e("HWRender", Logger.getInstance().
                    buildMessage("FrameworkWrapper", e.getMessage()));
        }
        // Recycling happens on every path, including a failed delegate call, so the message goes
        // back to the pool and must not be read by the caller afterwards.
        msg.recycle();
        return result;
    }

    /**
     * Returns the delegate's handleMessage flag, or false when there is no delegate or the call
     * throws; the message is recycled the same way as in dispatchMessage.
     */
    public boolean dispatchMessageAsync(Message msg) {
        boolean async = false;
        try {
            if (this.delegate != null) {
                async = this.delegate.handleMessage(msg);
            }
        } catch (Exception e) {
            Log.e("HWRender", Logger.getInstance().
                    buildMessage("FrameworkWrapper", e.getMessage()));
        }
        msg.recycle();
        return async;
    }

    public void destroy() {
        Log.i("HWRender", Logger.getInstance().buildMessage("FrameworkWrapper", "To destroy"));
        if (this.context != null) {
            if (this.context != null) {
                // trim the window manager's memory through reflection
                try {
                    Class<?> wmgClass =
                            Class.forName(
                                    "android.view.WindowManagerGlobal",
                                    true,
                                    context.getClassLoader());

                    if (wmgClass != null) {
                        try {

                            Field wmgField = wmgClass.getDeclaredField("sDefaultWindowManager");

                            wmgField.setAccessible(true);
                            try {
                                // sDefaultWindowManager is static, so get(null) reads it without
                                // an instance; trimMemory is then invoked on that object.
                                Object wmgObj = wmgField.get(null);

                                try {
                                    Method trimMethod = wmgClass.getMethod("trimMemory", new Class[]{int.class});

                                    trimMethod.setAccessible(true);
                                    try {
                                        // An exception thrown inside trimMemory arrives wrapped in
                                        // InvocationTargetException and is only logged as a
                                        // warning.
                                        trimMethod.invoke(wmgObj, new Object[]{20});
                                    } catch (InvocationTargetException e) {
                                        Logger.getInstance().warn("FrameworkWrapper", e.getMessage());
                                    }
                                } catch (NoSuchMethodException e) {
                                    Logger.getInstance().warn("FrameworkWrapper", e.getMessage());
                                }
                            } catch (IllegalAccessException e) {
                                Log.e("HWRender", Logger.getInstance().
                                        buildMessage("FrameworkWrapper", e.getMessage()));
                            } catch (IllegalArgumentException e) {
                                Log.e("HWRender", Logger.getInstance().
                                        buildMessage("FrameworkWrapper", e.getMessage()));
                            }
                        } catch (NoSuchFieldException e) {
                            Log.e("HWRender", Logger.getInstance().
                                    buildMessage("FrameworkWrapper", e.getMessage()));
                        }
                    }
                } catch (RuntimeException e) {
                    Log.e("HWRender", Logger.getInstance().
                            buildMessage("FrameworkWrapper", e.getMessage()));
                } catch (Exception e) {
                    Log.e("HWRender", Logger.getInstance().
                            buildMessage("FrameworkWrapper", e.getMessage()));
                }
            }
            this.delegate = null;
        }
    }

}
