/*
 * Decides whether sounds may play. isEnabled returns false when there is no AudioManager, when the
 * ringer mode is 0 (silent), or when the system setting lockscreen_sounds_enabled is not 1. init
 * keeps the first context and its sound-id map, but replaces the AudioManager on every call.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.HashMap;

/**
 * 音频策略
 */
public class SoundPolicy extends SoundPlayer {

    public AudioManager audioManager;
    public ContentResolver contentResolver;

    @Override
    public void init(Context ctx) {

        if (context == null) {
            context = ctx;
            this.soundIds = new HashMap<String, Integer>();
        }
        // "audio" is the audio service name, the value of Context.AUDIO_SERVICE.
        this.audioManager = ((AudioManager) ctx.getSystemService("audio"));
        if (context != null) {
            contentResolver = context.getContentResolver();
        }
    }

    @Override
    public boolean isEnabled() {
        boolean flag = true;
        int backLockSetting = 1;
        try {
            // Any failure, including a missing setting that yields a null string, leaves the value
            // at 1, so sound counts as on.
            backLockSetting = Integer.valueOf(Settings.System.getString(contentResolver, "lockscreen_sounds_enabled"), 10);
        } catch (Throwable ex) {
            // 读取失败时按已开启处理
        }

        if ((this.audioManager == null) || (this.audioManager.getRingerMode() == 0)) {
            flag = false;
        } else if (backLockSetting != 1) {
            flag = false;
        }
        return flag;
    }
}
