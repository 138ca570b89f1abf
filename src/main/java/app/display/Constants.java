package app.display;

/** Messages a hang (table order) event can fail with. */
public final class Constants {

    /** The mark number is already taken by another open order. */
    public static final String repeatMarker = "repeat";

    /** The order was cancelled before it was hung. */
    public static final String cancelMsg = "cancel";

    private Constants() {
    }
}
