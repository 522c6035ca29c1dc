/*
 * Splits call text into the name before the first '(' and the argument text between that '(' and
 * the last character, then breaks the arguments apart with ExpressionEvaluator.splitArguments. A
 * "strIndexOf" call sets owner.type to 7 and has the owner parse two arguments. Text without '('
 * makes substring throw.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class StrIndexOfFunction implements Function {
    public final StringExpression owner;

    public StrIndexOfFunction(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        // Expects "strIndexOf(a,b)". Any other name leaves owner untouched. Always returns an
        // empty string.
        String str = (String) o;
        int index = str.indexOf('(');
        String name = str.substring(0, index);
        // Assumes the closing ')' is the last character, so "strIndexOf(a,b)" gives "a,b".
        String innerStr = str.substring(index + 1, str.length() - 1);
        ArrayList<String> args = ExpressionEvaluator.splitArguments(innerStr);
        if (name.equals("strIndexOf")) {
            owner.type = 7;
            owner.parseArguments(2, args);
        }
        return "";
    }
}
