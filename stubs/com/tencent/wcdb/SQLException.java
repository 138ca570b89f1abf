// Stand-in for com.tencent.wcdb.SQLException (WCDB's SQLite exception, a RuntimeException).
// The real WCDB library loads Android-built native code and cannot run on a host JVM; this package
// delegates to android.database.sqlite instead, and rethrows android's SQLException as this one.
package com.tencent.wcdb;

public class SQLException extends RuntimeException {
    public SQLException() {
        super();
    }

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
