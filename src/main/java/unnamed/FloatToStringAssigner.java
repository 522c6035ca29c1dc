/*
 * Writes the owner expression's value, cast to int, into the owner's result as text, so 3.7 gives
 * "3"; then returns an empty string.
 */
package unnamed;

import java.util.function.Function;

public class FloatToStringAssigner implements Function {
	public final StringExpression owner;

	@Override
	public Object apply(Object arg) {
		  owner.result = new StringBuilder().append( (int) owner.expression.value ).toString();
		return "";
	}

	public FloatToStringAssigner(StringExpression owner) {
		this.owner = owner;
	}
}
