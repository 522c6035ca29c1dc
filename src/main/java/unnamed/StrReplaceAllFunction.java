/*
 * Splits call text like StrIsEmptyFunction does. For strReplaceAll only, it sets the target's type
 * to 9 and parses three arguments, leaving target.arguments as it was beforehand. It always
 * returns an empty string.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class StrReplaceAllFunction implements Function {
    public final StringExpression target;

    public StrReplaceAllFunction(StringExpression target) {
        this.target = target;
    }

    @Override
    public Object apply(Object expression) {
        String exp = (String) expression;

        int firstQuoIndex = exp.indexOf('(');
        String funNameStr = exp.substring(0, firstQuoIndex);
        String funStrContent = exp.substring(firstQuoIndex + 1, exp.length() - 1);
        ArrayList<String> args = ExpressionEvaluator.splitArguments(funStrContent);
        if (funNameStr.equals("strReplaceAll")) {
            target.type = 9;
            target.parseArguments(3, args);
        }
        return "";
    }

}
