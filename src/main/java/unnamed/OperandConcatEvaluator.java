/*
 * The input is ignored. An empty operands list leaves result as the empty string. Values are
 * joined by string concatenation, so operands "ab" and "c" give "abc" and a null value becomes the
 * text null.
 */
package unnamed;

import java.util.function.Function;

/**
 * Rebuilds model.result from scratch on each call by joining operand values in order. The joined
 * text is not returned, so callers read model.result instead.
 */
public class OperandConcatEvaluator implements Function {

    // The expression to be evaluated
    public final StringExpression model;

    // Constructor to initialize the expression
    public OperandConcatEvaluator(StringExpression model) {
        this.model = model;
    }

    // Method to apply the expression to the input string
    @Override
    public Object apply(Object input) {
        // Initialize the result string
        model.result = "";

        // Loop through each operand in the expression
        for (StringExpression operand : model.operands) {
            // Append the value of each operand to the result string
            model.result += operand.getValue();
        }

        // Return an empty string
        return "";
    }
}
