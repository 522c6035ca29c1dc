/*
 * Reads the first element of a float array argument, takes its arc tangent in double precision and
 * returns the result narrowed to a boxed Float.
 */
package unnamed;

import java.util.function.Function;

/**
 * The wrapper class for Math.atan(a).
 */
public final class AtanFunction implements Function {
    /**
     * Compute the arc tangent of the first array element.
     * 
     * @param obj
     *        The float array argument.
     * @return The result as a Float.
     */
    @Override
    public Object apply(Object obj) {
        // A non-float-array argument throws ClassCastException, an empty array throws
        // ArrayIndexOutOfBoundsException, and any extra elements are ignored.
        float num = ((float []) obj)[0];
        return (float) Math.atan(num);
    }
}
