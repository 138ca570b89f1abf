package cn.valririo.www.util;

import app.common.AppSettings;

/** The store's business (version) type, AppSettings.businessType. */
public class BusinessType {

    public static boolean isType(int type) {
        return AppSettings.businessType == type;
    }

    /** Chinese-food service: dishes ordered to a table and paid afterwards (dine-in mode). */
    public static boolean isEvvoVel() {
        return FeatureSwitch.isDineInMode();
    }
}
