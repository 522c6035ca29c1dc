/*
 * An evaluator step bound to one StringExpression; the argument is ignored, and all the work
 * happens inside owner through replaceAllText.
 */
package unnamed;

import java.util.function.Function;

/**
 * Re-runs replaceAllText and returns an empty string, never null.
 */
public class ReplaceAllEvaluator implements Function {
    public final StringExpression owner;

    @Override
    public Object apply(Object o) {
        owner.replaceAllText();
        return "";
    }

    public ReplaceAllEvaluator(StringExpression owner) {
        this.owner = owner;
    }
}
