/*
 * Casts the argument to Message, ignores its fields and returns the owner's isNotificationEnabled
 * result.
 */
package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 101: whether the theme enables notifications (variable "notification").
 */
public class NotificationEnabledFunction implements Function {
    public final LockscreenMessageHandler owner;

    public NotificationEnabledFunction(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        return owner.isNotificationEnabled();
    }
}
