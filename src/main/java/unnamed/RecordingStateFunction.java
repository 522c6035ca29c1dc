package unnamed;

import android.os.Message;
import java.util.function.Function;

public class RecordingStateFunction implements Function {
    /**
     * Returns the engine's recording state, or false when there is no engine.
     */

    public final LockscreenMessageHandler owner;
    @Override
    public Object apply(Object obj){
        // The argument must be a Message; any other type throws ClassCastException.
        Message msg = (Message)obj;
        EngineManager engine = owner.engine;
        return engine != null ? engine.recording : false;
    }

    public RecordingStateFunction(LockscreenMessageHandler owner){
        this.owner = owner;
    }
}
