// Stand-in for com.google.zxing.client.android.BeepManager (zxing's Android scanner code): gives a
// short audible click when a code is read.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public final class BeepManager {

    private final Activity activity;
    private boolean beepEnabled = true;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    public boolean isBeepEnabled() {
        return beepEnabled;
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (!beepEnabled) {
            return;
        }
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // Plays the system key click; zxing's BeepManager plays its own beep sound and can
            // also vibrate.
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    public synchronized void close() {
    }
}
