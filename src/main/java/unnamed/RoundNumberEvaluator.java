/*
 * An evaluator step bound to one StringExpression. It keeps no state of its own, so one instance
 * can be applied any number of times, and each call rounds the model again.
 */
package unnamed;

import java.util.function.Function;

/**
 * Function wrapper that rounds the model's number in place. The argument is ignored and an empty
 * string is returned.
 */
public class RoundNumberEvaluator implements Function {

    // The expression to be evaluated
    public final StringExpression model;

    // Constructor to initialize the variable
    public RoundNumberEvaluator(StringExpression model) {
        this.model = model;
    }

    // Method to be invoked when the function object is called
    @Override
    public Object apply(Object object) {
        // Round the expression's number
        model.roundNumber();

        // Return an empty string
        return "";
    }
}
