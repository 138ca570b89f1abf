/*
 * Loads one click sound into a SoundPool when constructed and plays it on request until release
 * frees the pool.
 */
package cn.valririo.www.util;

import android.media.AudioManager;
import android.media.SoundPool;

import cn.valririo.www.app.ManagerApp;

import app.display.AppLogger;
import cn.valririo.www.android_phone_pos.valririo.R;

public class SoundPoolUtil {
    private int soundId = -1;
    private SoundPool soundPool;

    public SoundPoolUtil() {
        // 初始化SoundPool
        soundPool = new SoundPool(4, AudioManager.STREAM_NOTIFICATION, 0);
        // 加载点击音效
        soundId = soundPool.load(ManagerApp.getInstance(), R.raw.sound_click, 0);
    }

    public void playClickSound() {
        AppLogger.logValue("jdoe soundPoolUtil clickSound =", soundId);
        if (soundId != -1) {
            // 播放声音，参数：左声道音量，右声道音量，优先级，循环次数（0表示不循环），播放速率
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    public void release() {
        AppLogger.logMessage("jdoe soundPoolUtil release");
        if (soundPool != null) {
            if (soundId != -1) {
                soundPool.stop(soundId);
            }
            // 释放资源
            soundPool.release();
            // The field is set to null so that a second release does nothing; playClickSound must
            // not be called after release.
            soundPool = null;
        }
    }
}
