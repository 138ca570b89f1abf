package cn.valririo.www.otto;

/**
 * Progress of a long task, 0 to 100; -1 when unknown.
 */
public class ProgressEvent {
    private int progress;

    public ProgressEvent() {
    }

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
