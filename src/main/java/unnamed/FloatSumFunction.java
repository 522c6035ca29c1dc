package unnamed;

import java.util.function.Function;

/**
 * Sums the first two float values of an input array.
 */
public final class FloatSumFunction implements Function {

    @Override
    public Object apply(Object input) {
        // The input must be a float array with at least two elements.
        float[] values = (float[]) input;
        // The sum is returned boxed as a Float.
        return values[0] + values[1];
    } // apply

} // FloatSumFunction
