/*
 * Maps a first element of zero to Float 1 and anything else to 0.
 */
package unnamed;

import java.util.function.Function;

public final class BooleanInvertFunction implements Function {
    @Override
    public final Object apply(Object obj) {
        return ((float[]) obj)[0] != 0.0f ? Float.valueOf(0.0f) : Float.valueOf(1.0f);
    }
}
