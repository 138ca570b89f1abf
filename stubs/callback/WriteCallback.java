// Stand-in for FastBle's BleWriteCallback (an AAR), under the name this code imports.
package callback;

import error.BleError;

public interface WriteCallback {
    void onWriteProgress(int current, int total, byte[] justWrite);

    void onWriteFailed(BleError exception);
}
