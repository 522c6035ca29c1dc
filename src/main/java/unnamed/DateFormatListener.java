package unnamed;

/**
 * Child listener of a StringExpression: any new result of a nested operand or argument
 * re-evaluates the owner.
 */
public class DateFormatListener implements StringExpression.ResultListener {
    public final StringExpression owner;

    public DateFormatListener(StringExpression owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String result) {
        owner.evaluate();
    }
}
