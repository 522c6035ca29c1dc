/*
 * Computes 2^(-10t)·sin((t − amplitude/4)·2π/amplitude) + 1: 0 at t = 0, then oscillations with
 * period amplitude that decay towards 1.
 */
package unnamed;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    public float amplitude;

    public ElasticInterpolator(float amplitude) {
        this.amplitude = amplitude;
    }

    @Override
    public float getInterpolation(float t) {
        return (float) (((Math.pow(2.0d, (double) (-10.0f * t)) * Math.sin(((double) (t - (this.amplitude / 4.0f))) * 6.283185307179586d / this.amplitude))) + 1.0d);
    }
}
