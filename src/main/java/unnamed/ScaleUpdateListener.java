/*
 * On each animation frame, multiplies the owner's sensor X and Y by the animated value, stores the
 * products as its offsets, then applies them.
 */
package unnamed;

import android.animation.ValueAnimator;

public class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final MeshImageView owner;

  public ScaleUpdateListener(MeshImageView owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // Parsing the value's text accepts any numeric animated value type.
    float scale = Float.parseFloat(animation.getAnimatedValue().toString());
    float newX = MeshImageView.getSensorX(this.owner) * scale;
    MeshImageView.setOffsetX(this.owner, newX);
    float newY = MeshImageView.getSensorY(this.owner) * scale;
    MeshImageView.setOffsetY(this.owner, newY);
    MeshImageView.applyOffset(this.owner);
  }
}
