/*
 * Function adapter that makes one LockscreenMessageHandler hide its engine whenever a Message is
 * applied.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

public class HideEngineFunction implements Function {

    /**
     * Fixed at construction, so every message hides the same handler's engine.
     */
    public final LockscreenMessageHandler target;

    public HideEngineFunction(LockscreenMessageHandler lockscreenMessageHandler) {
        target = lockscreenMessageHandler;
    }

    @Override
    public Object apply(Object input) {
        Message message = (Message) input;
        // Input must be a Message or the cast throws. Its contents are ignored, and the result is
        // always true.
        target.hideEngine();
        return true;
    }
}
