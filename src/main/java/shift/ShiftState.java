package shift;

/** Whether the next cashier sign-in must start with a handover (set when a cashier signs out). */
public final class ShiftState {
    private static boolean handoverRequired;

    private ShiftState() {
    }

    public static void setHandoverRequired(boolean required) {
        handoverRequired = required;
    }
}
