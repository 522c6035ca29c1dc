package unnamed;

import java.util.function.Function;

public class ViewFactory2 implements Function {

    public final ElementView view;

    @Override
    public Object apply(Object input) {
        String viewName = (String) input;
        // Every call returns a new wrapper around the same view.
        return new SourcesAnimation(view);
    }

    public ViewFactory2(ElementView view) {
        this.view = view;
    }
}
