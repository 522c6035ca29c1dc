/*
 * Ignores the result string it is given and asks its owner to evaluate again, so a change in any
 * nested part travels up the expression tree.
 */
package unnamed;

/**
 * Child listener of a StringExpression: any new result of a nested operand or argument
 * re-evaluates the owner.
 */
public class ChildResultListener implements StringExpression.ResultListener {
    public final StringExpression owner;

    public ChildResultListener(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String result) {
        owner.evaluate();
    }
}
