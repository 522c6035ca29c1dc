/*
 * For each message, whatever its content, reads the vibrate_time variable as a float, truncates it
 * to a long ("250.7" gives 250) and asks the engine host to vibrate.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class VibrateHandler extends Handler{
	public final EngineManager owner;

	public VibrateHandler(EngineManager manager,Looper looper) {
		super(looper);
		owner = manager;
	} 

	@Override
	public void handleMessage(Message msg){
		ViewEngine viewEngine = owner.engine.viewEngine;
		ActivityRef host = viewEngine.engineHost;
		long duration = Float.valueOf(viewEngine.variables.getValue("vibrate_time")).longValue();
		((EngineManager)host).vibrate(duration);
	}
	
	
}
