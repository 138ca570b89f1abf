package callback;

/** The shared hub holding the device callback (scanner, reader) of the screen in front. */
public class CallbackHub {
    private static final CallbackHub instance = new CallbackHub();
    private Object callback;

    public static CallbackHub getInstance() {
        return instance;
    }

    /** null removes the callback. */
    public void setCallback(Object callback) {
        this.callback = callback;
    }
}
