package cn.valririo.www.util;

/**
 * Optional screen features of the account's edition; each is a switch of {@link FeatureSwitch}
 * (stored under the method's name), off unless turned on.
 */
public final class DeviceTypeUtil {

    private DeviceTypeUtil() {
    }

    public static boolean isStatisticsEnabled() {
        return FeatureSwitch.on("isStatisticsEnabled");
    }

    public static boolean isSnScanEnabled() {
        return FeatureSwitch.on("isSnScanEnabled");
    }

    public static boolean isStockPositionEnabled() {
        return FeatureSwitch.on("isStockPositionEnabled");
    }

    public static boolean isStockDisplayEnabled() {
        return FeatureSwitch.on("isStockDisplayEnabled");
    }

    public static boolean isStockDisplayAllowed() {
        return FeatureSwitch.on("isStockDisplayAllowed");
    }

    public static boolean isPartnerEnabled() {
        return FeatureSwitch.on("isPartnerEnabled");
    }

    public static boolean isGoodsNoMergeSupported() {
        return FeatureSwitch.on("isGoodsNoMergeSupported");
    }

    public static boolean isAmountInArrearEnabled() {
        return FeatureSwitch.on("isAmountInArrearEnabled");
    }

    /** The query date range limit (config 2013) applies on this device type: on every device of this app. */
    public static boolean isSupported() {
        return true;
    }
}
