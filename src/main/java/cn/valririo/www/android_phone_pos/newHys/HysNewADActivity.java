/*
 * Shows a full-screen advertisement loop built from media files in the directories named by
 * CompressOptions. onCreate reads the video, picture and audio switches from PosSettings, and
 * loadAdConfig sets the picture interval and fills the three path lists. When video is on, videos
 * play in the video view; otherwise the image view is shown and audio tracks loop in a shared
 * static MediaPlayer. Pictures rotate through showNextPicture, which reposts pictureTick on
 * rootLayout, and onResume restarts that chain. A tap on the background or a RefreshEvent of type
 * 29 closes the screen, and onDestroy stops the video and, unless audio is kept, the player.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.KeyguardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FileTypeUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.view.FullScreenVideoView;

import app.common.AppSettings;
import app.hang.CompressOptions;
import app.hang.PosSettings;

import app.display.AppLogger;

import com.squareup.otto.Subscribe;

import hys.ButtonStyle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HysNewADActivity extends BaseActivity {
    /**
     * Set once in the static block when the class loads. Index 0 gives 60000 ms, 1 gives 180000, 2
     * gives 300000, 3 gives 600000, and any other value gives 60000. The kiosk opens this screen
     * after that long without a touch.
     */
    static int defaultDurationMs;

    /**
     * Bitmap now on screen; it is recycled before the next picture is decoded, so the old pixels
     * are freed first.
     */
    private Bitmap currentBitmap;
    private List<String> picturePaths;
    private List<String> audioPaths;
    private List<String> videoPaths;
    private RelativeLayout rootLayout;
    private ImageView adImageView;
    private FullScreenVideoView adVideoView;
    private TextView exitAdTv;
    /**
     * The three indexes point at the next item to play in their lists; each wraps to 0 past the
     * end, and the skip methods reset it to 0 when the removed item was last.
     */
    private int videoIndex = 0;
    private int pictureIndex = 0;
    private int audioIndex = 0;
    private boolean useVideo;
    private boolean usePicture;
    private boolean useAudio;
    /**
     * Static, so the player can outlive a single screen: onDestroy may leave it playing, and
     * startAudioPlayback creates and starts a new one only while this is null.
     */
    private static MediaPlayer mediaPlayer;
    private int screenWidth;
    private int screenHeight;
    /**
     * Delay between pictures; stays at 10 s unless loadAdConfig maps the refresh setting to
     * another value.
     */
    private long pictureIntervalMs = 10 * 1000;

    /**
     * Each run shows one picture, and showNextPicture posts this same tick again, so one chain
     * keeps at most one pending tick.
     */
    private final Runnable pictureTick = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNextPicture();
                }
            });
        }
    };

    public HysNewADActivity() {
        picturePaths = new ArrayList<>();
        audioPaths = new ArrayList<>();
        videoPaths = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_new);
        afterSetContentView();

        Point point = ClickGuard.getScreenSize(this);
        screenWidth = point.x;
        screenHeight = point.y;

        rootLayout = (RelativeLayout) findViewById(R.id.root_rl);
        adImageView = (ImageView) findViewById(R.id.ad_iv);
        adVideoView = (FullScreenVideoView) findViewById(R.id.ad_video_view);
        exitAdTv = (TextView) findViewById(R.id.exit_ad_tv);

        // Any tap on the ad background closes the screen.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exitAdTv.setVisibility(View.VISIBLE);
        ButtonStyle.apply(exitAdTv);

        // These app names hide the exit button, leaving the background tap as the way out.
        if ("selfhelpH5".equalsIgnoreCase(AppSettings.appName)
                || "selfRetail".equalsIgnoreCase(AppSettings.appName)
                || "abcpSelfRetail".equalsIgnoreCase(AppSettings.appName)
                || "alipaySelfRetail".equalsIgnoreCase(AppSettings.appName)
                || "guoquanSelfRetail".equalsIgnoreCase(AppSettings.appName)
                || "zspotSelfRetail".equalsIgnoreCase(AppSettings.appName)) {
            exitAdTv.setVisibility(View.GONE);
        }

        useVideo = PosSettings.isUseVideo();
        usePicture = PosSettings.isUsePicture();
        useAudio = PosSettings.isUseVoice();

        loadAdConfig();
        startAdPlayback();

        // Background audio only goes with pictures; with video on, no track is started here.
        if (!useVideo) {
            startAudioPlayback();
        }
    }

    /**
     * With video on and at least one video, hides the image view and plays the list in order,
     * looping from the last back to the first; with video on and no videos it changes nothing.
     * With video off it only makes the image view visible, and showNextPicture draws the pictures.
     */
    public void startAdPlayback() {
        if (useVideo) {
            if (videoPaths.size() > 0) {
                adImageView.setVisibility(View.GONE);
                adVideoView.setVisibility(View.VISIBLE);

                adVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Advance with wrap: with 3 videos, index 2 becomes 3 and is reset to 0.
                        videoIndex++;
                        if (videoIndex >= videoPaths.size()) {
                            videoIndex = 0;
                        }
                        adVideoView.stopPlayback();
                        playVideo();
                    }
                });

                adVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        // Returning true tells the view the error is handled; the broken file is
                        // dropped from the list instead of being retried.
                        skipBadVideo();
                        return true;
                    }
                });

                playVideo();
            }
        } else {
            adImageView.setVisibility(View.VISIBLE);
            adVideoView.setVisibility(View.GONE);
        }
    }

    private void startAudioPlayback() {
        if (useAudio) {
            if (audioPaths.size() > 0) {
                // The null check keeps a player left running by an earlier screen from being
                // replaced or doubled.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            SystemClock.sleep(50);
                            // Advance with wrap, then stop and reload; playAudio resets the
                            // player, so the same instance serves every track.
                            audioIndex++;
                            if (audioIndex >= audioPaths.size()) {
                                audioIndex = 0;
                            }
                            mp.stop();
                            playAudio();
                        }
                    });

                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            skipBadAudio();
                            return true;
                        }
                    });

                    playAudio();
                }
            }
        }
    }

    private void loadAdConfig() {
        // Refresh settings 0 to 6 map to 5, 10, 15, 30, 60, 90 and 120 seconds; any other value
        // keeps the 10-second default. The same setting feeds defaultDurationMs with its own
        // mapping.
        switch (PosSettings.getFrushTime()) {
            case 0: {
                pictureIntervalMs = 5 * 1000;
            }
            break;
            case 1: {
                pictureIntervalMs = 10 * 1000;
            }
            break;
            case 2: {
                pictureIntervalMs = 15 * 1000;
            }
            break;
            case 3: {
                pictureIntervalMs = 30 * 1000;
            }
            break;
            case 4: {
                pictureIntervalMs = 60 * 1000;
            }
            break;
            case 5: {
                pictureIntervalMs = 90 * 1000;
            }
            break;
            case 6: {
                pictureIntervalMs = 2 * 60 * 1000;
            }
            break;
        }

        AppLogger.log("use video = " + useVideo);
        AppLogger.log("use picture = " + usePicture);
        AppLogger.log("use audio = " + useAudio);

        // Lists are filled only for the media types switched on, so a disabled type keeps an empty
        // list and its playback code does nothing.
        loadVideoFiles();
        loadPictureFiles();
        loadAudioFiles();
    }

    private void loadAudioFiles() {
        if (useAudio) {
            // Cleared first so a reload does not add each file twice.
            if (ListUtils.isNotEmpty(audioPaths)) {
                audioPaths.clear();
            }

            File voiceDirFile = new File(CompressOptions.voiceDir);
            AppLogger.log("DDDD voiceDirFile = " + voiceDirFile);
            if (voiceDirFile.exists() && voiceDirFile.isDirectory()) {
                AppLogger.log("DDDD voiceDirFile ok");
                // Only regular files directly in the directory count; subdirectories are not
                // searched.
                File list[] = voiceDirFile.listFiles();
                AppLogger.log("DDDD voiceDirFile.files = " + list.length);
                for (File f : list) {
                    AppLogger.log("DDDDDDD file = " + f.getAbsolutePath());
                    if (f.isFile() && isAudioFile(f)) {
                        AppLogger.log("DDDD Exist");
                        audioPaths.add(f.getAbsolutePath());
                    }
                }
            }
        }
    }

    private void loadPictureFiles() {
        if (usePicture) {
            if (ListUtils.isNotEmpty(picturePaths)) {
                picturePaths.clear();
            }

            String pictureDirPath = CompressOptions.pictureDir;
            File pictureDirFile = new File(pictureDirPath);
            if (pictureDirFile.exists() && pictureDirFile.isDirectory()) {
                File list[] = pictureDirFile.listFiles();
                for (File f : list) {
                    // The picture test is left to FileTypeUtil.
                    if (f.isFile() && FileTypeUtil.isPictureFile(f)) {
                        picturePaths.add(f.getAbsolutePath());
                    }
                }
            }
        }
    }

    private void loadVideoFiles() {
        if (useVideo) {
            if (ListUtils.isNotEmpty(videoPaths)) {
                videoPaths.clear();
            }

            // voiceDirFile here holds CompressOptions.videoDir; only regular files with a video
            // extension are kept.
            File voiceDirFile = new File(CompressOptions.videoDir);
            AppLogger.log("DDDD voiceDirFile = " + voiceDirFile);
            if (voiceDirFile.exists() && voiceDirFile.isDirectory()) {
                AppLogger.log("DDDD voiceDirFile ok");
                File list[] = voiceDirFile.listFiles();
                AppLogger.log("DDDD voiceDirFile.files = " + list.length);
                for (File f : list) {
                    AppLogger.log("DDDDDDD file = " + f.getAbsolutePath());
                    if (f.isFile() && isVideoFile(f)) {
                        AppLogger.log("DDDD Exist");
                        videoPaths.add(f.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Matches by lower-cased extension only, so "Song.MP3" passes and the file content is never
     * checked; accepted endings are mp3, wav, amr and ape.
     */
    private boolean isAudioFile(File f) {
        String fileName = f.getName().toLowerCase();
        AppLogger.log("DDDDD fileName = " + fileName);
        if (fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".amr") || fileName.endsWith(".ape") || fileName.endsWith(".wav")) {
            AppLogger.log("DDDD isAudio");
            return true;
        }

        return false;
    }

    /**
     * Same extension test for avi, mp4, wmv, 3gp, flv and mkv; whether the device can decode a
     * file only shows when it plays, through the error listener.
     */
    private boolean isVideoFile(File f) {
        String fileName = f.getName().toLowerCase();
        AppLogger.log("DDDDD fileName = " + fileName);
        if (fileName.endsWith(".avi") || fileName.endsWith(".mp4") || fileName.endsWith(".wmv") || fileName.endsWith(".3gp") || fileName.endsWith(".flv") || fileName.endsWith(".mkv")) {
            AppLogger.log("DDDD isAudio");
            return true;
        }
        return false;
    }

    /**
     * Shows the picture at pictureIndex, advances the index and schedules the next call. Nothing
     * is shown or scheduled while the keyguard is up, while the base activity's isActive flag is
     * false or when there are no pictures, so the rotation stops until onResume calls this again.
     */
    private void showNextPicture() {
        KeyguardManager tm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean b = tm.inKeyguardRestrictedInputMode();
        if (!b && isActive) {
            if (picturePaths.size() > 0) {
                AppLogger.log("KKKKKK MSG_REFRESH_AD");
                // Free the previous bitmap's pixels before decoding the next one.
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                    currentBitmap = null;
                }

                System.gc();
                AppLogger.log("释放图片");

                ClickGuard.logMemory();
                AppLogger.log("KKKKKK path = " + picturePaths.get(pictureIndex));
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image size, used to choose a sample size that
                // keeps the decoded bitmap near the screen size.
                options.inJustDecodeBounds = true;
                currentBitmap = BitmapFactory.decodeFile(picturePaths.get(pictureIndex), options);
                // Bounds-only decoding returns no bitmap, so the size comes from the options
                if (options.outWidth > screenWidth || options.outHeight > screenHeight) {
                    // Integer ratio of image to screen on the larger axis: a 3840x2160 picture on
                    // a 1920x1080 screen gives max(2, 2) = 2, halving each side; 2000x1000 on the
                    // same screen gives max(1, 0) = 1, so no reduction.
                    options.inSampleSize = Math.max(options.outWidth / screenWidth, options.outHeight / screenHeight);
                }

                options.inJustDecodeBounds = false;
                currentBitmap = BitmapFactory.decodeFile(picturePaths.get(pictureIndex), options);

                AppLogger.log("KKKKKK bmp = " + currentBitmap);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), currentBitmap);
                AppLogger.log("KKKKKK drawable = " + drawable);
                adImageView.setImageDrawable(drawable);
                AppLogger.log("KKKKKK set ok");
                AppLogger.log("加载图片");

                ClickGuard.logMemory();

                // Advance with wrap, so the next tick shows the following picture and the last one
                // is followed by the first.
                pictureIndex++;
                if (pictureIndex >= picturePaths.size()) {
                    pictureIndex = 0;
                }

                // Reached only after a picture was shown, so the chain goes on only while pictures
                // exist and the screen is usable.
                rootLayout.postDelayed(pictureTick, pictureIntervalMs);
            }
        }
    }

    /**
     * Plays the video at videoIndex; callers keep the index within the list.
     */
    private void playVideo() {
        adVideoView.setVideoPath(videoPaths.get(videoIndex));
        adVideoView.start();
    }

    /**
     * Drops the failing video; the next one slides into the same index, so the index is not
     * advanced. With [a, b, c] and index 2 failing, the list becomes [a, b], the index wraps to 0
     * and a plays. When the list empties, playback stops.
     */
    private void skipBadVideo() {
        try {
            adVideoView.stopPlayback();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        videoPaths.remove(videoIndex);
        if (videoIndex >= videoPaths.size()) {
            videoIndex = 0;
        }

        if (videoPaths.size() == 0) {
            return;
        }

        playVideo();
    }

    /**
     * Loads and starts the track at audioIndex synchronously: reset returns the player to idle so
     * setDataSource is accepted, and prepare blocks until the file is ready. A file that cannot be
     * opened is removed through skipBadAudio.
     */
    private void playAudio() {
        try {
            AppLogger.log("XXXX audio = " + audioPaths.get(audioIndex));
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPaths.get(audioIndex));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            skipBadAudio();
        }
    }

    /**
     * Removes the failing track the same way skipBadVideo does. When no tracks remain, the shared
     * player is released and the static field cleared, so a later screen can create a fresh one.
     */
    private void skipBadAudio() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        mediaPlayer.reset();
        audioPaths.remove(audioIndex);
        if (audioIndex >= audioPaths.size()) {
            audioIndex = 0;
        }

        if (audioPaths.size() == 0) {
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        playAudio();
    }

    @Override
    protected void onResume() {
        super.onResume();
        enterFullScreen();

        // Removing the pending tick first keeps a tick left from before the pause from running a
        // second rotation beside the new one.
        rootLayout.removeCallbacks(pictureTick);
        showNextPicture();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            // The player keeps running after this screen closes only when AppSettings.keepAdAudio
            // is set and video is off; its listeners then still step through this screen's audio
            // list.
            if (!AppSettings.keepAdAudio || useVideo) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if (adVideoView != null) {
            if (adVideoView.isPlaying()) {
                adVideoView.pause();
                adVideoView.stopPlayback();
            }
        }

        super.onDestroy();
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        int tag = event.getType();
        AppLogger.log("onRefreshEvent type = " + tag);

        // Events arriving while the screen is already finishing are ignored.
        if (isFinishing()) {
            return;
        }

        // Type 29 closes the ad; other event types are only logged.
        if (tag == 29) {
            finish();
        }
    }

    static {
        // Read once, when the class is initialised; this block does not recompute the value later.
        int index = PosSettings.getFrushTime();
        switch (index) {
            case 0: {
                defaultDurationMs = 60 * 1000;
            }
            break;
            case 1: {
                defaultDurationMs = 3 * 60 * 1000;
            }
            break;
            case 2: {
                defaultDurationMs = 5 * 60 * 1000;
            }
            break;
            case 3: {
                defaultDurationMs = 10 * 60 * 1000;
            }
            break;
            default: {
                defaultDurationMs = 60 * 1000;
            }
        }
    }
}
