/*
 * Callback contract for code that reacts to a delivered Android Intent.
 */
package unnamed;

import android.content.Intent;

public interface IntentHandler {

	void handleIntent(Intent intent);
}
