/*
 * Hands a Message to LockscreenMessageHandler.handleCustomMessage and returns its result, so the
 * router decides what the message does.
 */
package unnamed;

import android.os.Message;
import java.util.function.Function;

public class SetVariableFunction implements Function {

    public final LockscreenMessageHandler messageRouter;

    /**
     * Input must be a Message. The router's result is returned unchanged.
     */
    @Override
    public Object apply(Object o) {
        Message message = (Message) o;
        return messageRouter.handleCustomMessage(message);
    }

    public SetVariableFunction(LockscreenMessageHandler messageRouter) {
        this.messageRouter = messageRouter;
    }
}
