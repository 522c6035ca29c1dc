package unnamed;

import java.util.function.Function;

/**
 * Clears the dispatcher's enableForwardFlag and always returns true.
 */
public class ResetFlagFunction implements Function {

	public final MessageDispatcher controller;

	public ResetFlagFunction(MessageDispatcher controller) {
		this.controller = controller;
	}

	@Override
	public Object apply(Object input) {
		controller.enableForwardFlag = false;
		return true;
	}
}
