/*
 * Runnable that launches the Intent held by a SliderPoint through the engine's host, cast to
 * EngineManager; failures while reading the fields or starting the intent are logged under the
 * HWRender tag and swallowed.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

public class RenderTask implements Runnable {
    public final SliderPoint parserHandler;

    public RenderTask(SliderPoint parserHandler) {
        this.parserHandler = parserHandler;
    }

    @Override
    public void run() {
        Object activityRef;
        Intent intent;
        try {
            activityRef = this.parserHandler.engine.engineHost;
            intent = this.parserHandler.intent;
        } catch (Exception e) {
            Log.e("HWRender", Logger.getInstance().buildMessage("UnlockPoint", "Exception:" + e.getMessage()));
            return;
        }
        // This cast sits outside both try blocks, so a host that is not an EngineManager makes run
        // throw.
        EngineManager engineManager = (EngineManager) activityRef;
        try {
            engineManager.startIntent(intent);
        } catch (Exception e) {
            Log.e("HWRender", Logger.getInstance().buildMessage("UnlockPoint", "Exception:" + e.getMessage()));
        }
    }
}
