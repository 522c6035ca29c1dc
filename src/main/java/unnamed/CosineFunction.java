/*
 * Returns the float cosine of the first element of a float array argument.
 */
package unnamed;

import java.util.function.Function;

public final class CosineFunction implements Function {

    @Override
    public Object apply(Object o) {
        float[] v = (float[]) o;
        return (float) Math.cos(v[0]);
    }

}
