package unnamed;

import java.security.SecureRandom;
import java.util.function.Function;

public final class RandomFloatFunction implements Function {
    @Override
    public Object apply(Object input) {
        // The input is only checked for its type; the result ignores it.
        float[] args = (float[]) input;
        // Returns a float in [0, 1) from a new SecureRandom on each call.
        return new SecureRandom().nextFloat();
    }
}
