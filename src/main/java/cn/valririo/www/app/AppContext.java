package cn.valririo.www.app;

import app.common.RamStatic;

/**
 * The app state the pass-card screens ask about: whether cards are being picked for the sale, and
 * the shop's industry.
 */
public final class AppContext {
    private AppContext() {
    }

    public static boolean isPassProductSelectMode() {
        // the Settings switch "pass cards picked for the sale" (AppSettings.passProductSelectMode)
        return app.common.AppSettings.passProductSelectMode;
    }

    /** Whether the signed-in shop is a hair salon (its cards can be refunded by uses, not only by money). */
    public static boolean isHairIndustry() {
        return RamStatic.sdkUser != null && "美发行业".equals(RamStatic.sdkUser.getIndustry());
    }

    // the pay codes that are paid online
    /** The codes of the online pay methods (RamStatic.onlinePayMethods). */
    public static java.util.List<Integer> onlinePayMethodCodes() {
        java.util.List<Integer> codes = new java.util.ArrayList<>();
        for (cn.valririo.www.vo.SdkCustomerPayMethod method : RamStatic.onlinePayMethods) {
            codes.add(method.getCode());
        }
        return codes;
    }
}
