package cn.valririo.www.app;

import android.content.Context;

import cn.valririo.www.hardware.payment_equipment.InnerPayEquipment;

/** Finds the pay terminal built into this device, if it has one. */
public class InnerPayManager {

    /** The built-in pay terminal, or null when the device has none. */
    public InnerPayEquipment getPayEquipment(Context context) {
        return null;
    }
}
