package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AlphaAnimatorListener extends AnimatorListenerAdapter {

	public final MeshImageView mmv;

	public AlphaAnimatorListener(MeshImageView mmv) {
		this.mmv = mmv;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		// The paint keeps the last translate value as its final alpha: 1.0 maps to 255 and 0.5 to
		// 127. The array must not be empty.
		MeshImageView.getPaint(mmv).setAlpha((int) (MeshImageView
				.getTranslateValues(mmv)[MeshImageView
				.getTranslateValues(mmv).length - 1] * 255));
		mmv.invalidate();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
	}
}
