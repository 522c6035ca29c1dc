/*
 * Sets a StringExpression to fixed text by writing its type and result fields directly; the
 * returned empty string is not the literal.
 */
package unnamed;

import java.util.function.Function;

/**
 * Parse step for text starting with "'": the quotes are stripped, as addArgument does, and the
 * rest is kept as a literal (type 1, which has no evaluator).
 */
public class QuoteFunction implements Function {
    public final StringExpression owner;

    public QuoteFunction(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        String str = (String) o;
        owner.type = 1;
        // For "'abc'" this keeps "abc"; a one-character input makes substring(1, 0) throw.
        owner.result = str.substring(1, str.length() - 1);
        return "";
    }
}
