/*
 * Casts its argument to Message, so a non-Message throws ClassCastException. Any Message,
 * including null, yields null.
 */
package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 103: registered but without an action; returns null like an unknown code.
 */
public class MessageCode103Handler implements Function {
    public final LockscreenMessageHandler owner;

    public MessageCode103Handler(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        return null;
    }
}
