package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class StrIndexOfFunction implements Function {
    public final StringExpression parser;

    public StrIndexOfFunction(StringExpression stringEvaluator) {
        this.parser = stringEvaluator;
    }

    @Override
    public Object apply(Object o) {
        // Expects "strIndexOf(a,b)". Any other name leaves parser untouched. Always returns an
        // empty string.
        String str = (String) o;
        int index = str.indexOf('(');
        String name = str.substring(0, index);
        String innerStr = str.substring(index + 1, str.length() - 1);
        ArrayList<String> args = ExpressionEvaluator.splitArguments(innerStr);
        if (name.equals("strIndexOf")) {
            parser.type = 7;
            parser.parseArguments(2, args);
        }
        return "";
    }
}
