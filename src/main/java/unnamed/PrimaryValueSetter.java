/*
 * Adapts the static ElementView.setPrimaryValue to Function, bound to one target view.
 */
package unnamed;

import java.util.function.Function;

/**
 * Passes a boxed Float to the target's primary value and returns null.
 */
public class PrimaryValueSetter implements Function {
    public final ElementView target;

    @Override
    public Object apply(Object input) {
        // A null input throws on floatValue, and any non-Float input throws on the cast.
        ElementView.setPrimaryValue(target, ((Float) input).floatValue());
        return null;
    }

    public PrimaryValueSetter(ElementView target) {
        this.target = target;
    }
}
