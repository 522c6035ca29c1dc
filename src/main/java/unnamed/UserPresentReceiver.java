/*
 * On the user-present broadcast, tells the engine manager the device is unlocked and then may
 * launch up to two activities described by the broadcast's extras. A "url" extra is opened as a
 * VIEW intent from the app context. An "intent" extra is parsed as an intent URI and started from
 * the host context. Each read and each launch catches and logs its own failures, so a bad url does
 * not stop the second launch.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * The wrapper class for the broadcast receiver.
 */
public class UserPresentReceiver extends BroadcastReceiverBase {
	public final LockscreenEngineManager engineManager;

	public UserPresentReceiver(LockscreenEngineManager engineManager) {
		this.engineManager = engineManager;
	}

	@Override
	public void handleReceive(Context context, Intent intent) {
		// Null intents and any other action are ignored entirely, and onUnlock runs before either
		// launch is attempted.
		if (intent != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			engineManager.onUnlock();
			String url = null;
			try {
				url = intent.getStringExtra("url");
			} catch (Exception e) {
				Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
			}
			// Empty strings are treated like a missing extra.
			if (url != null && url.length() > 0) {
				try {
					Intent unlockIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Android requires NEW_TASK when an activity is started from outside an
					// Activity context.
					unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					LockscreenEngineManager.getAppContext(engineManager).startActivity(unlockIntent);
				} catch (Throwable e) {
					Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
				}
			}
			String uriStr = null;
			try {
				uriStr = intent.getStringExtra("intent");
			} catch (Exception e) {
				Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
			}
			if (uriStr != null && uriStr.length() > 0) {
				try {
					Intent unlockIntent = Intent.parseUri(uriStr, 0);
					// With the component and selector cleared and the BROWSABLE category added,
					// only activities that declare the browsable category can resolve the intent,
					// whatever the URI itself named.
					unlockIntent.addCategory("android.intent.category.BROWSABLE");
					unlockIntent.setComponent(null);
					unlockIntent.setSelector(null);
					LockscreenEngineManager.getHostContext(engineManager).startActivity(unlockIntent);
				} catch (Throwable e) {
					Log.e("HWRender", Logger.getInstance().buildMessage("EngineManager", e.getMessage()));
				}
			}
		}
	}
}
