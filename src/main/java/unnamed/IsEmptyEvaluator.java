/*
 * Evaluator adapter for a StringExpression: the argument is ignored and isEmptyText runs on the
 * model, so anything it records must be read from the model afterwards.
 */
package unnamed;

import java.util.function.Function;

/**
 * Function wrapper around model.isEmptyText. Its result is not passed on, and an empty string is
 * always returned.
 */
public class IsEmptyEvaluator implements Function {

    // The model field is used to store the StringExpression object
    public final StringExpression model;

    // The constructor is used to initialize the model field
    public IsEmptyEvaluator(StringExpression model) {
        this.model = model;
    }

    // The apply method is used to check if the model is empty text
    @Override
    public Object apply(Object object) {
        // Check if the model is empty text
        model.isEmptyText();
        
        // Return an empty string
        return "";
    }
}
