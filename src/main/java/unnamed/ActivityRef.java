/*
 * The three calls an engine makes on its host; any behaviour is left to the implementation.
 */
package unnamed;

import android.content.Intent;

/**
 * The engine's host (ViewEngine.engineHost): told when the manifest is parsed and on unlock, and
 * starts intents for commands.
 */
public interface ActivityRef {
    void onManifestParsed();

    void onUnlock();

    void startIntent(Intent intent);
}
