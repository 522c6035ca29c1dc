/*
 * Handles screen broadcasts for its owner. On screen off it releases the owner and drops the
 * pending intent. On user present with a pending intent it starts the resolved activity, clears
 * the intent and releases the owner.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiverBase {
    public final BaseWrapper owner;
    
    public ScreenReceiver(BaseWrapper owner) {
        this.owner = owner;
    }

    //接受某个通知或广播
    @Override
    public void handleReceive(Context context, Intent intent) {
        try {
            //打印 action
            String action = intent.getAction();
            if(action != null) {
                // Newlines and carriage returns become '_' so the action stays on one log line.
                Logger.getInstance().info("BaseWrapper", "Method onReceive " + action.replace('\n', '_').replace(
                        '\r', '_') + "startIntent =");
                if("android.intent.action.SCREEN_OFF".equals(action)) {
                    //当收到屏幕息屏时
                    owner.release();
                    owner.intent = null;
                } else if("android.intent.action.USER_PRESENT".equals(action) && owner.intent != null) {
                    // If starting the activity throws, the intent is not cleared, but release
                    // still runs after the catch.
                    try {
                        //从锁屏界面中返回 
                        owner.context.startActivity(ThemeUtils.resolveIntent(owner.intent));
                        owner.intent = null;
                    }
                    catch(Throwable e) {
                        Log.e("HWRender", Logger.getInstance().buildMessage("BaseWrapper", e.getMessage()));
                    }
                    owner.release();
                }
            }
        } catch(Throwable e) {
            // Any failure is logged here, so handling never throws out of the receiver.
            Log.e("HWRender", Logger.getInstance().buildMessage("BaseWrapper", e.getMessage()));
        }
    }
}
