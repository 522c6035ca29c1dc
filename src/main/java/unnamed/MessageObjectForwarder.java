/*
 * Unwraps a Message's obj payload, passes it to the handler's onObjectReceived and always answers
 * true.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

public class MessageObjectForwarder implements Function {
	public final LockscreenMessageHandler dispatcher;

	public MessageObjectForwarder(final LockscreenMessageHandler messageDispatcher) {
		this.dispatcher = messageDispatcher;
	}

	@Override
	public Object apply(final Object event) {
		// Input that is not a Message throws ClassCastException.
		final Message message = (Message) event;
		this.dispatcher.onObjectReceived(message.obj);
		return Boolean.valueOf(true);
	}
}
