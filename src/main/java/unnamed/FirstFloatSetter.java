package unnamed;

import java.util.function.Function;

/**
 * Passes a Float argument to ElementView.setFirstFloat for target; anything else throws
 * ClassCastException.
 */
public class FirstFloatSetter implements Function {
  public final ElementView target;

  public FirstFloatSetter(ElementView target) {
    this.target = target;
  }

  @Override
  public Object apply(Object value) {
    ElementView.setFirstFloat(this.target, (Float) value);
    return null;
  }
}
