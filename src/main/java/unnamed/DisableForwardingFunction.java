/*
 * A Function that switches off the handler's forwarding flag; it takes no state of its own, and
 * its input is not read.
 */
package unnamed;

import java.util.function.Function;

/**
 * Clears the handler's forwardingEnabled and always returns true.
 */
public class DisableForwardingFunction implements Function {

	public final LockscreenMessageHandler controller;

	public DisableForwardingFunction(LockscreenMessageHandler controller) {
		this.controller = controller;
	}

	@Override
	public Object apply(Object input) {
		controller.forwardingEnabled = false;
		return true;
	}
}
