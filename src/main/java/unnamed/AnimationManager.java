/*
 * Runs a list of Animation objects grouped by scene name. changeScene either jumps straight to a
 * scene when none is current, or sets sceneChanging and hands the move to the page view's
 * transition controller, reporting through sceneListener. start, resume, pause, stop and
 * applyState pick animations by their scene fields and by markers in their names. setProgress
 * seeks matching animations to a fraction of their duration. Bulk calls queue message 0 on a
 * main-looper handler, delayed by the engine's frame interval, unless one is already pending; stop
 * and release remove it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnimationManager {

    /**
     * Created in the constructor as a RefreshCallback; given to the transition controller, or
     * called directly when there is no page view.
     */
    public SceneChangeListener sceneListener;
    /**
     * Set to true when an animated scene change begins; while it is true, changeScene refuses any
     * other scene and returns false.
     */
    public AtomicBoolean sceneChanging;
    public ViewEngine context;
    public ArrayList<Animation> animations;

    /**
     * Empty means no scene has been shown yet, which makes changeScene jump instead of running a
     * transition.
     */
    public String currentScene = "";
    public String nextScene = "";
    public Handler handler;
    /**
     * Empty until the first bulk call; pause checks it to choose between pausing and stopping each
     * animation.
     */
    public String state = "";
    public boolean enabled = true;

    public AnimationManager(ViewEngine context) {
        this.context = context;
        animations = new ArrayList<>();
        // Bound to the main looper, so tick messages are handled on the UI thread.
        handler = new AnimationTickHandler(this, Looper.getMainLooper());
        // 创建变量pageChangeAlpha，初始值为255
        context.variables.setValue("pageChangeAlpha", "255");
        sceneChanging = new AtomicBoolean(false);
        sceneListener = new RefreshCallback(this);
    }


    /**
     * 场景切换回调
     */
    public interface SceneChangeListener {

    }

    /**
     * 切换场景
     * @param nextScene 下一个场景
     * @return 是否开始切换
     */
    public boolean changeScene( String nextScene) {
        Logger.getInstance().info("AnimationManager", "changeScene nextScene = " + nextScene +" | currentScene = " + currentScene);
        boolean isChange = true;
        // A null target, or the scene already current, returns false and changes nothing.
        if (nextScene != null && !currentScene.equals(nextScene)) {
            // A change already in progress rejects the request, and nextScene keeps its old value.
            if (sceneChanging != null && sceneChanging.get()) {
                isChange = false;
                return isChange;
            }

            this.nextScene = nextScene;
            Logger.getInstance().info("AnimationManager", "changeScene mAnimation = " + animations.size());
            // First scene: every animation whose sceneName or lastSceneName equals the target is
            // set to frame 0, and currentScene switches at once without setting sceneChanging.
            if (TextUtils.isEmpty(currentScene)) {
                //没有之前的场景 直接切换到对应场景
                for (Animation animation : animations) {
                    if (animation.sceneName.equals(nextScene) || animation.lastSceneName.equals(nextScene)) {
                        animation.updateFrame(0);
                    }
                }
                currentScene = nextScene;
            } else {
                // Recreated if null so that the set(true) below cannot fail.
                if (sceneChanging == null) {
                    sceneChanging = new AtomicBoolean();
                }
                //该页面正在进行切换中，不允许再次切换
                sceneChanging.set(true);
                // Only an EngineHost host provides a page view; any other host ends the change
                // through the listener straight away.
                PageView pageView = context.host instanceof EngineHost ? ((EngineHost) context.host).pageView : null;
                if (pageView != null) {
                    ((PageViewImpl) pageView).transitionController.startTransition(nextScene, currentScene, sceneListener);
                } else {
                    // No page view plays the transition: the change ends at once.
                    ((RefreshCallback) sceneListener).onSceneChanged();
                }
            }
        } else {
            isChange = false;
        }

        // True means the change was started or done, not that a transition has finished.
        return isChange;
    }

    /**
     * 设置转场进度
     *
     * @param animationName 动画名称
     * @param progress 进度
     */
    public void setProgress(String animationName, String progress) {
        // Alpha comes from the unclamped progress, e.g. "0.25" gives 255 × 0.75 = "191.25".
        if (animationName.startsWith("pageChange")) {
            context.variables.setValue("pageChangeAlpha", String.valueOf((255 * (1 - Float.parseFloat(progress)))));
        }

        if (!TextUtils.isEmpty(animationName)) {
            for (Animation animation : animations) {
                if (animationName.startsWith("pageChange")) {
                    // Only pageChange names are clamped to the range 0 to 1; other names seek with
                    // the raw value.
                    if (Float.parseFloat(progress) > 1) {
                        progress = "1";
                    } else if (Float.parseFloat(progress) < 0) {
                        progress = "0";
                    }
                }

                // Matches the exact name or the name with the current scene appended, e.g. "fade"
                // in scene "home" also matches "fadehome".
                if (animationName.equals(animation.animName)
                || (animationName + currentScene).equals(animation.animName)) {
                    // A progress of 0.5 on a duration of 2000 gives a seek time of 1000, with the
                    // fraction truncated by the long cast.
                    float duration = Float.parseFloat(progress) * animation.getDuration();
                    long finalTime = (long) duration;
                    // The seek is posted to the animation's own handler rather than run here.
                    animation.handler.post(new SeekRunnable(animation, finalTime));
                }
            }
        }
    }

    /**
     * 继续
     */
    public void resume() {
        Log.i("HWRender", Logger.getInstance().buildMessage("AnimationManager", "All state is " + state + " --> resume"));
        this.state = "start";
        if (animations.size() > 0) {
            for (Animation animation : animations) {
                // Animations of the current scene resume; when no scene is set, this check is
                // skipped.
                if (!TextUtils.isEmpty(currentScene) && animation.sceneName.equals(currentScene)) {
                    animation.resume();
                }

                // Animations with no sceneName, lastSceneName or nextSceneName resume too, unless
                // their name contains "pageChange".
                if (TextUtils.isEmpty(animation.sceneName) && TextUtils.isEmpty(animation.lastSceneName) && TextUtils.isEmpty(animation.nextSceneName)
                        && !animation.animName.contains("pageChange")) {
                    animation.resume();
                }

                // 处理以delay开头的延迟类型动画
                if (animation.animName.startsWith("delay") && !"pause".equals(animation.status)) {
                    try {
                        String animationName = animation.animName;
                        String value = animationName.substring(animationName.indexOf("y") + 1);
                        setProgress(animationName, value);
                    } catch (Exception e) {
                        Log.w("HWRender", Logger.getInstance().buildMessage("AnimationManager", e.getMessage()));
                    }
                }

            }

            // The tick is queued only when animations exist and no message 0 is pending.
            if (!this.handler.hasMessages(0)) {
                this.handler.sendEmptyMessageDelayed(0, (long) context.frameInterval);
            }
        }
    }

    /**
     * 启动所有动画
     */
    public void start() {
        Log.i("HWRender", Logger.getInstance().buildMessage("AnimationManager", "All state is " + state + " --> start"));
        this.state = "start";
        if (animations.size() > 0) {
            // Unlike resume, the tick is queued before the loop.
            if (!this.handler.hasMessages(0)) {
                this.handler.sendEmptyMessageDelayed(0, (long) context.frameInterval);
            }
            for (Animation animation : animations) {
                if (!TextUtils.isEmpty(currentScene) && animation.sceneName.equals(currentScene)) {
                    animation.start();
                }

                // A name containing "pause" is stopped and skips the rest of the loop; a
                // current-scene animation with such a name is started above and then stopped here.
                if(animation.animName.contains("pause")) {
                    animation.stop("Animation");
                    continue;
                }
                if (TextUtils.isEmpty(animation.sceneName) && TextUtils.isEmpty(animation.lastSceneName) && TextUtils.isEmpty(animation.nextSceneName)
                        && !animation.animName.contains("pageChange")) {
                    animation.start();
                }

                // 处理以delay开头的延迟类型动画
                if (animation.animName.startsWith("delay") && !"pause".equals(animation.status)) {
                    try {
                        String animationName = animation.animName;
                        String value = animationName.substring(animationName.indexOf("y") + 1);
                        setProgress(animationName, value);
                    } catch (Exception e) {
                        Log.w("HWRender", Logger.getInstance().buildMessage("AnimationManager", e.getMessage()));
                    }
                }

            }
        }

    }

    /**
     * 停止所有动画
     */
    public void stop() {
        Log.i("HWRender", Logger.getInstance().buildMessage("AnimationManager", "All state is " + state + " --> stop"));
        this.state = "stop";
        // Removing pending message 0 ends the tick loop before each animation is stopped.
        this.handler.removeMessages(0);
        for (Animation animation : animations) {
            animation.stop("Animation");
        }
    }

    /**
     * 暂停所有动画
     */
    public void pause(boolean modify) {
        // One timestamp is shared, so every animation is paused at the same uptime.
        long deltaTime = SystemClock.uptimeMillis();
        if (!this.handler.hasMessages(0)) {
            this.handler.sendEmptyMessageDelayed(0, (long) context.frameInterval);
        }
        Log.i("HWRender", Logger.getInstance().buildMessage("AnimationManager", "All state is " + state + " --> pause | "+modify));
        for (Animation animation : animations) {
            // If no bulk call has set a state yet, every animation is stopped instead of paused.
            if (!TextUtils.isEmpty(state)) {
                // Only animations missing lastSceneName or nextSceneName are handled; those with
                // both set are left as they are.
                if (TextUtils.isEmpty(animation.lastSceneName) || TextUtils.isEmpty(animation.nextSceneName)) {

                    // With modify, names containing "animation_flag_pause" are started instead of
                    // paused; names containing "animation_flag_forever" are always left running.
                    if (modify && animation.animName.contains("animation_flag_pause")) {
                        animation.start();
                        continue;
                    } else if (animation.animName.contains("animation_flag_forever")) {
                        continue;
                    }

                    Logger.getInstance().info("AnimationManager", "name = "+animation.animName+" | "+animation.status);
                    animation.pauseAt(deltaTime);
                }
            } else {
                animation.stop("Animation");
            }
        }
        // Set after the loop, so the loop above sees the previous state.
        state = "pause";
    }

    /**
     * 设置指定动画的状态
     *
     * @param animName 动画名称
     * @param state    pause stop start
     */
    public void applyState(String animName, String state) {
        // A null or empty state does nothing; values other than pause, stop and start fall through
        // the switch with no effect.
        if (!TextUtils.isEmpty(state)) {
            switch (state) {
                case "pause":
                    long deltaTime = SystemClock.uptimeMillis();
                    for (Animation animation : animations) {
                        // Exact name match, so every animation with that name is affected.
                        if (animName.equals(animation.animName)) {
                            animation.pauseAt(deltaTime);
                        }
                    }
                    break;
                case "stop":
                    for (Animation animation : animations) {
                        if (animName.equals(animation.animName)) {
                            animation.stop("Animation");
                        }
                    }
                    break;
                case "start":
                    for (Animation animation : animations) {
                        if (animName.equals(animation.animName)) {
                            animation.start();
                            // Queues a tick once a matching animation starts, if none is pending.
                            if (!this.handler.hasMessages(0)) {
                                this.handler.sendEmptyMessageDelayed(0, (long) context.frameInterval);
                            }
                        }
                    }
                    break;
            }

        }
    }

    /**
     * 获取当前场景的名称
     *
     * @return 场景名称
     */
    public String getCurrentScene() {
        // TextUtils.isEmpty also treats null as empty, so callers never get null.
        if (TextUtils.isEmpty(currentScene)) {
            return "";
        } else {
            return currentScene;
        }
    }

    /**
     * Only pending ticks are removed; animations are not stopped and state is kept.
     */
    public void release() {
        Logger.getInstance().info("AnimationManager", "releaseAndReload release");
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
    }

}
