/*
 * Plain mutable holder for fling state, read and written through static accessors that take the
 * instance as their first argument. Nothing here computes motion: callers set velocity, speed and
 * offset, and step through keyPositions with advance.
 */
package unnamed;

/**
 * The state of a fling along key positions that FlingFrameHandler steps: velocity and speed of
 * the overshoot, the offset and gap between positions, and the index of the next key position.
 */
public class FlingAnimator {
    public float velocity;
    public float speed;
    public float offset;
    public float gap;
    /**
     * Starts empty, and no method here replaces it, so getKeyPositions returns a zero-length array
     * until a caller assigns the field directly.
     */
    public float[] keyPositions = new float[0];
    public int index;

    /** Told of the fling's positions (SliderPoint). */
    public interface FlingListener {
    }

    public static float getVelocity(FlingAnimator fa) {
        return fa.velocity;
    }

    public static void setVelocity(FlingAnimator fa, float velocity) {
        fa.velocity = velocity;
    }

    public static float getSpeed(FlingAnimator fa) {
        return fa.speed;
    }

    public static void setSpeed(FlingAnimator fa, float speed) {
        fa.speed = speed;
    }

    public static float getOffset(FlingAnimator fa) {
        return fa.offset;
    }

    public static void setOffset(FlingAnimator fa, float offset) {
        fa.offset = offset;
    }

    public static float[] getKeyPositions(FlingAnimator fa) {
        return fa.keyPositions;
    }

    public static int getIndex(FlingAnimator fa) {
        return fa.index;
    }

    public static float getGap(FlingAnimator fa) {
        return fa.gap;
    }

    public static void advance(FlingAnimator fa) {
        // Only increments, with no check against keyPositions.length, so callers must bound index
        // themselves.
        fa.index++;
    }
}
