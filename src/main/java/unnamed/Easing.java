/*
 * Maps a progress value through a named easing curve. Only "SineFun_InOut" is recognised, for
 * example 0.25 gives 0.5·(1−cos(π/4)) ≈ 0.146, and any other name returns the value unchanged.
 */
package unnamed;

public class Easing {
    public Easing() {}

    public float easeValue(String easing, float value) {
        if ("SineFun_InOut".equals(easing)) {
            return (float) (0.5f * (1.0f - Math.cos(value * Math.PI)));
        }else {
            return value;
        }
    }
}
