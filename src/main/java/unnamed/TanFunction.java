/*
 * Only values[0] is read; an empty array throws ArrayIndexOutOfBoundsException and a non-float[]
 * argument throws ClassCastException.
 */
package unnamed;

import java.util.function.Function;

/**
 * Returns the tangent of the first array element, in radians, as a Float.
 */
public final class TanFunction implements Function {
    @Override
    public Object apply(Object arg) {
        float[] values = (float[]) arg;
        return (float) (Math.tan(values[0]));
    }
}
