/*
 * Adapts LockscreenMessageHandler.refreshEngine to a Function that takes a handler message.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

public class RefreshEngineFunction implements Function {
	public final LockscreenMessageHandler dispatcher;

	public RefreshEngineFunction(final LockscreenMessageHandler widget) {
		this.dispatcher = widget;
	}

	/**
	 * The message content is ignored. Any message triggers a refresh and reports true.
	 */
	@Override
	public Object apply(final Object event) {
		// An input that is not a Message throws ClassCastException here, before any refresh
		// happens.
		final Message message = (Message) event;
		this.dispatcher.refreshEngine();
		return Boolean.valueOf(true);
	}
}
