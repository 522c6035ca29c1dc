package unnamed;

import java.util.function.Function;

/**
 * Passes a Float argument to BaseNode.setSecondFloat for target; anything else throws
 * ClassCastException.
 */
public class SecondFloatSetter implements Function {
  public final BaseNode target;

  public SecondFloatSetter(BaseNode target) {
    this.target = target;
  }

  @Override
  public Object apply(Object value) {
    BaseNode.setSecondFloat(this.target, (Float) value);
    return null;
  }
}
