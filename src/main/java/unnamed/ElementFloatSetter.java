/*
 * Adapts ElementView.setFloat to a Function so that a float reaches the bound target; apply always
 * returns null.
 */
package unnamed;

import java.util.function.Function;

public class ElementFloatSetter implements Function<Float, Void> {
    public final ElementView target;

    @Override
    public Void apply(Float value) {
        ElementView.setFloat(target, value);
        return null;
    }

    public ElementFloatSetter(ElementView target) {
        this.target = target;
    }
}
