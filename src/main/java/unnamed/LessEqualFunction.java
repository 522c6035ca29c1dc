/*
 * Returns Float 1.0 if the first array value is at most the second, else 0.0.
 */
package unnamed;

import java.util.function.Function;

public final class LessEqualFunction implements Function {
	@Override
	public Object apply(Object i) {
		final float[] test = (float[]) i;
		return Float.valueOf(test[0] <= test[1] ? 1.0F : 0.0F);
	}
}
