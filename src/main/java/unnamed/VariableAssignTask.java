/*
 * Carries out a VariableCommand's assignment, either at once or after a delay. It builds the
 * target name, adding an [index] suffix for number and string types. It then evaluates either the
 * string or the numeric expression and stores the result as text through the command's context.
 */
package unnamed;

public class VariableAssignTask implements Runnable {
	public final VariableCommand owner;

	public VariableAssignTask(VariableCommand parseVariableCommand) {
		owner = parseVariableCommand;
	}

	@Override
	public void run() {
		// Re-evaluates the index first so the suffix uses its current value.
		owner.indexExpr.onChanged(null, null);
		String name = owner.name;
		// For example, name "a" with index 2.7 becomes "a[2]". A negative index adds no suffix.
		if (owner.type != null && (owner.type.contains("number") || owner.type.contains("string"))) {
			float index = owner.indexExpr.value;
			if (index >= 0) {
				name += "[" + Util.newBuilder("").append(String.valueOf((int) index)).toString() + "]";
			}
		}
		String res;
		// Only exactly "string" takes the string path.
		if (owner.type != null && "string".equals(owner.type)) {
			owner.stringExpr.evaluate();
			res = owner.stringExpr.getValue();
		} else {
			owner.numericExpr.onChanged(null, null);
			// A numeric result is stored as float text, so 3 becomes "3.0".
			res = owner.numericExpr.value + "";
		}
		owner.context.setVariable(name, res);
	}
}
