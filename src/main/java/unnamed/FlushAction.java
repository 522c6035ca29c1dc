package unnamed;

import java.util.function.Function;

/**
 * Re-runs replaceAllText and returns an empty string, never null.
 */
public class FlushAction implements Function {
    public final StringExpression element;

    @Override
    public Object apply(Object o) {
        element.replaceAllText();
        return "";
    }

    public FlushAction(StringExpression element) {
        this.element = element;
    }
}
