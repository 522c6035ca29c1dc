/*
 * Subclasses override handleReceive instead of onReceive. The wrapper catches Throwable, so errors
 * stop here as well as exceptions, and only the message is logged, not the stack trace.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver base: a failure in handleReceive is logged and never reaches the caller.
 */
public abstract class BroadcastReceiverBase extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            handleReceive(context, intent);
        } catch (Throwable th) {
            Log.e("HWRender", Logger.getInstance().buildMessage("BroadcastReceiver", th.getMessage()));
        }
    }

    /**
     * Does nothing by default, so a subclass that overrides nothing ignores every broadcast.
     */
    public void handleReceive(Context context, Intent intent) {
    }
}
