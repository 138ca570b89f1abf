package db;

/**
 * Whether a new customer must be given at least one customer tag (the store's "tag required" switch).
 * Off until the store's setting turns it on.
 */
public class TagSwitch {
    private static TagSwitch instance;
    private boolean enabled;

    public static synchronized TagSwitch getInstance() {
        if (instance == null) {
            instance = new TagSwitch();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
