/*
 * Wraps formatDate as a Function; the argument is ignored and an empty string is always returned,
 * because the owner holds the result.
 */
package unnamed;

import java.util.function.Function;

/**
 * Evaluator of type 13 (formatDate): runs formatDate, which sets the owner's result.
 */
public class DateFormatEvaluator implements Function {
    public final StringExpression owner;

    public DateFormatEvaluator(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        owner.formatDate();
        return "";
    }
}
