/*
 * Returns, as a Float, the arcsine in radians of the array's first element.
 */
package unnamed;

import java.util.function.Function;

public final class ArcSinFunction implements Function {
    @Override
    public final Object apply(Object obj) {
        return (float) Math.asin(((float[]) obj)[0]);
    }
}
