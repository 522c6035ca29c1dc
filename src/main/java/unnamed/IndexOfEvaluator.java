/*
 * Adapter whose argument is ignored. The real output is written into the owning StringExpression,
 * and the returned empty string carries no value.
 */
package unnamed;

import java.util.function.Function;

/**
 * Evaluator of type 7 (strIndexOf): runs indexOfText, which sets the owner's result.
 */
public class IndexOfEvaluator implements Function {
    public final StringExpression owner;

    public IndexOfEvaluator(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        owner.indexOfText();
        return "";
    }
}
