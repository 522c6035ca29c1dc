/*
 * Adapts the static ElementView.setSecondaryValue to Function, bound to one target view.
 */
package unnamed;

import java.util.function.Function;

public class SecondaryValueSetter implements Function {
    public final ElementView target;

    @Override
    public Object apply(Object input) {
        // Same as PrimaryValueSetter, but it writes the secondary value instead.
        ElementView.setSecondaryValue(target, ((Float) input).floatValue());
        // A null input throws on floatValue, any non-Float throws on the cast, and success returns
        // null.
        return null;
    }

    public SecondaryValueSetter(ElementView target) {
        this.target = target;
    }
}
