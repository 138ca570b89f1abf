/*
 * Issues version tokens and checks them under the object's lock: renew marks the guard valid and
 * returns a new token, invalidate bumps the version so every earlier token fails, and runIfCurrent
 * runs the operation while still holding the lock.
 */
package app.productsync;

public final class VersionGuard {
    private long version;
    private boolean valid;

    public synchronized boolean isCurrent(long token) {
        return valid && version == token;
    }

    public synchronized boolean runIfCurrent(long token, Runnable operation) {
        if (!isCurrent(token)) {
            return false;
        }
        operation.run();
        return true;
    }

    public synchronized long renew() {
        valid = true;
        return ++version;
    }

    public synchronized void invalidate() {
        valid = false;
        ++version;
    }
}
