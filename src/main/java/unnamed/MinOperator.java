/*
 * Returns the smaller of the first two floats in the float array it is given.
 */
package unnamed;

import java.util.function.Function;

public final class MinOperator implements Function {
    public MinOperator() {
    }

    @Override
    public Object apply(Object value) {
        float[] values = (float[]) value;
        return Math.min(values[0], values[1]);
    }

}
