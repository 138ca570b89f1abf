package cn.valririo.www.app;

import android.content.Context;

/** Finds the pay terminal built into this device, if it has one. */
public class InnerPayManager {

    /**
     * The built-in pay terminal's SDK object, as the caller's type, or null when the device has
     * none. No built-in terminal is known to this build, so the answer is null.
     */
    public <E> E getPayEquipment(Context context) {
        return null;
    }
}
