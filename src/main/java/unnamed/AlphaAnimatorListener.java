/*
 * When an animation ends, sets the target's paint alpha from the last entry of its translate
 * values, scaled by 255, then requests a redraw.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AlphaAnimatorListener extends AnimatorListenerAdapter {

	public final MeshImageView target;

	public AlphaAnimatorListener(MeshImageView target) {
		this.target = target;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		// The cast truncates, so a last value of 0.5 gives alpha 127.
		MeshImageView.getPaint(target).setAlpha((int) (MeshImageView
				.getTranslateValues(target)[MeshImageView
				.getTranslateValues(target).length - 1] * 255));
		target.invalidate();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
	}
}
