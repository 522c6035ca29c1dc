/*
 * Smoothstep curve 3t² − 2t³: 0 at t = 0, 0.5 at 0.5, 1 at 1.
 */
package unnamed;

import android.view.animation.Interpolator;

public class SmoothStepInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return (3.0f - (2.0f * t)) * (t * t);
    }
}
