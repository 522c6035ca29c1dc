/*
 * Fades a MeshImageView by scaling each animated fraction to a 0–255 paint alpha and redrawing;
 * for example, 0.5 becomes 127 because the cast truncates 127.5.
 */
package unnamed;

import android.animation.ValueAnimator;

public class AlphaAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final MeshImageView target;

    public AlphaAnimationListener(MeshImageView target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is read through its string form, so any value whose text parses as a
        // float works, not only a Float.
        int alpha = (int) (Float.parseFloat(animation.getAnimatedValue().toString()) * 255.0f);
        MeshImageView.getPaint(this.target).setAlpha(alpha);
        // Invalidating forces a redraw, without which the new alpha would not show.
        this.target.invalidate();
    }
}
