/*
 * Creates position animations for one element on demand through the Function interface.
 */
package unnamed;

import java.util.function.Function;

public class PositionAnimationFactory implements Function {

    /**
     * Fixed at construction, so every animation produced targets this element.
     */
    public final ElementView element;

    @Override
    public Object apply(Object o) {
        // The argument must be a String but is ignored. A new PositionAnimation for the bound
        // element is returned on every call.
        String type = (String) o;
        return new PositionAnimation(this.element);
    }

    public PositionAnimationFactory(ElementView element) {
        this.element = element;
    }
}
