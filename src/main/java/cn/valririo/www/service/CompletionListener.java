package cn.valririo.www.service;

import android.media.MediaPlayer;

/** Plays the alert once more when another alert was asked for while it was playing. */
final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final ServiceWarning service;

    CompletionListener(ServiceWarning service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (service.soundPending && !service.destroyed) {
            service.soundPending = false;
            mp.start();
        }
    }
}
