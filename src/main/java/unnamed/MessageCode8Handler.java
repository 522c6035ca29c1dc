package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 8: obj is a wallpaper path to copy in, then the wallpaper is checked.
 */
public class MessageCode8Handler implements Function {
    public final LockscreenMessageHandler owner;

    public MessageCode8Handler(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        owner.handleStringMessage(m);
        return true;
    }
}
