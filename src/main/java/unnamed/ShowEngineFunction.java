/*
 * Adapts LockscreenMessageHandler.showEngine to a Function that takes a handler message.
 */
package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 14: shows the engine view; arg1 > 0 also plays it.
 */
public class ShowEngineFunction implements Function {
    public final LockscreenMessageHandler owner;

    public ShowEngineFunction(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        // arg1 of 0 or less shows the view without playing; for example, arg1 1 passes true.
        return owner.showEngine(m.arg1 > 0);
    }
}
