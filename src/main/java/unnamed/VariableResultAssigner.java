/*
 * Its apply ignores the argument and fills the owner's result from the owner's host variables,
 * keyed by the owner's text.
 */
package unnamed;

import java.util.function.Function;

public class VariableResultAssigner implements Function {
	public final StringExpression owner;

	@Override
	public Object apply(Object arg) {
		
		   // Sets the result to the variable named by the owner's text. Returns an empty string.
		   owner.result = owner.host.variables.getValue( owner.text );
		
		return "";
	}

	public VariableResultAssigner(StringExpression owner) {
		this.owner = owner;
	}
}
