package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkCashier;
import standin.server.DataStore;
import standin.server.StandInServer;

/** The main-screen tests' sign-in: the stand-in server on a free port, account shop01 and cashier 1001 (Ann). */
final class MainScreenSignIn {
    private MainScreenSignIn() {
    }

    static StandInServer start() throws Exception {
        StandInServer server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        RamStatic.valririoAccount = RamStatic.loginAccount = new ValririoAccount("shop01", "pw", false);
        SdkCashier cashier = new SdkCashier(1001);
        cashier.setJobNumber("1001");
        cashier.setName("Ann");
        RamStatic.cashierData = new CashierData(cashier);
        AppSettings.postLoginFlag = 1;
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
}
