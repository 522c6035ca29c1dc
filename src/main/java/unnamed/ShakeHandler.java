/*
 * Handler on the given looper. Each message drops at a random point within the emitter's width and
 * height, with a size below 160 times its density, then posts itself again after a random delay
 * under 6000 ms, so the loop keeps running until its messages are removed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ShakeHandler extends Handler {
    public final WaterImage emitter;

    public ShakeHandler(WaterImage emitter, Looper looper) {
        super(looper);
        this.emitter = emitter;
    }

    @Override
    public void handleMessage(Message message) {
        float touchX = WaterImage.getRandom(emitter).nextFloat() * this.emitter.width.value;
        float touchY = WaterImage.getRandom(emitter).nextFloat() * this.emitter.height.value;
        int size = (int) (WaterImage.getDensity(emitter) * 160.0f * WaterImage.getRandom(emitter).nextFloat());
        WaterImage.dropAt(this.emitter, touchX, touchY, size);
        sendEmptyMessageDelayed(0, (long)(6000 * WaterImage.getRandom(emitter).nextFloat()));
    }
}
