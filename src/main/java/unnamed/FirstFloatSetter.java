package unnamed;

import java.util.function.Function;

/**
 * Passes a Float argument to BaseNode.setFirstFloat for target; anything else throws
 * ClassCastException.
 */
public class FirstFloatSetter implements Function {
  public final BaseNode target;

  public FirstFloatSetter(BaseNode target) {
    this.target = target;
  }

  @Override
  public Object apply(Object value) {
    BaseNode.setFirstFloat(this.target, (Float) value);
    return null;
  }
}
