/*
 * Runs a wrapper's requests on the given looper, acting on three message codes and ignoring all
 * others.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class WrapperHandler extends Handler {
    public final BaseWrapper owner;

    public WrapperHandler(BaseWrapper baseWrapper, Looper looper) {
        super(looper);
        this.owner = baseWrapper;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                String unlockType = (String) msg.obj;
                Logger.getInstance().info("BaseWrapper", "Handle the message of MSG_F2W_START_ACTIVITY, and unlock type = " + unlockType);
                // A null or empty unlock type, or a missing listener, ends handling without a
                // callback; an obj that is not a String throws at the cast.
                if (unlockType != null && unlockType.length() > 0 && this.owner.listener != null) {
                    this.owner.listener.onResult(unlockType);
                    return;
                }
                return;
            case 1:
                // The pending task runs before start(). The field is left set, so a repeated code
                // 1 runs the task again.
                if (this.owner.pendingTask != null) {
                    Logger.getInstance().info("BaseWrapper", "Handle the message of MSG_F2W_UNLOCK.");
                    this.owner.pendingTask.run();
                    this.owner.start();
                    return;
                }
                return;
            case 2:
                // Engine errors are only logged.
                Logger.getInstance().info("BaseWrapper", "Handle the message of MSG_F2W_ENGINE_ERROR.");
                return;
            default:
                return;
        }
    }
}
