package app.navigation;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.QrCodeActivityOld;

/**
 * Opens the camera scanner from a search screen's scan button; the screen gets the code back in
 * onActivityResult with request code 58 and the extra "qrCode".
 */
public class KeyboardHelper {
    public static final int REQUEST_SCAN = 58;

    public static void startScan(Activity activity) {
        activity.startActivityForResult(new Intent(activity, QrCodeActivityOld.class), REQUEST_SCAN);
    }
}
