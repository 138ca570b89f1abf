package cn.valririo.www.android_phone_pos.activity.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.db.DbHelper;
import app.db.OrcAnalyzeTicketDao;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.OrcAnalyzeData;
import standin.server.StandInServer;

/** A purchase-ticket photo is read through the OCR service and kept in the OCR history. */
@RunWith(RobolectricTestRunner.class)
public class OcrTicketTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // the screens made here stay open otherwise, and the OCR screens would take the table editor as open
        BaseActivity.activityList.clear();
    }

    /**
     * Signs shop01 / 1001 in through the launcher and taps the main menu's "flow in OCR" entry: the
     * product sync runs first, then the OCR agreement is asked; answers the screen that opens.
     */
    static Intent ocrFromTheMenu() throws InterruptedException {
        // MenuFromStart goes through sign-in to the main screen, so the menu entry then sees a
        // signed-in shop.
        MenuFromStart menus = new MenuFromStart();
        MainActivity main = menus.main();
        Intent next = menus.entry(main, R.string.menu_flow_in_ocr);
        // Polls up to 1500 rounds, sleeping 20 ms only while nothing has started (about thirty
        // seconds at most); it returns null if no screen opens in that time.
        for (int i = 0; i < 1500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(main).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        return next;
    }

    /** A photo of a ticket: here the ticket's lines travel in a QR code the stand-in service reads. */
    static String photo(String text) throws Exception {
        // Encodes the text as a 300 × 300 QR matrix and paints set modules black and the rest
        // white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The file name comes from the text's hashCode, so the same text writes over the same
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ticket" + text.hashCode() + ".png");
        ImageIO.write(img, "png", file);
        return file.getPath();
    }

    /**
     * Picks the photo from the album on the OCR camera screen, confirms the crop it opens, and
     * waits (main looper and the background reading) until the crop screen closes or complains.
     */
    static OcrCropActivity read(Intent cameraIntent, String path) throws Exception {
        // Grants the storage, phone-state and camera permissions before the camera screen is
        // built, so its permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        OcrCameraActivity camera = Robolectric.buildActivity(OcrCameraActivity.class, cameraIntent).setup().get();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(path);
        // The album button starts a picker; that start is answered by hand with the one path in
        // SELECTED_PHOTOS.
        camera.findViewById(R.id.album).performClick();
        Intent album = shadowOf(camera).getNextStartedActivity();
        shadowOf(camera).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        Intent cropIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(OcrCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The camera screen finishes once it has passed the photo on to the crop screen.
        assertTrue(camera.isFinishing());
        ActivityController<OcrCropActivity> c = Robolectric.buildActivity(OcrCropActivity.class, cropIntent).setup();
        OcrCropActivity crop = c.get();
        crop.findViewById(R.id.confirm_tv).performClick();
        // Waits up to 300 rounds of 20 ms, stopping as soon as the crop screen is finishing or any
        // toast has been shown.
        for (int i = 0; i < 300 && !crop.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns the crop screen however the wait ended; callers assert which outcome happened.
        return crop;
    }

    @Test
    public void aTicketPhotoIsReadHandedToTheFlowInTableAndKept() throws Exception {
        Intent camera = ocrFromTheMenu();
        assertEquals(OcrCameraActivity.class.getName(), camera.getComponent().getClassName());
        // A ticket with three columns and two rows.
        OcrCropActivity crop = read(camera, photo("Name\tQty\tPrice\nMilk\t2\t3.50\nBread\t1\t2.00"));
        assertTrue(crop.isFinishing());
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.product.FlowInTableActivity", next.getComponent().getClassName());
        String json = next.getStringExtra("json");
        // The table receives the read ticket as JSON text in the "json" extra, containing both
        // rows.
        assertTrue(json, json.contains("Milk") && json.contains("Bread"));

        // The read is stored in the local history under type 0.
        List<OrcAnalyzeData> kept = OrcAnalyzeTicketDao.INSTANCE.queryByType(0);
        assertEquals(2, kept.size());
        OrcAnalyzeHistoryActivity history = Robolectric.buildActivity(OrcAnalyzeHistoryActivity.class).setup().get();
        // With entries stored, the history shows its list and hides the empty view.
        assertEquals(View.VISIBLE, history.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aPhotoWithNothingReadableKeepsTheScreenOpenAndNothingIsKept() throws Exception {
        // A new TYPE_INT_RGB image is all black, so it holds no QR code to read.
        BufferedImage blank = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blank.png");
        ImageIO.write(blank, "png", file);
        // Signs in without the menu; the camera intent is built by hand with type 0.
        SeedSignIn.signIn();
        OcrCropActivity crop = read(new Intent().putExtra("type", 0), file.getPath());
        // A failed read shows the recognition-failed toast, which also ends the wait in read.
        assertEquals(crop.getString(R.string.ocr_recognition_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
        // Nothing is stored for type 0 after the failed read.
        assertEquals(0, OrcAnalyzeTicketDao.INSTANCE.queryByType(0).size());
    }

    @Test
    public void theHistoryOpenedEmptyShowsATicketReadMeanwhileWhenReturnedTo() throws Exception {
        Intent camera = ocrFromTheMenu();
        DbHelper.getDatabase().delete("OrcAnalyzeTicket", null, null); // what the class's other tests kept
        try {
            ActivityController<OrcAnalyzeHistoryActivity> history = Robolectric.buildActivity(OrcAnalyzeHistoryActivity.class).setup();
            // With the table emptied, the history opens showing its empty view.
            assertEquals(View.VISIBLE, history.get().findViewById(R.id.empty_view).getVisibility());
            // The history is paused and stopped while a ticket is read, and is brought back
            // afterwards through restart, start and resume.
            history.pause().stop();
            read(camera, photo("Name\tQty\tPrice\nMilk\t2\t3.50"));
            history.restart().start().resume();
            // On return, the history shows the ticket read while it was stopped, so it must reload
            // its list when it starts again.
            assertEquals(View.VISIBLE, history.get().findViewById(R.id.recycler_view).getVisibility());
            assertEquals(View.GONE, history.get().findViewById(R.id.empty_view).getVisibility());
        } finally {
            // Empties the table again so the ticket read here does not reach other tests.
            DbHelper.getDatabase().delete("OrcAnalyzeTicket", null, null);
        }
    }
}
