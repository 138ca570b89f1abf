package cn.valririo.www.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import app.common.AppSettings;
import app.weborder.VipTypeManager;
import cn.valririo.www.app.ManagerApp;

/**
 * Feature switches of the account's edition.
 *
 * <p>Each switch is a boolean in the preference file {@value #PREFS}, under the name of its
 * method ("isColorSizeMode", ...); a numbered feature is stored as "feature_" + its number, and
 * the master switch as "enabled". A switch that was never written is off, so a plain edition runs
 * with none of the optional features. Food mode also follows the food edition setting.
 *
 * <p>The two retention limits are not switches: they are edition limits on how long local tickets
 * are kept (see TicketDao.getRetentionDays) and are worked out from the device and the account's
 * paid services, never from a stored flag.
 */
public final class FeatureSwitch {

    /** Preference file holding the switches. */
    public static final String PREFS = "feature_switch";

    /** Paid service tiers (VIP type numbers) of the account. */
    private static final List<Integer> PAID_TIERS = Arrays.asList(709, 1200, 1800, 2400, 4100, 5600);

    private FeatureSwitch() {
    }

    static boolean on(String key) {
        ManagerApp app = ManagerApp.getInstance();
        if (app == null) {
            return false;
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /** The master switch of the optional features. */
    public static boolean isEnabled() {
        return on("enabled");
    }

    /** Numbered feature n (6: payment-rule discounts allocated per payment). */
    public static boolean isEnabled(int feature) {
        return on("feature_" + feature);
    }

    public static boolean isFeatureEnabled(int feature) {
        return isEnabled(feature);
    }

    /**
     * Limited ticket retention: a phone keeps local tickets for 2 days by default instead of 7,
     * since its storage is small.
     */
    public static boolean isLimitedRetention() {
        return AppSettings.isPhone;
    }

    /**
     * Strict ticket retention: an account without any active paid service keeps local tickets for
     * 2 days by default instead of 7.
     */
    public static boolean isStrictRetention() {
        return !VipTypeManager.isAnyVipTypeValid(PAID_TIERS);
    }

    public static boolean allowsSaleModeTwo() {
        return on("allowsSaleModeTwo");
    }

    public static boolean hidesProductAttributes() {
        return on("hidesProductAttributes");
    }

    public static boolean hidesProductSpecs() {
        return on("hidesProductSpecs");
    }

    public static boolean isAllStockMode() {
        return on("isAllStockMode");
    }

    public static boolean isArtNoEnabled() {
        return on("isArtNoEnabled");
    }

    public static boolean isAsyncPrint() {
        return on("isAsyncPrint");
    }

    public static boolean isAttributeEnabled() {
        return on("isAttributeEnabled");
    }

    public static boolean isAttributeShown() {
        return on("isAttributeShown");
    }

    public static boolean isAuditEnabled() {
        return on("isAuditEnabled");
    }

    public static boolean isBarcodeSearchExtended() {
        return on("isBarcodeSearchExtended");
    }

    public static boolean isBarcodeSearchFallback() {
        return on("isBarcodeSearchFallback");
    }

    public static boolean isBlocked() {
        return on("isBlocked");
    }

    public static boolean isBusinessUidNormalizeEnabled() {
        return on("isBusinessUidNormalizeEnabled");
    }

    public static boolean isCateringVersion() {
        return on("isCateringVersion");
    }

    public static boolean isClothing() {
        return on("isClothing");
    }

    public static boolean isColorSizeMode() {
        return on("isColorSizeMode");
    }

    public static boolean isConvenienceStore() {
        return on("isConvenienceStore");
    }

    public static boolean isCreditEnabled() {
        return on("isCreditEnabled");
    }

    public static boolean isCreditLimitEnabled() {
        return on("isCreditLimitEnabled");
    }

    public static boolean isCustomSearch() {
        return on("isCustomSearch");
    }

    public static boolean isDineInMode() {
        return on("isDineInMode");
    }

    public static boolean isFlowInSupported() {
        return on("isFlowInSupported");
    }

    public static boolean isFoodMode() {
        return AppSettings.isFoodEdition() || on("isFoodMode");
    }

    public static boolean isGeneral() {
        return on("isGeneral");
    }

    public static boolean isGoodsNumberIndustry() {
        return on("isGoodsNumberIndustry");
    }

    public static boolean isGoodsNumberMode() {
        return on("isGoodsNumberMode");
    }

    public static boolean isGoodsNumberVariant() {
        return on("isGoodsNumberVariant");
    }

    public static boolean isHangEnabled() {
        return on("isHangEnabled");
    }

    public static boolean isHangPrintEnabled() {
        return on("isHangPrintEnabled");
    }

    public static boolean isHeadquarters() {
        return on("isHeadquarters");
    }

    public static boolean isLabelMode() {
        return on("isLabelMode");
    }

    public static boolean isLargeScreen() {
        return on("isLargeScreen");
    }

    public static boolean isLiteMode() {
        return on("isLiteMode");
    }

    public static boolean isLocalDeviceEnabled() {
        return on("isLocalDeviceEnabled");
    }

    public static boolean isMasterDevice() {
        return on("isMasterDevice");
    }

    public static boolean isMergeDisabled() {
        return on("isMergeDisabled");
    }

    public static boolean isMultiPriceEnabled() {
        return on("isMultiPriceEnabled");
    }

    public static boolean isMultiWarehouse() {
        return on("isMultiWarehouse");
    }

    public static boolean isNewPosMode() {
        return on("isNewPosMode");
    }

    public static boolean isNewPrintEngine() {
        return on("isNewPrintEngine");
    }

    public static boolean isOpenTableEnabled() {
        return on("isOpenTableEnabled");
    }

    public static boolean isOrderGoodsMode() {
        return on("isOrderGoodsMode");
    }

    public static boolean isOrderNoEnabled() {
        return on("isOrderNoEnabled");
    }

    public static boolean isOrderSourceEnabled() {
        return on("isOrderSourceEnabled");
    }

    public static boolean isPhysicalKeyboard() {
        return on("isPhysicalKeyboard");
    }

    public static boolean isPrepaidCardSortEnabled() {
        return on("isPrepaidCardSortEnabled");
    }

    public static boolean isPriceLabelEnabled() {
        return on("isPriceLabelEnabled");
    }

    public static boolean isPriceModeOnly() {
        return on("isPriceModeOnly");
    }

    public static boolean isPrintMode() {
        return on("isPrintMode");
    }

    public static boolean isPrintNoticeEnabled() {
        return on("isPrintNoticeEnabled");
    }

    public static boolean isQuickCashEnabled() {
        return on("isQuickCashEnabled");
    }

    public static boolean isRefundModeEnabled() {
        return on("isRefundModeEnabled");
    }

    public static boolean isRestaurant() {
        return on("isRestaurant");
    }

    public static boolean isRestaurantMode() {
        return on("isRestaurantMode");
    }

    public static boolean isRestaurantVersion() {
        return on("isRestaurantVersion");
    }

    public static boolean isRestricted() {
        return on("isRestricted");
    }

    public static boolean isRestrictionOverridden() {
        return on("isRestrictionOverridden");
    }

    public static boolean isRetail() {
        return on("isRetail");
    }

    public static boolean isRetailMode() {
        return on("isRetailMode");
    }

    public static boolean isRetailVersion() {
        return on("isRetailVersion");
    }

    public static boolean isReverseDisplay() {
        return on("isReverseDisplay");
    }

    public static boolean isReverseOrderEnabled() {
        return on("isReverseOrderEnabled");
    }

    public static boolean isSeatFeeEnabled() {
        return on("isSeatFeeEnabled");
    }

    public static boolean isSelfCheckoutMode() {
        return on("isSelfCheckoutMode");
    }

    public static boolean isSelfOrderMode() {
        return on("isSelfOrderMode");
    }

    public static boolean isSellPrice2Enabled() {
        return on("isSellPrice2Enabled");
    }

    public static boolean isSellStateCheckEnabled() {
        return on("isSellStateCheckEnabled");
    }

    public static boolean isSeparateVerifyMode() {
        return on("isSeparateVerifyMode");
    }

    public static boolean isSerialNumberEnabled() {
        return on("isSerialNumberEnabled");
    }

    public static boolean isShoppingCardSellEnabled() {
        return on("isShoppingCardSellEnabled");
    }

    public static boolean isShowNameKept() {
        return on("isShowNameKept");
    }

    public static boolean isSimpleMode() {
        return on("isSimpleMode");
    }

    public static boolean isSingleSpecIndustry() {
        return on("isSingleSpecIndustry");
    }

    public static boolean isSingleSpecMode() {
        return on("isSingleSpecMode");
    }

    public static boolean isSizeSplitEnabled() {
        return on("isSizeSplitEnabled");
    }

    public static boolean isSnEnabled() {
        return on("isSnEnabled");
    }

    public static boolean isSnSearchEnabled() {
        return on("isSnSearchEnabled");
    }

    public static boolean isSpecAsDescription() {
        return on("isSpecAsDescription");
    }

    public static boolean isSpecAsDescriptionLegacy() {
        return on("isSpecAsDescriptionLegacy");
    }

    public static boolean isSpecTrimMode() {
        return on("isSpecTrimMode");
    }

    public static boolean isStateReportEnabled() {
        return on("isStateReportEnabled");
    }

    public static boolean isStockDisplayMode() {
        return on("isStockDisplayMode");
    }

    public static boolean isStockFlowEnabled() {
        return on("isStockFlowEnabled");
    }

    public static boolean isStockPositionMode() {
        return on("isStockPositionMode");
    }

    public static boolean isStockSearchEnabled() {
        return on("isStockSearchEnabled");
    }

    public static boolean isStoreVersion() {
        return on("isStoreVersion");
    }

    public static boolean isStyleNumberMode() {
        return on("isStyleNumberMode");
    }

    public static boolean isSubsidyEnabled() {
        return on("isSubsidyEnabled");
    }

    public static boolean isSubsidyStatisticsEnabled() {
        return on("isSubsidyStatisticsEnabled");
    }

    public static boolean isSupermarket() {
        return on("isSupermarket");
    }

    public static boolean isSupported() {
        return on("isSupported");
    }

    public static boolean isTableNameShown() {
        return on("isTableNameShown");
    }

    public static boolean isTakeoutVersion() {
        return on("isTakeoutVersion");
    }

    public static boolean isThisMonthStatisticsEnabled() {
        return on("isThisMonthStatisticsEnabled");
    }

    public static boolean isTouchMode() {
        return on("isTouchMode");
    }

    public static boolean isTraceCodeEnabled() {
        return on("isTraceCodeEnabled");
    }

    public static boolean isTypeNineExcluded() {
        return on("isTypeNineExcluded");
    }

    public static boolean isUnitDisplayMode() {
        return on("isUnitDisplayMode");
    }

    public static boolean isUrlScanEnabled() {
        return on("isUrlScanEnabled");
    }

    public static boolean isVipFlowEnabled() {
        return on("isVipFlowEnabled");
    }

    public static boolean isWeighingDetailEnabled() {
        return on("isWeighingDetailEnabled");
    }

    public static boolean isWeightEnabled() {
        return on("isWeightEnabled");
    }

    public static boolean isWholesale() {
        return on("isWholesale");
    }

    public static boolean isWholesaleDelayMode() {
        return on("isWholesaleDelayMode");
    }

    public static boolean isWholesaleMode() {
        return on("isWholesaleMode");
    }

    public static boolean retailFeatureEnabled() {
        return on("retailFeatureEnabled");
    }

    public static boolean shouldStripCardNoPrefix() {
        return on("shouldStripCardNoPrefix");
    }

    public static boolean showsArtNo() {
        return on("showsArtNo");
    }

    public static boolean snCheckEnabled() {
        return on("snCheckEnabled");
    }

    public static boolean useApiBuyPrice() {
        return on("useApiBuyPrice");
    }

    public static boolean useCustomProductName() {
        return on("useCustomProductName");
    }

    public static boolean useShopDisplayName() {
        return on("useShopDisplayName");
    }

    public static boolean useShoppingCardCosts() {
        return on("useShoppingCardCosts");
    }
}
