/*
 * Resolves a string if-else chain for its owner. Each branch value is either a literal String or a
 * nested StringExpression that is evaluated on demand. The chosen text is written to owner.result
 * rather than returned.
 */
package unnamed;

import java.util.function.Function;

/**
 * arguments holds one entry per condition, plus a default at index conditionCount. The first
 * nonzero condition picks its argument; otherwise the default is used.
 */
public class IfElseResultAssigner implements Function {
	public final StringExpression owner;

	@Override
	public Object apply(Object arg) {
		int conditionCount = owner.conditions.size();
		
		// The default is evaluated first and overwritten if a condition matches.
		Object argument = owner.arguments.get( conditionCount );
		owner.result =  (argument instanceof String ) ? (String) argument : ((StringExpression) argument).getValue();
		for ( int i = 0; i < conditionCount; ++i )
		{
			// Only exactly 0.0 counts as false, so negative values and NaN select their branch.
			if ( owner.conditions.get(i).value != 0.0f )
			{
				argument = owner.arguments.get( i );
				owner.result = (argument instanceof String ) ? (String) argument : ((StringExpression) argument).getValue();
			    break;
			}
		}
		return "";
	}

	public IfElseResultAssigner(StringExpression owner) {
		this.owner = owner;
	}
}
