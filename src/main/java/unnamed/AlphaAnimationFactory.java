/*
 * Builds a new AlphaAnimation for its element each time ElementView meets an AlphaAnimation child
 * tag, under which name it is registered.
 */
package unnamed;

import java.util.function.Function;

public class AlphaAnimationFactory implements Function<Object, Object> {
    public final ElementView element;

    public AlphaAnimationFactory(ElementView element) {
        this.element = element;
    }

    @Override
    public Object apply(Object obj) {
        String msg = (String) obj;
        // Input must be a String but is not read; each call returns a new AlphaAnimation.
        return new AlphaAnimation(this.element);
    }
}
