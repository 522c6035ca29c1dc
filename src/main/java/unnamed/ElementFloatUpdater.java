/*
 * Adapts ElementView.updateFloat to a Function so that a float reaches the bound target; apply
 * always returns null.
 */
package unnamed;

import java.util.function.Function;

public class ElementFloatUpdater implements Function<Float, Void> {
    public final ElementView target;

    @Override
    public Void apply(Float value) {
        ElementView.updateFloat(target, value);
        return null;
    }

    public ElementFloatUpdater(ElementView target) {
        this.target = target;
    }
}
