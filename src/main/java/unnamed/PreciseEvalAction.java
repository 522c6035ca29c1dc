/*
 * Parses text of the form name(arguments): the arguments are the text after the first '(' minus
 * its last character, split by ExpressionEvaluator, and the name is the text before the '('.
 * Returns an empty string in every case.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class PreciseEvalAction implements Function {

    public final StringExpression owner;

    @Override
    public Object apply(Object o) {
        final String value = (String)o;
        int index = value.indexOf('(');
        ArrayList<String> args = ExpressionEvaluator.splitArguments(
                value.substring(index + 1, value.length() - 1));
        String name = value.substring(0, index);
        // Only "preciseeval" sets type 10 and parses two arguments. Other names leave the owner
        // unchanged.
        if (name.equals("preciseeval")) {
            this.owner.type  = 10;
            this.owner.parseArguments(2, args);
        }
        return "";
    }

    public PreciseEvalAction(StringExpression owner) {
        this.owner = owner;
    }

}
