/*
 * Returns the larger of the first two array entries; a shorter array throws.
 */
package unnamed;

import java.util.function.Function;

public final class MaxOperator implements Function<float[], Float> {
    @Override
    public Float apply(float[] arguments) {
        float a = arguments[0], b = arguments[1];
        return Math.max(a, b);
    }
}
