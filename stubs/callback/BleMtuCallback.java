// Stand-in for FastBle's BleMtuChangedCallback (an AAR), under the name this code imports.
package callback;

import error.BleError;

public interface BleMtuCallback {
    void onMtuChanged(int mtu);

    void onMtuFailed(BleError exception);
}
