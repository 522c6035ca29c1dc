/*
 * Function adapter that hands each Message to its dispatcher's handleEventMessage and reports
 * Boolean true whatever the handler did.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

public class EventMessageFunction implements Function {
	public final LockscreenMessageHandler dispatcher;

	public EventMessageFunction(LockscreenMessageHandler lockscreenMessageHandler) {
		dispatcher = lockscreenMessageHandler;
	}

	@Override
	public Object apply(Object message) {
		// The argument must be a Message. The result is always true.
		dispatcher.handleEventMessage((Message) message);
		return true;
	}
}
