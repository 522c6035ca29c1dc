/*
 * Creates size animations for one view on demand through the Function interface.
 */
package unnamed;

import java.util.function.Function;

public class SizeAnimationFactory implements Function {
    public final ElementView view;

    public SizeAnimationFactory(ElementView elementView) {
        this.view = elementView;
    }

    @Override
    public Object apply(Object o) {
        // The argument is not used; each call returns a new SizeAnimation for the view.
        String str = (String) o;
        return new SizeAnimation(this.view);
    }
}
