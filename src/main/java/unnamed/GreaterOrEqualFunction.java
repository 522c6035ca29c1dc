/*
 * Returns 1.0 when a float array's first element is at least its second, else 0.0; NaN gives 0.0.
 */
package unnamed;

import java.util.function.Function;

public final class GreaterOrEqualFunction implements Function {

	@Override
	public Object apply(Object value) {
	    float[] floatValues = (float[]) value;
		return Float.valueOf((floatValues[0] >= floatValues[1]) ? 1.0f : 0.0f);
	}
	
}
