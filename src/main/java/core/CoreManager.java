package core;

/** The app's core manager handle the main screen keeps (one per process). */
public final class CoreManager {
    private static final CoreManager instance = new CoreManager();

    private CoreManager() {
    }

    public static CoreManager getInstance() {
        return instance;
    }
}
