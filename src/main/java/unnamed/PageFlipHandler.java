/*
 * Steps FlipBookView.PageRenderer's offsetX and offsetY in a handler loop on the given looper.
 * Message 0 eases both offsets toward 1 and snaps them to 1 at the end. Message 1 pushes them
 * below -1, then sets the book view's flipRequested flag. Each step writes the renderer's fields
 * directly and queues the next step 10 ms later, so two chains started together would both step
 * the same fields.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Animates the page renderer's offsets by reposting the same message every 10 ms until its end
 * condition holds.
 */
public class PageFlipHandler extends Handler {
    public final FlipBookView.PageRenderer target;

    public PageFlipHandler(FlipBookView.PageRenderer target, Looper looper) {
        super(looper);
        this.target = target;
    }

    @Override
    public void handleMessage(final Message message) {
        // next stays null when an end condition holds, which stops the loop.
        Message next = null;
        // Other what values are ignored and not reposted.
        switch (message.what) {
            default: {
                break;
            }
            case 0: {
                // Eases both offsets toward 1 until one of them reaches 0.99.
                if (this.target.offsetX >= 0.99f || this.target.offsetY >= 0.99f) {
                    this.target.offsetX = 1.0f;
                    this.target.offsetY = 1.0f;
                    break;
                }
                float offsetX = this.target.offsetX;
                // Each step closes a tenth of the gap to 1: 0 becomes 0.1, then 0.19.
                this.target.offsetX = (float) ((1.0 - offsetX) / 10.0 + offsetX);
                float offsetY = this.target.offsetY;
                this.target.offsetY = (float) ((1.0 - offsetY) / 10.0 + offsetY);
                next = this.obtainMessage(0);
                break;
            }
            case 1: {
                // Pushes both offsets away from 1 until both pass -1, then flags the flip.
                if (this.target.offsetX <= -1.0 && this.target.offsetY <= -1.0) {
                    FlipBookView.getFlipRequested(this.target.flipBookView).set(true);
                    break;
                }
                // Each step moves a tenth of the distance from 1, so it speeds up: 0 becomes -0.1,
                // then -0.21.
                this.target.offsetX -= (1.0f - this.target.offsetX) / 10.0f;
                this.target.offsetY -= (1.0f - this.target.offsetY) / 10.0f;
                next = this.obtainMessage(1);
                break;
            }
        }
        if (next != null) {
            // The repost goes to this same handler, so the loop runs on its looper at roughly 10
            // ms intervals.
            this.sendMessageDelayed(next, 10L);
        }
    }
}
