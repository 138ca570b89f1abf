/*
 * Raises an audible and visual alert for incoming network orders and manages a one-shot
 * rescheduling timer. onCreate builds the timer and a media player for the bundled dingdong sound,
 * then publishes the running service through the static instance. notifyNetOrder plays that sound
 * and shows a custom toast at the top of the screen, but only if more than five seconds have
 * passed since the last alert. restartTimer replaces the timer with a daemon timer that runs a
 * single task after three minutes. onDestroy cancels the timer, releases the player and clears the
 * instance.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.display.AppLogger;
import cn.valririo.www.android_phone_pos.valririo.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/* 这个服务是用来做网络单的提醒 */
public class ServiceWarning extends Service {
    /**
     * Created in onCreate and swapped by restartTimer, so restartTimer needs onCreate to have run
     * first.
     */
    private Timer timer;
    /**
     * Null when loading the sound failed or after onDestroy; playSound then does nothing.
     */
    private MediaPlayer player;

    /**
     * 3 × 60 × 1000 = 180000 ms.
     */
    private final int rescheduleDelayMs = 3 * 60 * 1000;
    /**
     * Alerts closer together than this 5000 ms window are dropped.
     */
    private final int soundCooldownMs = 5 * 1000;

    boolean destroyed = false;
    /// 记录上一次播放声音的时间 (unix ms)
    private long lastNotifyTime = 0;
    private final int timeoutMessageId = 111222;
    private final int soundMessageId = 111223;

    private static ServiceWarning instance = null;

    final Handler handler =  new WarningHandler(this);

    /**
     * Prepares asynchronously, so the clip may not be ready on return; an IOException while
     * setting the data source yields null instead of a player.
     */
    private MediaPlayer createPlayer(Context ctx) {
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new CompletionListener(this));
        AssetFileDescriptor desc = ctx.getResources().openRawResourceFd(R.raw.dingdong);
        try {
            player.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(), desc.getLength());
            desc.close();
            player.setVolume(0.8f, 0.8f);
            player.prepareAsync();
            player.setOnPreparedListener(new PreparedListener(this));
        } catch(IOException exp) {
            player = null;
        }
        return player;
    }

    private void playSound() {
        if (player != null) {
            // A second request during playback does not restart the clip; it is only recorded in
            // soundPending.
            if (!player.isPlaying()) {
                player.start();
            } else {
                soundPending = true;
            }
        }
    }

    // 正在播放时又收到提醒的标记
    boolean soundPending = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        AppLogger.logMessage("QQQQQ start warning onCreate");
        this.timer = new Timer();
        this.player = createPlayer(this);
        instance = this;
        AppLogger.logMessage("QQQQQ has warning");

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLogger.logMessage("QQQQQ start warning onDestroy");
        destroyed = true;
        timer.cancel();
        if (player != null) {
            player.release();
        }
        // Nulling after release keeps playSound from touching a released player.
        player = null;
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true only when an alert fired, e.g. last alert at 1000, call at 5000 gives 4000,
     * which is not over 5000, so false; a call at 6001 fires.
     */
    final boolean notifyNetOrder() {
        AppLogger.logMessage("KKKKKK notifyNetOrderComing");
        long timePoint = System.currentTimeMillis();
        if (timePoint - lastNotifyTime > soundCooldownMs) {
            AppLogger.logMessage("KKKKKK notifyNetOrderComing11111");
            this.playSound();
            AppLogger.logWithTag("chl","ServiceWarning playsound!!!!!!!!!!!!!!!");
            AppLogger.logMessage("KKKKKK notifyNetOrderComing2222");

            Toast toast = new Toast(this);
            View layout = View.inflate(this, R.layout.toast, null);
            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

            // Only fired alerts move the window, so suppressed calls do not extend it.
            lastNotifyTime = timePoint;
            return true;
        }
        return false;
    }

    final void restartTimer() {
        // Cancelling first leaves at most one pending task, so repeated calls push the
        // three-minute run back.
        timer.cancel();
        timer = new Timer(true);
        TimerTask task = new ResetTimerTask(this);
        this.timer.schedule(task, rescheduleDelayMs); /// 3分钟后执行一次
    }
}
