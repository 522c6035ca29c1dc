package unnamed;

import android.content.Intent;

/**
 * A command that starts an intent through the engine host (IntentCommandTask).
 */
public class IntentContext extends CommandData {
    public Intent intent;

    public IntentContext(ViewEngine engine) {
        super(engine);
        delayedRun = new IntentCommandTask(this);
    }
}
