package cn.valririo.www.otto;

/**
 * A stock-take collection finished; success tells whether it saved.
 */
public class CheckCollectRefreshEvent {
    private boolean success;

    public CheckCollectRefreshEvent() {
    }

    public CheckCollectRefreshEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
