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

	/**
	 * Any message vibrates for vibrate_time, read as a float and truncated, e.g. "250.7" gives
	 * 250.
	 */
	@Override
	public void handleMessage(Message msg){
		ViewEngine eg = owner.engine.viewEngine;
		ActivityRef ref = eg.engineHost;
		long ll = Float.valueOf(eg.variables.getValue("vibrate_time")).longValue();
		((EngineManager)ref).vibrate(ll);
	}
	
	
}
