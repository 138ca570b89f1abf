package cn.valririo.www.service;

import android.media.MediaPlayer;

import app.display.AppLogger;

/** Notes that the alert sound is loaded; it plays when an alert asks for it. */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
    private final ServiceWarning service;

    PreparedListener(ServiceWarning service) {
        this.service = service;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        AppLogger.logMessage("ServiceWarning sound prepared, destroyed=" + service.destroyed);
    }
}
