/*
 * Parses a call-style expression such as strContains(a, b). It takes the name before the first
 * parenthesis and splits the text between it and the final character into arguments. Only
 * strContains sets up the host, with type 12 and two arguments; the result is always an empty
 * string.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class StrContainsHandler implements Function {
    public final StringExpression host;

    public StrContainsHandler(StringExpression stringExpression) {
        this.host = stringExpression;
    }

    @Override
    public Object apply(Object value) {
        String expression = (String) value;
        int openParen = expression.indexOf('(');
        String name = expression.substring(0, openParen);
        ArrayList<String> args = ExpressionEvaluator.splitArguments(expression.substring(openParen + 1, expression.length() - 1));
        if (name.equals("strContains")) {
            // operator code for strContains
            this.host.type = 12;
            this.host.parseArguments(2, args);
        }
        return "";
    }
}
