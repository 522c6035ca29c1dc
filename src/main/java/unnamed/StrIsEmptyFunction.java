/*
 * Splits call text at the first '(' into a name and the text inside the outer parentheses. For the
 * name strIsEmpty only, it sets the target's type to 11, clears its arguments and parses one
 * argument. It always returns an empty string.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class StrIsEmptyFunction implements Function {
    public final StringExpression target;

    public StrIsEmptyFunction(StringExpression target) {
        this.target = target;
    }

    @Override
    public Object apply(Object expression) {
        String exp = (String) expression;

        int firstQuoIndex = exp.indexOf('(');
        String funNameStr = exp.substring(0, firstQuoIndex);
        String funStrContent = exp.substring(firstQuoIndex + 1, exp.length() - 1);
        ArrayList<String> parts = ExpressionEvaluator.splitArguments(funStrContent);
        if (funNameStr.equals("strIsEmpty")) {
            target.type = 11;
            target.arguments = new ArrayList<>();
            target.parseArguments(1, parts);
        }
        return "";
    }

}
