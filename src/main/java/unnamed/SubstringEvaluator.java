/*
 * The empty string it returns carries no result; substringText leaves the substring on the owner.
 */
package unnamed;

import java.util.function.Function;

/**
 * Evaluator of type 6 (substr): runs substringText, which sets the owner's result.
 */
public class SubstringEvaluator implements Function {
    public final StringExpression owner;

    public SubstringEvaluator(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        owner.substringText();
        return "";
    }
}
