/*
 * Starts a local server from the default seed on a free port, points ApiConfig at it and opens the
 * manifest's launcher activity under Robolectric, printing its visible texts and saving a PNG of
 * it. If the account property is set, it fills the four sign-in fields, taps the sign-in button
 * and runs the main looper until the login screen records a started activity or 20 s pass. It then
 * shows the main screen built from that intent, or the login screen again if nothing was started.
 * The server is stopped in a finally block on every path, including both early returns.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import app.config.ApiConfig;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartScreen). Starts the
 * stand-in server, opens the app's launcher under Robolectric and prints what the screen shows; given -Daccount,
 * -Dpassword, -Dcashier and -DcashierPassword, it signs in as a user would and prints the selling screen too.
 * Screenshots go to target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // Port 0 asks the system for any free port, so the URL has to come from server.baseUrl()
        // after the start rather than from a fixed value.
        StandInServer server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        // Everything after the server start sits inside try so that server.stop() in finally also
        // runs when the method returns early or throws.
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher class is looked up by name from the manifest's launch intent;
            // asSubclass throws ClassCastException if that class is not an Activity.
            Activity login = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            show(login, "start-login");
            String account = System.getProperty("account");
            // Without -Daccount only the login screen is shown; the other three properties default
            // to empty strings when absent.
            if (account == null || account.isEmpty()) {
                return;
            }
            ((EditText) login.findViewById(R.id.account_et)).setText(account);
            ((EditText) login.findViewById(R.id.password_et)).setText(System.getProperty("password", ""));
            ((EditText) login.findViewById(R.id.job_number_et)).setText(System.getProperty("cashier", ""));
            ((EditText) login.findViewById(R.id.cashier_password_et)).setText(System.getProperty("cashierPassword", ""));
            login.findViewById(R.id.test_btn).performClick();
            // Each pass idles the main looper so the callbacks the sign-in posted can run, then
            // sleeps 10 ms so background work can progress; that is about 2000 passes before the
            // deadline.
            long end = System.currentTimeMillis() + 20000;
            while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Intent next = shadowOf(login).getNextStartedActivity();
            // A null intent means no screen was started before the deadline, for example after a
            // refused sign-in, so the login screen is printed again and its PNG overwritten to
            // capture what it shows then.
            if (next == null) {
                show(login, "start-login");
                return;
            }
            // The recorded intent is passed unchanged to a new MainActivity, and its setup runs
            // before the texts are read.
            show(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "start-main");
        } finally {
            server.stop();
        }
    }

    /** Prints the texts of the visible views, and saves a screenshot where native graphics draws. */
    private static void show(Activity screen, String name) {
        // Idling first lets updates that were posted to the main looper reach the views before
        // their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(root);
        try {
            // An unlaid-out decor view has zero width or height, and createBitmap then throws; the
            // catch below reports that instead of failing the run.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screenshot: target/" + name + ".png)");
        } catch (Throwable e) {
            System.out.println("(no screenshot: " + e + ")");
        }
    }

    private static void print(View view) {
        // Returning here also skips every child, so the texts inside an invisible or gone group
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint; for example an empty account field with a hint
            // prints that hint in brackets, since EditTexts are bracketed to tell inputs from
            // labels.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println((view instanceof EditText ? "[" + shown + "]" : shown.toString()));
            }
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth-first in index order, so the output follows the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
