package app.track;

/** The two timing slots of {@link TrackReporter}. */
public final class TrackKeys {
    public static final int FIRST_TIMING = 0;
    public static final int SECOND_TIMING = 1;

    private TrackKeys() {
    }
}
