package unnamed;

import android.os.Message;
import java.util.function.Function;

public class MessageDispatcher implements Function {
	public final LockscreenMessageHandler dispatcher;

	public MessageDispatcher(LockscreenMessageHandler lockscreenMessageHandler) {
		dispatcher = lockscreenMessageHandler;
	}

	@Override
	public Object apply(Object message) {
		// The argument must be a Message. The result is always true.
		dispatcher.handleWallpaperMessage((Message) message);
		return true;
	}
}
