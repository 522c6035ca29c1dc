/*
 * Numeric less-than: 1.0 when params[0] < params[1], otherwise 0.0. For example {2, 3} gives 1.0
 * and {3, 3} gives 0.0.
 */
package unnamed;

import java.util.function.Function;

public final class LessThanFunction implements Function {

    @Override
    public Object apply(Object o) {
        // Needs a float[] of at least two entries. Both branches box to Float, and NaN yields
        // 0.0f.
        float[] params = (float[]) o;
        return params[0] < params[1] ? 1.0F : 0;
    }
}
