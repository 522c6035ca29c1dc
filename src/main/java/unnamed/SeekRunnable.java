/*
 * Both fields are final, so an instance always seeks the time captured when it was built, whenever
 * it runs.
 */
package unnamed;

/**
 * Seeks one animation to a fixed time (AnimationManager.setProgress).
 */
public class SeekRunnable implements Runnable {
    public final Animation animation;
    public final long time;

    public SeekRunnable(Animation animation, long time) {
        this.animation = animation;
        this.time = time;
    }

    @Override
    public void run() {
        animation.updateFrame(time);
    }
}
