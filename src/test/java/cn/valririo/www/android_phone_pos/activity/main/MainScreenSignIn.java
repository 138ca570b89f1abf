package cn.valririo.www.android_phone_pos.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.AppConfig;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import standin.server.StandInServer;

/** The main-screen tests' sign-in: the stand-in server on a free port, account shop01 and cashier 1001 through the launcher. */
final class MainScreenSignIn {
    private MainScreenSignIn() {
    }

    /** The stand-in with the shipped seed, and shop01 with cashier 1001 signed in through the launcher. */
    static StandInServer start() throws Exception {
        StandInServer server = SeedSignIn.startServer();
        SeedSignIn.signIn();
        return server;
    }

    /** The job of class job that a click on button queues, caught on a kitchen printer that takes it for the click alone. */
    static BasePrintJob printedJob(Class<? extends BasePrintJob> job, View button) {
        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.kitchenPrinterIpInfo1 = "127.0.0.1";
        AppConfig.printManager.stopPrintService(); // a print thread left by an earlier test would take the job
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(1);
        AppConfig.printManager.addPrinter(printer);
        printer.addJobIfAbsent(new PrintJobKey(job, 0L));
        try {
            button.performClick();
            return printer.getPendingJobs().peek();
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
        }
    }

    /** The screens a test opened; destroyAll() ends them at the test's end, the last opened first. */
    static final class Screens {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        /** The screen of this type set up from intent, after the main loop ran what its start posted. */
        <T extends Activity> T start(Class<T> type, Intent intent) {
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        }

        void destroyAll() {
            for (int i = opened.size() - 1; i >= 0; i--) {
                opened.get(i).pause().stop().destroy();
            }
        }
    }

    /** Runs the main loop until done holds, for up to 20 s; a time-out names the latest toast. */
    static void waitFor(BooleanSupplier done) {
        MenuFromStart.waitFor(done);
    }
}
