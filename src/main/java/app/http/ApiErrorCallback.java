package app.http;

/** The outcome of a step that either succeeds or fails with a message to show. */
public interface ApiErrorCallback {

    void success();

    void error(String msg);
}
