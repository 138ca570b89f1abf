package app.selling;

import app.http.ApiErrorCallback;

/** The outcome of uploading a sale's tickets: success, or an error message to show. */
public interface PayCallback extends ApiErrorCallback {
}
