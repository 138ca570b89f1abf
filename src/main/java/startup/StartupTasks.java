package startup;

import app.common.RamStatic;

/** Start-up work of the main screen: the in-memory data is loaded once if sign-in did not. */
public final class StartupTasks {

    private StartupTasks() {
    }

    public static void run() {
        if (RamStatic.categoryOptions == null) {
            RamStatic.reloadRamData(true);
        }
    }
}
