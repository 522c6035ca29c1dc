/*
 * Raises the first element of a float array to the power of the second, e.g. {2, 3} gives 8.0f.
 */
package unnamed;

import java.util.function.Function;

public final class PowFunction implements Function {
    @Override
    public Object apply(final Object input) {
        float base = ((float[]) input)[0];
        return (float) Math.pow(base, ((float[]) input)[1]);
    }
}
