/*
 * Base for render wrappers. Subclasses implement start. Pause, parse-callback registration,
 * visibility and stop are each packed into a pooled Message and posted through
 * frameworkWrapper.dispatchMessageAsync: the numeric what code selects the command and obj carries
 * its single argument, with booleans boxed. Each of these calls does nothing when frameworkWrapper
 * is null, and the boolean ones then return false. isScreenOn is a standalone helper that queries
 * the PowerManager of the given context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.ViewGroup;

public abstract class BaseWrapper {

    public String tag;
    public Context context;
    public UnlockTypeListener listener;
    public ViewGroup container = null;
    public FrameworkWrapper frameworkWrapper;
    public Runnable pendingTask = null;
    public Handler handler = null;
    public BroadcastReceiverBase screenReceiver = null;
    public String resourceDir;
    public Intent intent = null;
    public boolean paused = false;
    public boolean stopped = false;
    /**
     * Any exception from the service lookup or the query, including a null PowerManager, is logged
     * and reported as false, so true is returned only when the query itself succeeds.
     */
    public final boolean isScreenOn(Context context) {
        //context is null ,return false
        if (context == null) {
            Log.i("HWRender",
                    Logger.getInstance().buildMessage("BaseWrapper", "Context is null."));
            return false;
        }
       try{
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
       } catch (Exception e) {
            Log.e("HWRender",
                    Logger.getInstance().buildMessage("BaseWrapper", e.getMessage()));
            return false;
        }
    }

    public abstract boolean start();

    /**
     * Only context and tag are set here. frameworkWrapper stays null until it is assigned
     * elsewhere, so until then pause, stop and the other message methods do nothing.
     */
    public BaseWrapper(Context context) {
        this.context = context;
        this.tag = "com.huawei.hms.image.render";
    }

    /**
     * The result is passed straight back from dispatchMessageAsync.
     */
    public boolean pause(boolean modify) {
        if (frameworkWrapper != null) {
            Logger.getInstance().info("BaseWrapper",
                    "Method pause.");
            Message msg = Message.obtain();
            msg.what = 201;
            msg.obj = modify;
            return this.frameworkWrapper.dispatchMessageAsync(msg);
        }
        return false;
    }

    /**
     * Unlike pause and stop, the dispatch result is dropped, so callers cannot tell whether the
     * listener was delivered.
     */
    public void registerParseCallback(ParseListener parseListener) {
        if (frameworkWrapper != null) {
            Logger.getInstance().info("BaseWrapper",
                    "Method register ParseCallback." + parseListener);
            Message msg = Message.obtain();
            msg.what = 202;
            msg.obj = parseListener;
            this.frameworkWrapper.dispatchMessageAsync(msg);
        }
    }

    public void setVisibility(boolean visible) {
        if (frameworkWrapper != null) {
            Logger.getInstance().info("BaseWrapper",
                    "Method setVisibility = " + visible);
            Message msg = Message.obtain();
            msg.what = 203;
            msg.obj = visible;
            this.frameworkWrapper.dispatchMessageAsync(msg);
        }
    }

    /**
     * Sends what 3 with no obj; release also goes through this method.
     */
    public boolean stop() {
        if (frameworkWrapper != null) {
            Logger.getInstance().info("BaseWrapper",
                    "Method stop.");
            Message msg = Message.obtain();
            msg.what = 3;
            return this.frameworkWrapper.dispatchMessageAsync(msg);
        }
        return false;
    }

    /**
     * Stops the scene, as when the screen goes off.
     */
    public final void release(){
        stop();
    }

    /**
     * Callback that receives an unlock type as a string.
     */
    public interface UnlockTypeListener {
        void onResult(String unlockType);
    }
}
