/*
 * Wraps a StringExpression's addNumbers as a Function; the argument is ignored and an empty string
 * is always returned, because the owner holds the result.
 */
package unnamed;

import java.util.function.Function;

/**
 * Evaluator of type 14 (plus): runs addNumbers, which sets the owner's result.
 */
public class AddNumbersEvaluator implements Function {
    public final StringExpression owner;

    public AddNumbersEvaluator(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        owner.addNumbers();
        return "";
    }
}
