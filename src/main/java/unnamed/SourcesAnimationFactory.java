/*
 * Ignores the String it is given and builds a SourcesAnimation for the fixed view; a non-String
 * argument still throws ClassCastException.
 */
package unnamed;

import java.util.function.Function;

public class SourcesAnimationFactory implements Function {

    public final ElementView view;

    @Override
    public Object apply(Object input) {
        String viewName = (String) input;
        // Every call returns a new wrapper around the same view.
        return new SourcesAnimation(view);
    }

    public SourcesAnimationFactory(ElementView view) {
        this.view = view;
    }
}
