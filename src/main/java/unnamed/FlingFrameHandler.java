/*
 * Each message works out how much of a fling remains from the uptime elapsed under constant
 * deceleration. It reschedules itself while the fling or the scroller's key-position stepping
 * continues, then places the slider at the matching point of a SliderPoint's straight path.
 * Velocity, speed, offset, gap, index and key positions live in the FlingAnimator and are read and
 * written through its static accessors, so this handler and the scroller share that state. Once no
 * message 0 is pending, the slider is refreshed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Moves the slider along the point's path, ticking message 0 every 16 ms until the fling ends.
 */
public class FlingFrameHandler extends Handler {
    /**
     * Shared fling state; the stepping branches in handleMessage advance its index through its key
     * positions.
     */
    public final FlingAnimator scroller;
    /**
     * In SystemClock.uptimeMillis time, the same clock handleMessage subtracts it from.
     */
    public final long startUptime;
    /**
     * The distance the remaining fraction is taken against; it must be non-zero, as handleMessage
     * divides by it.
     */
    public final float initialDistance;
    /**
     * Per second, as in travel = deceleration·t²/2 + velocity·t; deceleration is added as is, so a
     * slowing fling passes it with the sign opposite to velocity.
     */
    public final float velocity;
    public final float deceleration;
    /**
     * Must be a SliderPoint, since handleMessage casts it to reach the path and the slider.
     */
    public final FlingAnimator.FlingListener listener;

    public FlingFrameHandler(FlingAnimator flingAnimator, Looper looper, long startUptime, float initialDistance, float velocity, float deceleration, FlingAnimator.FlingListener flingListener) {
        super(looper);
        this.scroller = flingAnimator;
        this.startUptime = startUptime;
        this.initialDistance = initialDistance;
        this.velocity = velocity;
        this.deceleration = deceleration;
        this.listener = flingListener;
    }

    @Override
    public void handleMessage(Message msg) {
        float elapsed;
        elapsed = (float) (SystemClock.uptimeMillis() - startUptime);
        float seconds = elapsed / 1000.0f;
        elapsed = this.initialDistance;
        // Example: distance 100, velocity 200, deceleration -100 and t = 0.5 s give travel -12.5 +
        // 100 = 87.5, remaining 12.5 and fraction 0.125, so another tick is scheduled and the
        // slider sits 12.5 along the path.
        float travel = this.deceleration * seconds * seconds / 2.0f + this.velocity * seconds;
        float remainingLength = elapsed - travel;
        // elapsed now holds the remaining fraction; from here the one variable carries a fraction
        // or position and is scaled back up at the end.
        elapsed = remainingLength / elapsed;
        // Past the computed travel, the scroller's velocity drops by its speed and its speed by
        // its offset, with speed clamped to at least 0.01; the scroller's velocity then becomes
        // the value to test.
        if (elapsed < 0.0f) {
            FlingAnimator.setVelocity(this.scroller, FlingAnimator.getVelocity(this.scroller) - FlingAnimator.getSpeed(this.scroller));
            FlingAnimator.setSpeed(this.scroller, FlingAnimator.getSpeed(this.scroller) - FlingAnimator.getOffset(this.scroller));
            if (FlingAnimator.getSpeed(this.scroller) < 0.01f) {
                FlingAnimator.setSpeed(this.scroller, 0.01f);
            }
            elapsed = FlingAnimator.getVelocity(this.scroller);
        }
        // A positive value keeps ticking every 16 ms; otherwise the code steps between consecutive
        // key positions, which needs the scroller index to be at least 1.
        if (elapsed > 0.0f) {
            sendEmptyMessageDelayed(0, 16);
        } else if (FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller)] >= FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller) - 1]) {
            elapsed = FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller) - 1] - elapsed - FlingAnimator.getGap(this.scroller);
            if (elapsed >= FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller)]) {
                elapsed = FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller)];
                FlingAnimator.setOffset(this.scroller, Math.abs(FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller) - 1])
                        + Math.abs(FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller)])
                        + FlingAnimator.getGap(this.scroller));
                FlingAnimator.advance(this.scroller);
            }
            // Ticking stops once the index runs past the last key position.
            if (FlingAnimator.getIndex(this.scroller) < FlingAnimator.getKeyPositions(this.scroller).length) {
                sendEmptyMessageDelayed(0, 16);
            }
        } else {
            elapsed = (FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller) - 1] + elapsed);
            elapsed = (elapsed + FlingAnimator.getGap(this.scroller));
            if (elapsed <= FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller)]) {
                elapsed = FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller)];
                FlingAnimator.setOffset(this.scroller, Math.abs(FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller) - 1])
                        + Math.abs(FlingAnimator.getKeyPositions(this.scroller)[FlingAnimator.getIndex(this.scroller)])
                        + FlingAnimator.getGap(this.scroller));
                FlingAnimator.advance(this.scroller);
            }
            if (FlingAnimator.getIndex(this.scroller) < FlingAnimator.getKeyPositions(this.scroller).length) {
                sendEmptyMessageDelayed(0, 16);
            }
        }
        // Back to a distance, mapped linearly onto the segment: posDelta is its share of
        // pathLength, added to the path start offsetX/offsetY.
        elapsed *= this.initialDistance;
        SliderPoint point = (SliderPoint) this.listener;
        float posDelta = elapsed / point.pathLength;
        float newX = point.deltaX * posDelta + point.offsetX;
        float newY = point.deltaY * posDelta + point.offsetY;
        point.slider.moveTo(newX, newY, true);
        // Refresh only after the last frame, when nothing is queued for message 0.
        if (!hasMessages(0)) {
            ((SliderPoint) this.listener).slider.refresh();
        }
    }
}
