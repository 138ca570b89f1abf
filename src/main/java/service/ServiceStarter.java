package service;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.service.TakeOutPollingService;

import app.common.AppSettings;

/** Starts the background services the main screen needs: take-out order polling when take-out is on. */
public final class ServiceStarter {

    private ServiceStarter() {
    }

    public static void start() {
        if (AppSettings.takeOutEnabled) {
            TakeOutPollingService.start(ManagerApp.getInstance());
        }
    }
}
