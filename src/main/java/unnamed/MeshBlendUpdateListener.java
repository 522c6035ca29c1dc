/*
 * Animator callback that passes each update's animated value to MeshImageView.blendPoints for the
 * view given at construction.
 */
package unnamed;

import android.animation.ValueAnimator;

public class MeshBlendUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final MeshImageView owner;

  public MeshBlendUpdateListener(MeshImageView owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // Reading via toString accepts any numeric animated value; owner's points are blended by it.
    float scale = Float.parseFloat(animation.getAnimatedValue().toString());
    MeshImageView.blendPoints(this.owner, scale);
  }
}
