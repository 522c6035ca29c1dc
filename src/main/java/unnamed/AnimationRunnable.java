package unnamed;

public class AnimationRunnable implements Runnable {
    public final TouchSceneView target;

    @Override
    public void run() {
        BaseSceneView view = this.target;
        // Passes fixed arguments -1 and 0; view.handler must already be non-null.
        view.handler.handle(-1.0f, 0.0f, view, view.extra);
    }

    public AnimationRunnable(TouchSceneView target) {
        this.target = target;
    }
}
