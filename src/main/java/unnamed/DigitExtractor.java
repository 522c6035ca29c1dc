/*
 * Takes a float array and returns, as a Float, one decimal digit of args[0] truncated to int,
 * counted from the right by args[1].
 */
package unnamed;

import java.util.function.Function;

public final class DigitExtractor implements Function {
  @Override
  public Object apply(Object arg) {
    float[] args = (float[]) arg;
    int value = (int) args[0];

    String str = "" + value;
    int offset = (int) args[1];
    // Offset 1 is the last digit, so 1234 with offset 2 gives '3' - '0' = 3.0. An offset of 0, or
    // one larger than the string length, throws StringIndexOutOfBoundsException.
    return Float.valueOf(str.charAt(str.length() - offset) - '0');
  }
}
