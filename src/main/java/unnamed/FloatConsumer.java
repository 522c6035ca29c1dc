/*
 * Function adapter that hands each Float it receives to ElementView.applyValue for the stored view
 * and always returns null; input that is not a Float fails the cast.
 */
package unnamed;

import java.util.function.Function;

public class FloatConsumer implements Function {
    public final ElementView view;

    public FloatConsumer(ElementView elementView) {
        this.view = elementView;
    }

    @Override
    public Object apply(Object obj) {
        Float val = (Float)obj;
        ElementView.applyValue(view, val);
        return null;
    }
}
