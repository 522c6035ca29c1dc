/*
 * Handles a call string shaped like name(args): the name is cut before the first '(' and the
 * arguments are taken from the text between it and the last character. For "argb" it resets the
 * shared expression to type 5 with four parsed arguments.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

public class ArgbParser implements Function {
    public final StringExpression state;

    public ArgbParser(StringExpression state) {
        this.state = state;
    }

    @Override
    public Object apply(Object obj) {
        String call = (String) obj;
        int indexOf = call.indexOf('(');
        String name = call.substring(0, indexOf);
        // For "argb(255,0,128,64)" the inner text is "255,0,128,64"; a string without '(' makes
        // substring throw.
        ArrayList<String> splitArguments = ExpressionEvaluator.splitArguments(call.substring(indexOf + 1, call.length() - 1));
        if (name.equals("argb")) {
            this.state.type = 5;
            this.state.arguments = new ArrayList<>();
            this.state.parseArguments(4, splitArguments);
        }
        return "";
    }
}
