/*
 * Drives frames on the given looper with a message that sends itself again; the loop runs only
 * after someone sends message 0.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * The frame tick of an AnimationManager: message 0 ticks every animation, then sends itself again
 * after the engine's frame interval until the manager is stopped or holds no animation.
 */
public class AnimationTickHandler extends Handler {
    public final AnimationManager manager;

    public AnimationTickHandler(AnimationManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0) {
            return;
        }
        // One time value serves the whole pass, so all animations ticked in the same frame stay in
        // step.
        long now = SystemClock.uptimeMillis();
        // Index loop: parsing may add animations while the tick runs.
        for (int i = 0; i < manager.animations.size(); i++) {
            manager.animations.get(i).onTick(now);
        }
        // The hasMessages check keeps at most one tick pending, even if message 0 was also sent
        // from elsewhere during this pass.
        if (!"stop".equals(manager.state) && manager.animations.size() > 0 && !hasMessages(0)) {
            // The interval is cast to whole milliseconds, so any fraction is dropped.
            sendEmptyMessageDelayed(0, (long) manager.context.frameInterval);
        }
    }
}
