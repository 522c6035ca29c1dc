/*
 * Rounds the first entry to the nearest integer as a Float; halves round up, so -2.5 gives -2.
 */
package unnamed;

import java.util.function.Function;

public final class RoundOperator implements Function<float[], Float> {
    @Override
    public Float apply(float[] arguments) {
        return (float) Math.round(arguments[0]);
    }
}
