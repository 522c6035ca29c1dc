package unnamed;

import java.util.function.Function;

/**
 * Returns the square root of the first array element as a Float; a negative input gives NaN.
 */
public final class SqrtFunction implements Function {
    @Override
    public Object apply(Object input) {
        return Float.valueOf((float) Math.sqrt(((float[]) input)[0]));
    }
}
