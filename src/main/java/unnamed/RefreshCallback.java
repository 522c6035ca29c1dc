/*
 * Bound to one AnimationManager, it reads and writes the manager's scene fields, animation list,
 * handler and variables directly. onBitmapsReady may run off the main thread, so all it does is
 * post onSceneChanged to the manager's handler.
 */
package unnamed;

/**
 * Ends a scene change of an AnimationManager: the next scene becomes the current one, the change
 * flag is cleared, the left scene's animations stop and the new scene's animations start from
 * their first frame.
 */
public class RefreshCallback implements AnimationManager.SceneChangeListener {
    public final AnimationManager manager;

    public RefreshCallback(AnimationManager manager) {
        this.manager = manager;
    }

    /**
     * The next scene's bitmaps are loaded (BitmapCacheManager.recordHit, on a loader thread), so
     * the change ends on the main thread.
     */
    public void onBitmapsReady() {
        manager.handler.post(this::onSceneChanged);
    }

    public void onSceneChanged() {
        // The old name is saved before currentScene is overwritten, because the loop needs it to
        // find the animations to stop.
        String leftScene = manager.currentScene;
        manager.currentScene = manager.nextScene;
        manager.sceneChanging.set(false);
        for (int i = 0; i < manager.animations.size(); i++) {
            Animation animation = manager.animations.get(i);
            // If the left and current scene names are equal, an animation of that scene is first
            // stopped and then restarted from frame 0.
            if (animation.sceneName.equals(leftScene)) {
                animation.stop("Animation");
            }
            if (animation.sceneName.equals(manager.currentScene)) {
                animation.updateFrame(0);
                animation.start();
            }
        }
        // The pageChangeAlpha variable is set back to "255", as text, once the change is done.
        manager.context.variables.setValue("pageChangeAlpha", "255");
    }
}
