/*
 * Function that splits a call string into a name and comma-separated arguments. For the name
 * formatDate, it sets the owning StringExpression's type to 13 and has the owner parse the
 * arguments.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class FormatDateFunction implements Function {
    public final StringExpression owner;

    public FormatDateFunction(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        // Expects "formatDate(args)": the name comes before the first '(' and the last character is
        // dropped as ')'.
        String str = (String) o;
        // Without a '(' this is -1, and the substring call below throws
        // StringIndexOutOfBoundsException.
        int index = str.indexOf('(');
        String name = str.substring(0, index);
        ArrayList<String> args = ExpressionEvaluator.splitArguments(str.substring(index + 1, str.length() - 1));
        if (name.equals("formatDate")) {
            owner.type = 13;
            owner.parseArguments(2, args);
        }
        // Returns an empty string for every name. Names other than formatDate leave the owner
        // unchanged.
        return "";
    }
}
