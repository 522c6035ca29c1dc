/*
 * Truncates the first array element toward zero and returns it as a Float, so 2.7 gives 2.0.
 */
package unnamed;

import java.util.function.Function;

public final class IntFromFloatArray implements Function {
  @Override
  public Object apply(Object args) {
    return Float.valueOf((int) ((float[]) args)[0]);
  }
}
