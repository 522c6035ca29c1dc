/*
 * Main-looper Handler that, on message 0, renders the recorder's view into a Bitmap at the view's
 * own width and height. It then queues the bitmap on the recorder's bitmapQueue inside a new
 * Message.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that captures view frames for recording.
 */
public class FrameCaptureHandler extends Handler {
	public final GifRecorder owner;

	public FrameCaptureHandler(GifRecorder task, Looper looper) {
		super(looper);
		owner = task;
	}
    
    /**
     * Command list for the recording.
     */
	@Override
	public void handleMessage(Message msg) {
		int cmd = msg.what;
		if (cmd == 0) {//Capture views.
			GifRecorder.flagValue(owner, true);
			// ViewEngine.loaded is true only for the duration of the capture call and is cleared
			// right after it.
			ViewEngine.loaded = true;
			Bitmap result = ViewCaptureUtil.captureView(GifRecorder.getView(owner), GifRecorder.getViewWidth(owner), GifRecorder.getViewHeight(owner));
			ViewEngine.loaded = false;
			GifRecorder.flagValue(owner, false);
			Message msgNew = new Message();
			msgNew.obj = result;
			// The frame index is read when the message is handled, not when it was sent.
			msgNew.arg1 = GifRecorder.getFrameIndex(owner);
			msgNew.arg2 = owner.maxFrames;
			owner.bitmapQueue.offer(msgNew);
		}
	}
}
