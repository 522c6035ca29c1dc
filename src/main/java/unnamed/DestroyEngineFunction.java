package unnamed;

import android.os.Message;
import java.util.function.Function;

/**
 * 消息回调：收到消息后调用 {@code destroyEngine}
 */
public class DestroyEngineFunction implements Function {
    /**
     * The handler whose engine is destroyed, fixed at construction.
     */
    public final LockscreenMessageHandler parser;

    /**
     * The argument must be a Message; its content is ignored and true is always returned.
     */
    @Override
    public Object apply(Object o) {
        // Any argument that is not a Message throws ClassCastException before the engine is
        // touched.
        Message message = (Message) o;
        parser.destroyEngine();
        return true;
    }

    public DestroyEngineFunction(LockscreenMessageHandler handler) {
        this.parser = handler;
    }
}
