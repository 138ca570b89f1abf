package cn.valririo.www.hardware.printer.oject;

/** Where a job stands on a kitchen printer: its uid, tries so far, status and the printer's message. */
public class PrintState {

    private String uid;
    private int retry;
    private int status;
    private String message;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
