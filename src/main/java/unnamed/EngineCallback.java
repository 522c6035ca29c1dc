/*
 * Implemented by whoever should act on the intent the engine produces at unlock.
 */
package unnamed;

import android.content.Intent;

/**
 * Receives the resolved intent when the engine unlocks.
 */
public interface EngineCallback {
    void onUnlockIntent(Intent intent);
}
