package unnamed;

import android.os.Message;
import java.util.function.Function;

public class MessageRefresher implements Function {
	public final MessageDispatcher dispatcher;

	public MessageRefresher(final MessageDispatcher widget) {
		this.dispatcher = widget;
	}

	/**
	 * The message content is ignored. Any message triggers a refresh and reports true.
	 */
	@Override
	public Object apply(final Object event) {
		final Message message = (Message) event;
		this.dispatcher.refreshSurface();
		return Boolean.valueOf(true);
	}
}
