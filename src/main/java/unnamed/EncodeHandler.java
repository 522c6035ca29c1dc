/*
 * Captures the view as a bitmap each time a message arrives on the given looper and hands that
 * bitmap to the encoder. The message's two integer arguments are passed unchanged to queueFrame.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class EncodeHandler extends Handler {
    public final VideoEncoder encoder;

    public EncodeHandler(VideoEncoder encoder, Looper looper) {
        super(looper);
        this.encoder = encoder;
    }

    @Override
    public void handleMessage(Message msg) {

        Logger.getInstance().info("VideoEncoder", "video  width====" + encoder.viewWidth + "   height===" + encoder.viewHeight);

        Logger.getInstance().info("VideoEncoder", "video  mScalewidth====" + encoder.videoWidth + "   mScaleHeight===" + encoder.videoHeight);

        // The static loaded flag is true only while the capture runs and is cleared before the
        // frame is queued.
        ViewEngine.loaded = true;
        Bitmap bitmap = ViewCaptureUtil.captureBitmap(encoder.view, encoder.viewWidth, encoder.viewHeight);
        ViewEngine.loaded = false;
        encoder.queueFrame(bitmap, msg.arg1, msg.arg2);
    }
}
