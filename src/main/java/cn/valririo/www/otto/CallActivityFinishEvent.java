package cn.valririo.www.otto;

/**
 * Asks the screen named by type to close.
 */
public class CallActivityFinishEvent {
    private String type;

    public CallActivityFinishEvent() {
    }

    public CallActivityFinishEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
