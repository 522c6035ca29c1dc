/*
 * Wraps formatColor as a Function; the argument is ignored and an empty string is always returned,
 * because the owner holds the result.
 */
package unnamed;

import java.util.function.Function;

/**
 * Evaluator of type 5 (argb): runs formatColor, which sets the owner's result.
 */
public class ColorFormatEvaluator implements Function {
    public final StringExpression owner;

    public ColorFormatEvaluator(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        owner.formatColor();
        return "";
    }
}
