package unnamed;

import java.util.function.Function;

/**
 * Passes a Float argument to ElementView.setSecondFloat for target; anything else throws
 * ClassCastException.
 */
public class SecondFloatSetter implements Function {
  public final ElementView target;

  public SecondFloatSetter(ElementView target) {
    this.target = target;
  }

  @Override
  public Object apply(Object value) {
    ElementView.setSecondFloat(this.target, (Float) value);
    return null;
  }
}
