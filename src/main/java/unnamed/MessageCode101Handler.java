package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 101: whether the theme enables notifications (variable "notification").
 */
public class MessageCode101Handler implements Function {
    public final LockscreenMessageHandler owner;

    public MessageCode101Handler(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        return owner.isNotificationEnabled();
    }
}
