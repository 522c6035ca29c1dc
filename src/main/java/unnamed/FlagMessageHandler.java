package unnamed;

import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

public class FlagMessageHandler implements Function {
	public final LockscreenMessageHandler owner;

	@Override
	public Object apply(Object msg) {

        // obj must be a non-null Boolean, or the cast or unboxing throws.
        boolean enabled = (Boolean) ((Message) msg).obj;
        EngineView view = owner.engine.view;
        // With no view or flag nothing changes, but the message still counts as handled.
        if (view != null) {
            AtomicBoolean flag = ((DefaultEngineView) view).flagHolder.flag;
            if (flag != null) {
                flag.set(enabled);
            }
        }

        return true;
	}

	public FlagMessageHandler(LockscreenMessageHandler owner) {
		this.owner = owner;
	}
}
