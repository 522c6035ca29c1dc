/*
 * Parse step of a StringExpression for the plus call: it splits the text into a name and an
 * argument list and, if the name matches, sets the expression's type and parses two arguments.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class PlusFunction implements Function {
    public final StringExpression owner;

    public PlusFunction(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        // Expects "plus(args)": the name comes before the first '(' and the last character is
        // dropped as ')'.
        String str = (String) o;
        // With no '(' the index is -1, and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int index = str.indexOf('(');
        String name = str.substring(0, index);
        // For "plus(a,b)" the index is 4, the name is "plus", and "a,b" goes to splitArguments.
        ArrayList<String> args = ExpressionEvaluator.splitArguments(str.substring(index + 1, str.length() - 1));
        // Any other name leaves owner untouched, and the empty string is returned either way.
        if (name.equals("plus")) {
            owner.type = 14;
            owner.parseArguments(2, args);
        }
        return "";
    }
}
