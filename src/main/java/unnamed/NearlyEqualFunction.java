/*
 * Returns 1.0f when the first two floats of the array differ by less than 1e-7, else 0.0f.
 */
package unnamed;

import java.util.function.Function;

public final class NearlyEqualFunction implements Function {

    @Override
    public Object apply(Object param) {
        float[] data = (float[]) param;
        return (Math.abs(data[0] - data[1]) < 1.0E-7) ? 1.0f : 0.0f;
    }
}
