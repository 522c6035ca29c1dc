/*
 * Receives audio focus changes and takes no action on them.
 */
package unnamed;

import android.media.AudioManager;

public class AudioFocusListener  implements  AudioManager.OnAudioFocusChangeListener{

	@Override
	public void onAudioFocusChange(int focusChange) {
	}
}
