package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class PreciseEvalAction implements Function {

    public final StringExpression element;

    @Override
    public Object apply(Object o) {
        final String value = (String)o;
        // Expects "name(args)". The last character is dropped as the closing bracket. For example,
        // "preciseeval(a,b)" gives "preciseeval" and "a,b". Input without '(' throws.
        int index = value.indexOf('(');
        ArrayList<String> arrayList = ExpressionEvaluator.splitArguments(
                value.substring(index + 1, value.length() - 1));
        String string = value.substring(0, index);
        // Only "preciseeval" sets type 10 and parses two arguments. Other names leave the element
        // unchanged.
        if (string.equals("preciseeval")) {
            this.element.type  = 10;
            this.element.parseArguments(2, arrayList);
        }
        return "";
    }

    public PreciseEvalAction(StringExpression element) {
        this.element = element;
    }

}
