/*
 * Acts as a message-handler front end that builds the context its delegate runs with. initService
 * pairs the given context with a context for the lockscreen package (resolved as the current user
 * when isSystem), sets the config directory name, creates the delegate if needed and hands it the
 * wrapped context through handleInit. Later messages are logged and forwarded to the delegate.
 * obtainResult also drops wrappedContext when the message's what is 2.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Forwards init and message handling to a delegate, creating an EngineMsgHandler on first init
 * if none was assigned.
 */
public class LockscreenService implements MessageHandler {
    /**
     * Left as assigned by callers until initService. While it is null, handleMessage returns false
     * and obtainResult returns null.
     */
    public MessageHandler delegate;

    public UserContextWrapper wrappedContext;
    /**
     * Package whose context getUserContext requests.
     */
    public String lockscreenPackage = "com.huawei.ucdlockscreen";
    public String resourceDir;

    public boolean initService(Context ctx, Handler handler, int timeStamp, boolean isSystem) {
        Log.i("HWRender", Logger.getInstance().buildMessage("LockscreenService", "On Create."));
        Context userContext = ctx;
        // Only the system path resolves a separate context. Otherwise, or when getUserContext
        // throws, userContext stays ctx.
        if (isSystem) {
            try {
                userContext = getUserContext(ctx);
            } catch (Exception localException) {
                Log.e("HWRender", Logger.getInstance().buildMessage("LockscreenService", localException.getMessage()));
            }
        }

        // The wrapper uses ctx as its base for everything except the class loader, package name
        // and resources, which come from userContext.
        this.wrappedContext = new UserContextWrapper(ctx, userContext);

        Log.i("HWRender", Logger.getInstance().buildMessage("LockscreenService", "Do init."));

        Config.setDirName("huawei");
        // A delegate assigned before init is kept. Only a missing one is replaced by an
        // EngineMsgHandler.
        if (this.delegate == null) {
            this.delegate = new EngineMsgHandler();
        }
        return this.delegate.handleInit(this.wrappedContext, handler, timeStamp);
    }

    // Resolves the lockscreen package as the current user through hidden APIs,
    // falling back to a plain package context and finally to the given context.
    @TargetApi(value = 17)
    public final Context getUserContext(Context ctx) {
        Context result;
        // The application context is both the receiver of createPackageContextAsUser and the
        // fallback's receiver.
        result = ctx.getApplicationContext();

        try {
            Class activityManager = ActivityManager.class;
            Method getCurrentUser = activityManager.getDeclaredMethod("getCurrentUser", new Class[0]);
            getCurrentUser.setAccessible(true);
            // getCurrentUser is static, hence invoke with a null receiver.
            Integer userId = (Integer) getCurrentUser.invoke(null, new Object[0]);

            Class userHandle = UserHandle.class;
            // UserHandle is built through its int constructor, made accessible by reflection.
            Constructor userHandleConstructor = userHandle.getDeclaredConstructor(new Class[] { Integer.TYPE });
            userHandleConstructor.setAccessible(true);
            UserHandle uh = (UserHandle) userHandleConstructor.newInstance(new Object[] { userId });

            Class context = Context.class;
            Method createPackageContextAsUser = context.getDeclaredMethod("createPackageContextAsUser", new Class[] { String.class, Integer.TYPE, UserHandle.class });
            createPackageContextAsUser.setAccessible(true);

            // 3 == CONTEXT_INCLUDE_CODE | CONTEXT_IGNORE_SECURITY
            return (Context) createPackageContextAsUser.invoke(result, new Object[] { this.lockscreenPackage, Integer.valueOf(3), uh });
        } catch (Throwable e) {
            Log.e("HWRender", Logger.getInstance().buildMessage("LockscreenService", e.getMessage()));
            try {
                // Any reflection failure lands here and tries a plain package context for the
                // calling user with the same flags.
                return result.createPackageContext(this.lockscreenPackage, 3);
            } catch (Exception e1) {
                Log.w("HWRender", Logger.getInstance().buildMessage("LockscreenService", new StringBuilder().append("ReflectPackageContextAsUser second: ").append(e1.getMessage()).toString()));
            }
        }
        // Reached only when both attempts fail. It returns the original ctx, not its application
        // context.
        return ctx;
    }

    @Override
    public Object obtainResult(Message msg) {
        logWrapper(new String[] { "On wrapper call" });
        Object result = null;
        if (this.delegate != null) {
            result = this.delegate.obtainResult(msg);
        }

        // The delegate handles message 2 before the reference is dropped. Only another initService
        // sets it again.
        if (msg.what == 2) {
            this.wrappedContext = null;
        }

        return result;
    }

    /**
     * Joins the parts with no separator.
     */
    public final void logWrapper(String... messages) {
        StringBuilder msg = new StringBuilder();
        for (String message : messages) {
            msg.append(message);
        }
        Logger.getInstance().info("LockscreenService", msg.toString());
    }

    /**
     * ContextWrapper that reads code and resources from uContext and delegates everything else to
     * its base context.
     */
    private static class UserContextWrapper extends ContextWrapper {
        public Context uContext;

        public UserContextWrapper(Context base, Context uContext) {
            super(base);
            this.uContext = uContext;
        }

        @Override
        public ClassLoader getClassLoader() {
            return this.uContext.getClassLoader();
        }

        @Override
        public String getPackageName() {
            return this.uContext.getPackageName();
        }

        @Override
        public Resources getResources() {
            return this.uContext.getResources();
        }
    }

    @Override
    public boolean handleInit(Context context, Handler handler, int requestId) {
        // Always passes isSystem true, so a per-user package context is attempted on every init
        // through this path.
        return initService(context, handler, requestId, true);
    }

    @Override
    public boolean handleMessage(Message message) {
        logWrapper(new String[] { "On wrapper msg." });

        if (this.delegate != null) {
            return this.delegate.handleMessage(message);
        }

        return false;
    }
}
