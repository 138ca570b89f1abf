/*
 * Drives UploadFunPictureActivity under Robolectric through one full round. It starts with one
 * chosen path and a limit of 3, deletes that path, then opens the photo picker through the add
 * cell. It seeds four images in the media store, picks them in PhotoPickerActivity and replays the
 * picker's result into the upload screen. Finally it presses back and reads the returned paths.
 * The picture row is checked after each step: it holds one cell per picture, plus an add cell
 * while under the limit.
 */
package cn.valririo.www.android_phone_pos.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** Choosing an appointment product's pictures: pick from the device's pictures (at most the limit), remove, hand the chosen ones back. */
@RunWith(RobolectricTestRunner.class)
public class UploadFunPictureActivityTest {

    @Test
    public void picturesArePickedRemovedAndHandedBack() {
        SdkProduct sdkProduct = new SdkProduct();
        sdkProduct.setName("Birthday cake");
        Intent intent = new Intent().putExtra("product", new Product(sdkProduct, BigDecimal.ONE))
                .putExtra("MAX_COUNT", 3)
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList("/sdcard/a.jpg")))
                .putIntegerArrayListExtra("SELECTED_PHOTO_IDS", new ArrayList<>(Arrays.asList(11)));
        UploadFunPictureActivity upload = Robolectric.buildActivity(UploadFunPictureActivity.class, intent).setup().get();
        ViewGroup pictures = upload.findViewById(R.id.picture_mdf_ll);
        // One picture cell for the preset path, plus the add cell.
        assertEquals(2, pictures.getChildCount());
        // The add cell's caption counts chosen pictures over the limit: 1 chosen of 3 gives "1/3".
        assertEquals("1/3", ((TextView) pictures.getChildAt(1).findViewById(R.id.tv_photo_add)).getText().toString());

        pictures.getChildAt(0).findViewById(R.id.iv_product_del).performClick();
        // With the only picture deleted, just the add cell is left, and its caption falls back to
        // the plain add text.
        assertEquals(1, pictures.getChildCount());
        assertEquals(upload.getString(R.string.product_add_image),
                ((TextView) pictures.getChildAt(0).findViewById(R.id.tv_photo_add)).getText().toString());

        pictures.getChildAt(0).findViewById(R.id.fl_photo_add).performClick();
        // The picker's intent is kept and replayed below, so the picker is built with the upload
        // screen's extras.
        Intent picker = shadowOf(upload).getNextStartedActivity();
        for (int i = 0; i < 4; i++) { // the device's pictures, newest first: b, c, d, e
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, "bcde".charAt(i) + ".jpg");
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            image.put(MediaStore.Images.Media.DATE_ADDED, 100 - i);
            // The images are inserted before the picker is built, so its query during setup sees
            // all four.
            upload.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        PhotoPickerActivity pickerActivity = Robolectric.buildActivity(PhotoPickerActivity.class, picker).setup().get();
        GridView grid = pickerActivity.findViewById(R.id.photo_picker_grid);
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(null, i, i); // the fourth is over the limit of 3
        }
        // The fourth click is refused, so three stay checked.
        assertEquals(3, grid.getCheckedItemCount());
        pickerActivity.findViewById(R.id.photo_picker_done).performClick();
        // Hands the picker's result code and intent to the upload screen under the same intent, as
        // if the picker had finished.
        shadowOf(upload).receiveResult(picker, shadowOf(pickerActivity).getResultCode(), shadowOf(pickerActivity).getResultIntent());
        // three pictures fill the limit: no add cell
        assertEquals(3, pictures.getChildCount());

        // Back ends the screen with the chosen paths as an OK result rather than a cancel.
        upload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        ArrayList<String> names = new ArrayList<>();
        for (String path : shadowOf(upload).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS")) {
            names.add(new File(path).getName().substring(0, 1)); // the media store names the files b-<n>.jpg, ...
        }
        // The order follows the grid's positions 0 to 2, and e, the refused fourth, is absent.
        assertEquals(Arrays.asList("b", "c", "d"), names);
    }
}
