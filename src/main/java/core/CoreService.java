package core;

/** The app's core service handle the main screen keeps (one per process). */
public final class CoreService {
    private static final CoreService instance = new CoreService();

    private CoreService() {
    }

    public static CoreService getInstance() {
        return instance;
    }
}
