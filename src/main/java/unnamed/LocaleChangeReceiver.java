/*
 * Reloads the view engine's strings when the system locale changes, so the displayed text follows
 * the new language.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class LocaleChangeReceiver extends BroadcastReceiverBase {
	public final LockscreenMessageHandler manager;

	@Override
	public void handleReceive(Context context, Intent intent) {
		// Each link from the handler down to the inner engine is checked first, because
		// loadStrings reads viewPath, context and variables from that engine; any other action is
		// ignored.
		if ( intent != null && this.manager.engine != null && this.manager.engine.engine != null && "android.intent.action.LOCALE_CHANGED".equals( intent.getAction() ) )
        {
            Logger.getInstance().print( "BaseMsgHandler", "Receive Intent.ACTION_LOCALE_CHANGED" );
            final EngineManager engine = this.manager.engine;
            if ( engine != null )
            {
                 final ViewEngine viewEngine = engine.engine.viewEngine;
                 ViewEngine.loadStrings(viewEngine, viewEngine.viewPath, viewEngine.context, viewEngine.variables );
		}
		}
	}

	public LocaleChangeReceiver(LockscreenMessageHandler manager) {
		 this.manager = manager;
	}
}
