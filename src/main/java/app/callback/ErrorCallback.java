/*
 * Single-method callback that hands a caller an error message as text.
 */
package app.callback;

public interface ErrorCallback {

    void error(String msg);
}
