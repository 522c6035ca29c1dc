/*
 * Returns 1.0f when the two floats differ by more than 1e-7, otherwise 0.0f.
 */
package unnamed;

import java.util.function.Function;

public final class NotEqualFunction implements Function {
	@Override
	public Object apply(Object array) {
		final float[] values = (float[]) array;
		return Math.abs(values[0] - values[1]) > 1.0E-7d ? 1.0f : 0.0f;
	}
}
