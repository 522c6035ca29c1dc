/*
 * Grows a path on each animator frame: the animated fraction times the path length gives the new
 * end distance. The segment from the saved distance to that end is appended to the target's async
 * path, and the end is saved for the next frame.
 */
package unnamed;

import android.animation.ValueAnimator;

public class PathAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PathRun target;

    public PathAnimatorUpdateListener(PathRun pathRun) {
        this.target = pathRun;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        PathRun.setDashOffset(this.target, PathRun.getMeasure(this.target).getLength() * floatValue);
        PathRun.getMeasure(this.target).getSegment(PathRun.getSavedLength(this.target), PathRun.getDashOffset(this.target), PathRun.getAsyncPath(this.target), true);
        PathRun.setSavedLength(this.target, PathRun.getDashOffset(this.target));
        this.target.invalidate();
    }
}
