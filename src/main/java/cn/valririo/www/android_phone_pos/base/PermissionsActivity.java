/*
 * Asks for runtime permissions and reports the outcome as a result code. start packs the
 * permissions and message into the Intent; onCreate reads them back and calls requestMissing,
 * which either finishes at once or prompts. The permission callback and the return from the
 * settings page both re-read the live grant state through missing(), and every path ends in
 * finishWith.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * A screen without content that asks for runtime permissions. When one is refused, it explains
 * why with the message it was given, and offers the app's system settings or to give up. It
 * finishes with RESULT_OK when all are granted, RESULT_CANCELED otherwise; the screen that
 * started it checks the permissions again when it returns to the front.
 */
public class PermissionsActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Distinct codes let the two result handlers tell the permission prompt and the settings page
     * apart; REQUEST_PERMISSIONS is also the code the caller receives in its own onActivityResult.
     */
    private static final int REQUEST_PERMISSIONS = 0x5045;
    private static final int REQUEST_SETTINGS = 0x5046;

    private String[] permissions;
    private String message;

    /** Opens the screen, which asks for the permissions not yet granted. */
    public static void start(Activity activity, String message, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_MESSAGE, message);
        activity.startActivityForResult(intent, REQUEST_PERMISSIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        message = getIntent().getStringExtra(EXTRA_MESSAGE);
        // A missing extra counts as an empty list, so missing() returns nothing and the screen
        // finishes with RESULT_OK.
        if (permissions == null) {
            permissions = new String[0];
        }
        // Only on first creation, so a recreated screen does not prompt again while the earlier
        // request's answer is still to come.
        if (savedInstanceState == null) {
            requestMissing();
        }
    }

    /**
     * Keeps the given order. For example, {A, B} with A already granted gives {B}, and an empty
     * result means all are granted.
     */
    private String[] missing() {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result.toArray(new String[0]);
    }

    private void requestMissing() {
        String[] missing = missing();
        if (missing.length == 0) {
            finishWith(RESULT_OK);
        } else {
            requestPermissions(missing, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // The grant state is re-read instead of using grantResults, since those arrays can be
        // empty when the prompt is interrupted.
        if (missing().length == 0) {
            finishWith(RESULT_OK);
        } else {
            explain();
        }
    }

    private void explain() {
        // Not cancelable, so Back or an outside tap cannot close it and leave this blank screen
        // without a result; only the two buttons end it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.base_permission_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.base_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                })
                .setNegativeButton(R.string.base_permission_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWith(RESULT_CANCELED);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            // The settings page returns no useful result code, so the grants are checked again;
            // the screen finishes either way and does not prompt a second time.
            finishWith(missing().length == 0 ? RESULT_OK : RESULT_CANCELED);
        }
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
