package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that captures view frames for recording.
 */
public class FrameCaptureHandler extends Handler {
	public final GifRecordTask2 owner;

	public FrameCaptureHandler(GifRecordTask2 task, Looper looper) {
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
			GifRecordTask2.flagValue(owner, true);
			ViewEngine.loaded = true;
			Bitmap result = FileCleaner.captureView(GifRecordTask2.getView(owner), GifRecordTask2.getViewWidth(owner), GifRecordTask2.getViewHeight(owner));
			ViewEngine.loaded = false;
			GifRecordTask2.flagValue(owner, false);
			Message msgNew = new Message();
			msgNew.obj = result;
			msgNew.arg1 = GifRecordTask2.getFrameIndex(owner);
			msgNew.arg2 = owner.maxFrames;
			owner.bitmapQueue.offer(msgNew);
		}
	}
}
