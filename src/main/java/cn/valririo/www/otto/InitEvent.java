package cn.valririo.www.otto;

/**
 * Progress of the start-up load: type the step (6 done), status its state.
 */
public class InitEvent {
    private int type;
    private int status;

    public InitEvent() {
    }

    public InitEvent(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
