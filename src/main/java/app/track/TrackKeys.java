package app.track;

/** The two timing slots of TrackReporter. */
public final class TrackKeys {
    public static final int FIRST_TIMING = 1;
    public static final int SECOND_TIMING = 2;

    private TrackKeys() {
    }
}
