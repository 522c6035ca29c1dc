/*
 * Splits call text at its first '(' into a name and the argument text up to the last character. A
 * "substr" call sets owner.type to 6, gives the owner a new empty argument list, and has it parse
 * three arguments from the split text. Text without '(' makes substring throw.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class SubstrFunction implements Function {
    public final StringExpression owner;

    public SubstrFunction(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        String str = (String) o;
        int index = str.indexOf('(');
        String name = str.substring(0, index);
        String innerStr = str.substring(index + 1, str.length() - 1);
        ArrayList<String> args = ExpressionEvaluator.splitArguments(innerStr);
        if (name.equals("substr")) {
            owner.type = 6;
            owner.arguments = new ArrayList<>();
            owner.parseArguments(3, args);
        }
        // Always returns an empty string; the parsed result is stored in owner.
        return "";
    }
}
