/*
 * Reads the first element of a float array argument, takes its arc cosine in double precision and
 * returns the result narrowed to a boxed Float.
 */
package unnamed;

import java.util.function.Function;

/**
 * The wrapper class for Math.acos(a).
 */
public final class AcosFunction implements Function {
    /**
     * Compute the arc cosine of the first array element.
     * 
     * @param obj
     *        The float array argument.
     * @return The result as a Float.
     */
    @Override
    public Object apply(Object obj) {
        float num = ((float []) obj)[0];
        // Inputs outside -1 to 1 give NaN rather than an exception; for example 2f returns NaN.
        return (float) Math.acos(num);
    }
}
