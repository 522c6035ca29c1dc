/*
 * Turns a Message into loadView's arguments by testing the sign of arg1 and arg2.
 */
package unnamed;

import android.os.Message;

import java.util.function.Function;

/**
 * Message 6: loads the theme view; arg1 > 0 shows it, arg2 > 0 also plays it, obj is the Boolean sync flag. Returns the UnlockView.ViewHolder.
 */
public class LoadViewFunction implements Function {
    public final LockscreenMessageHandler owner;

    public LoadViewFunction(LockscreenMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object o) {
        Message m = (Message) o;
        // The third argument is always true on this path, and obj is forwarded uncast; for example
        // arg1 = 1 and arg2 = 0 give true, false.
        return owner.loadView(m.arg1 > 0, m.arg2 > 0, true, m.obj);
    }
}
