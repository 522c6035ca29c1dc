/*
 * Maps a float array to the absolute value of its first element.
 */
package unnamed;

import java.util.function.Function;

public final class AbsFirstFunction implements Function {

	@Override
	public Object apply(Object v) {
		return Math.abs(((float[]) v)[0]);
	}
}
