/*
 * Adapts LockscreenMessageHandler.onScreenSizeChanged to a Function that takes a handler message,
 * reading the two size values from arg1 and arg2.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

public class ScreenSizeFunction implements Function {
    public final LockscreenMessageHandler target;

    public ScreenSizeFunction(LockscreenMessageHandler target) {
        this.target = target;
    }

    @Override
    public Object apply(Object param) {
        // A non-Message input throws ClassCastException here.
        Message message = (Message) param;
        // Passes arg1 and arg2 on unchanged, and always returns true.
        this.target.onScreenSizeChanged(message.arg1, message.arg2);
        return true;
    }
}
