/*
 * The controller is created once per page view and shares its AnimationManager. startTransition
 * ignores both scene names and completes synchronously, before it returns.
 */
package unnamed;

/**
 * A page view whose transition controller switches scenes at once: the pageChange progress jumps
 * to its end and the scene change ends.
 */
public class PageViewImpl implements PageView {
    public final TransitionController transitionController;

    public PageViewImpl(AnimationManager manager) {
        this.transitionController = new TransitionController(manager);
    }

    public static class TransitionController {
        public final AnimationManager manager;

        public TransitionController(AnimationManager manager) {
            this.manager = manager;
        }

        public void startTransition(String nextScene, String currentScene, AnimationManager.SceneChangeListener listener) {
            // The listener is cast to RefreshCallback, so any other SceneChangeListener fails with
            // ClassCastException after the progress has already been set.
            manager.setProgress("pageChange", "1");
            ((RefreshCallback) listener).onSceneChanged();
        }
    }
}
