package unnamed;

public class AnimationRunnable implements Runnable {
    public final TouchSceneView target;

    @Override
    public void run() {
        SliderBase view = this.target;
        // Passes fixed arguments -1 and 0; view.startPoint must already be non-null.
        view.startPoint.sendBack(-1.0f, 0.0f, view, view.anchor);
    }

    public AnimationRunnable(TouchSceneView target) {
        this.target = target;
    }
}
