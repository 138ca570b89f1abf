package tasks;

import java.util.Timer;
import java.util.TimerTask;

import app.common.RamStatic;

/**
 * The main screen's background work while it runs: every five minutes the in-memory data
 * (RamStatic) is reloaded from the database.
 */
public class BackgroundTasks {
    private static final BackgroundTasks instance = new BackgroundTasks();
    private Timer timer;

    public static BackgroundTasks getInstance() {
        return instance;
    }

    public synchronized void start() {
        stop();
        timer = new Timer("background-tasks", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                RamStatic.reloadRamData(false);
            }
        }, 5 * 60 * 1000L, 5 * 60 * 1000L);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
