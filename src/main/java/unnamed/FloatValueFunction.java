/*
 * Function adapter that pushes each Float it receives into one fixed ElementView through
 * ElementView.updateValue.
 */
package unnamed;

import java.util.function.Function;

public class FloatValueFunction implements Function {
    /**
     * Fixed at construction, so every call updates the same view.
     */
    public final ElementView target;

    @Override
    public Object apply(Object arg) {
        // arg must be a Float, or this throws ClassCastException. Always returns null.
        Float payload = (Float) arg;
        ElementView.updateValue(target,payload);
        return null;
    }

    public FloatValueFunction(ElementView target) {
        this.target = target;
    }
}
