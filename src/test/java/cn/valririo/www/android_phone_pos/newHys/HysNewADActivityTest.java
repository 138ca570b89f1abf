/*
 * Checks HysNewADActivity against files placed in CompressOptions.pictureDir and against the kiosk
 * setting for ad pictures. usePictures sets that box through the real settings screen before the
 * ad screen is built, so the ad screen reads the setting on start. One test writes a PNG plus a
 * text file and expects the picture view to show it. The other clears the box and expects no
 * picture and a tap to close the screen.
 */
package cn.valririo.www.android_phone_pos.newHys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import app.hang.CompressOptions;
import cn.valririo.www.android_phone_pos.activity.setting.KioskSettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;

/** The kiosk ad loop shows the downloaded ad pictures and closes on a tap or on a new-ads event. */
@RunWith(RobolectricTestRunner.class)
public class HysNewADActivityTest {

    /** Ticks or clears the kiosk settings' "ad pictures" box. */
    private static void usePictures(boolean on) {
        ActivityController<KioskSettingActivity> settings = Robolectric.buildActivity(KioskSettingActivity.class).setup();
        CheckBox box = settings.get().findViewById(R.id.ad_pictures_cb);
        // Clicks only when the box differs from the wanted state, because each click toggles it.
        if (box.isChecked() != on) {
            box.performClick();
        }
        settings.pause().stop().destroy();
    }

    @Test
    public void theLoopShowsTheAdPictureAndClosesWhenNewAdsArrive() throws Exception {
        usePictures(true);
        File dir = new File(CompressOptions.pictureDir);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "ad1.png"))) {
            // An 8 by 8 ARGB bitmap is enough to write a decodable PNG file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file that is not a picture sits beside the PNG, and the screen is still expected to
        // show the picture.
        new File(dir, "notes.txt").createNewFile();

        HysNewADActivity ad = Robolectric.buildActivity(HysNewADActivity.class).setup().get();
        ImageView picture = ad.findViewById(R.id.ad_iv);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // With pictures chosen, the video view stays hidden.
        assertEquals(View.GONE, ad.findViewById(R.id.ad_video_view).getVisibility());
        assertNotNull(picture.getDrawable());

        BusProvider.getInstance().post(new RefreshEvent(19));
        // The screen ignores the event with code 19 and stays open, while the event with 29
        // finishes it.
        assertFalse(ad.isFinishing());
        BusProvider.getInstance().post(new RefreshEvent(29));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void withoutAdFilesNothingIsShownAndATapCloses() {
        usePictures(false);
        HysNewADActivity ad = Robolectric.buildActivity(HysNewADActivity.class).setup().get();
        assertNull(((ImageView) ad.findViewById(R.id.ad_iv)).getDrawable());
        // With nothing to show, a tap on root_rl is what finishes the screen.
        ad.findViewById(R.id.root_rl).performClick();
        assertTrue(ad.isFinishing());
    }
}
