package unnamed;

/**
 * Clears the dispatcher's enableForwardFlag and always returns true.
 */
public class ResetFlagFunction implements Pb {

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
