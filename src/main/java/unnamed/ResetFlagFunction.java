package unnamed;

import java.util.function.Function;

/**
 * Clears the handler's forwardingEnabled and always returns true.
 */
public class ResetFlagFunction implements Function {

	public final LockscreenMessageHandler controller;

	public ResetFlagFunction(LockscreenMessageHandler controller) {
		this.controller = controller;
	}

	@Override
	public Object apply(Object input) {
		controller.forwardingEnabled = false;
		return true;
	}
}
