package cn.valririo.www.android_phone_pos.activity.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import standin.server.StandInServer;

/** What the customer screens' tests share: a shown dialog's button, and the answer the loading dialog shows. */
final class CustomerScreens {
    private CustomerScreens() {
    }

    /**
     * For each test, the stand-in with the seed and the main screen that the sign-in of shop01 and cashier 1001 opens
     * through the launcher: it starts the sale the customer screens join.
     */
    public static final class SignedIn extends ExternalResource {
        StandInServer server;
        private ActivityController<MainActivity> main;

        @Override
        protected void before() throws Exception {
            server = SeedSignIn.startServer();
            main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }

        @Override
        protected void after() {
            main.pause().stop().destroy();
            server.stop();
            SeedSignIn.signOut();
        }
    }

    /** Waits for the server's answer, then presses the button of the dialog that shows it. */
    static void answerLoadingDialog(Activity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            LoadingDialog dialog = (LoadingDialog) activity.getFragmentManager()
                    .findFragmentByTag(LoadingDialog.class.getName());
            Dialog shown = dialog == null ? null : dialog.getDialog();
            Button ok = shown == null ? null : firstButton(shown.getWindow().getDecorView());
            if (ok != null) {
                ok.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no answer shown");
    }

    /** The first shown button in view and below it. */
    static Button firstButton(View view) {
        if (view instanceof Button && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
