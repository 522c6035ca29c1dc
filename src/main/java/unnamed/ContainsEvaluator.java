/*
 * Wraps containsText as a Function; the argument is ignored and an empty string is always
 * returned, because the owner holds the result.
 */
package unnamed;

import java.util.function.Function;

/**
 * Evaluator of type 12 (strContains): runs containsText, which sets the owner's result.
 */
public class ContainsEvaluator implements Function {
    public final StringExpression owner;

    public ContainsEvaluator(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        owner.containsText();
        return "";
    }
}
