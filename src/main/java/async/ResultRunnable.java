package async;

/**
 * A Runnable that is handed a result before it runs; run() reads it with getResult().
 */
public abstract class ResultRunnable<T> implements Runnable {
    private T result;

    public void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
