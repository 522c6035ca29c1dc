/*
 * Adapter that ignores its argument. The owning StringExpression computes and stores the value,
 * and the empty string returned is only a placeholder.
 */
package unnamed;

import java.util.function.Function;

/**
 * Evaluator of type 8 (strLastIndexOf): runs lastIndexOfText, which sets the owner's result.
 */
public class LastIndexOfEvaluator implements Function {
    public final StringExpression owner;

    public LastIndexOfEvaluator(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        owner.lastIndexOfText();
        return "";
    }
}
