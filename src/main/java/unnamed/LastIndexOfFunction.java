/*
 * Takes call text of the form name(args) and, only when the name is strLastIndexOf, sets the
 * expression's type to 8 and passes it the split arguments with an expected count of 2. It returns
 * an empty string in every case.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class LastIndexOfFunction implements Function {
    public final StringExpression expr;

    @Override
    public Object apply(Object arg) {
        String str = (String) arg;
        int paren = str.indexOf('(');
        String name = str.substring(0, paren);
        // Expects the text to end with ')', which is dropped along with the opening parenthesis.
        ArrayList<String> args = ExpressionEvaluator.splitArguments(str.substring(paren + 1, str.length() - 1));
        if ("strLastIndexOf".equals(name)) {
            expr.type = 8;
            expr.parseArguments(2, args);
        }
        return "";
    }

    public LastIndexOfFunction(StringExpression expr) {
        this.expr = expr;
    }
}
