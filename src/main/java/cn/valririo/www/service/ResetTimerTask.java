package cn.valririo.www.service;

import java.util.TimerTask;

/** The reminder timer of ServiceWarning: when it runs out, the service alerts again. */
final class ResetTimerTask extends TimerTask {
    private final ServiceWarning service;

    ResetTimerTask(ServiceWarning service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!service.destroyed) {
            service.handler.sendEmptyMessage(WarningHandler.MSG_TIMEOUT);
        }
    }
}
