/*
 * Plays spoken announcements and one-shot asset sounds. speak creates one shared TextToSpeech
 * engine on first use; until the engine's start-up listener reports success, the text is held in
 * pending and spoken from the listener. tts, ttsReady and pending are shared state, changed only
 * under the class lock by both speak and the listener. play is independent: each call builds its
 * own MediaPlayer.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

import cn.valririo.www.app.ManagerApp;

/**
 * Spoken announcements (text to speech) and short sounds from the assets.
 */
public final class AudioUtil {

    private static final String TAG = "AudioUtil";
    private static TextToSpeech tts;
    private static boolean ttsReady;
    /**
     * Holds one text only: a newer request before the engine is ready replaces the older one, so
     * only the latest is spoken.
     */
    private static String pending;

    private AudioUtil() {
    }

    /**
     * Speaks text in the device language; the first call starts the speech engine and speaks once
     * it is ready. A null context means the app's.
     */
    public static synchronized void speak(Context context, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (tts == null) {
            Context c = context != null ? context.getApplicationContext() : ManagerApp.getInstance();
            pending = text;
            tts = new TextToSpeech(c, status -> {
                // The listener runs later, so it takes the same class lock as speak to keep
                // ttsReady and pending consistent.
                synchronized (AudioUtil.class) {
                    ttsReady = status == TextToSpeech.SUCCESS;
                    if (ttsReady) {
                        tts.setLanguage(Locale.getDefault());
                        if (pending != null) {
                            tts.speak(pending, TextToSpeech.QUEUE_FLUSH, null, "announce");
                            pending = null;
                        }
                    }
                }
            });
            return;
        }
        if (ttsReady) {
            // QUEUE_FLUSH cuts off any announcement still speaking.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "announce");
        } else {
            pending = text;
        }
    }

    /** Plays the asset file (e.g. "audio/show_pay_code.mp3") once. */
    public static void play(Context context, String assetPath) {
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(assetPath);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            // The player releases itself when playback ends; if prepare or start throws, the catch
            // only logs.
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.w(TAG, "play " + assetPath, e);
        }
    }
}
