/*
 * Redraws the wrapped element on the given looper's thread whenever it gets a message, whatever
 * the message holds.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class InvalidateHandler extends Handler {
	public final SourceImageElement canvasView;

	public InvalidateHandler(SourceImageElement element, Looper mainLooper) {
		super(mainLooper);
		canvasView = element;
	}

	@Override
	public void handleMessage(Message msg) {
		canvasView.invalidate();
	}
}
