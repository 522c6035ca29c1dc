/*
 * On each repeat, advances the owner's PathMeasure to the next contour. When no contour is left,
 * it ends both this animation and the owner's animator, rebuilds the measure from owner.path and
 * resets the async path. It always invalidates the owner afterwards so it redraws.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PathMeasure;

/**
 * Listener that steps through the path contours on each repeat.
 */
public class PathAnimatorListener extends AnimatorListenerAdapter {

	public PathAnimatorListener(PathRun pathRun) {
        super();
        owner = pathRun;
    }

	/**
	 * Move to the next contour, or restart when none is left.
	 */
	@Override
	public void onAnimationRepeat(Animator animation) {
	   super.onAnimationRepeat(animation);
       if (!PathRun.getMeasure(owner).nextContour()) {
			animation.end();
			PathRun.getAnimator(owner).end();

            // A new PathMeasure starts again at the first contour, because nextContour only moves
            // forward.
            PathRun.setMeasure(owner, new PathMeasure(owner.path, false));
            PathRun.getAsyncPath(owner).reset();
	   }
	   owner.invalidate();
	}

	public final PathRun owner;
}
