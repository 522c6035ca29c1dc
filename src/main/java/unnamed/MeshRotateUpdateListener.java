/*
 * Animator callback that passes each update's animated value to the static
 * MeshImageView.rotatePoints for the view given at construction.
 */
package unnamed;

import android.animation.ValueAnimator;

public class MeshRotateUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final MeshImageView target;

    public MeshRotateUpdateListener(MeshImageView target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Parsing the string form accepts any numeric animated value, not only a boxed Float.
        float value = Float.parseFloat(animation.getAnimatedValue().toString());
        MeshImageView.rotatePoints(this.target, value);
    }
}
