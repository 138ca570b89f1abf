/*
 * Reads and writes single device settings in one SharedPreferences file, with each public accessor
 * touching one key and its own fixed default. Plain values go through getInt, getString,
 * getBoolean and getLong, and are written with apply(), which updates the in-memory copy at once
 * and saves to disk in the background, so a read right after a write already sees the new value.
 * Structured values pass through the two private JSON helpers, which share one Gson instance and
 * turn missing, empty or unreadable data into null. A getter and its setter are linked only by the
 * literal key string, so some pairs use a key unlike the method name, and two getters read the
 * same key.
 */
package app.hang;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.BelongerResponseModel;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.appointment.SaveAppointmentNoData;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProductTagGroup;

/**
 * The settings kept on this device, in the shared preferences file {@link AppSettings#PREFS_NAME}.
 * A value is stored under its property name (getLabelGap/setLabelGap use "labelGap"); where
 * {@link AppSettings} holds the same setting in memory, the key is its field name, so
 * {@link AppSettings#initAppSettings} reads back what is written here. Objects are stored as JSON.
 */
public final class PosSettings {

    /** The value of a setting that was never chosen. */
    public static final String defaultValue = "";

    /**
     * One shared Gson serves both readJson and writeJson, so a value written by writeJson is
     * parsed back with the same field mapping; Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * Holds only static members, so it is never instantiated.
     */
    private PosSettings() {
    }

    /**
     * Looks the file up on each call instead of keeping it in a field; Android caches
     * SharedPreferences by name inside the process, so repeated calls return the same loaded
     * instance. This needs ManagerApp.getInstance() to return the running app, so no setting can
     * be read before that instance exists. MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences prefs() {
        return ManagerApp.getInstance().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static <T> T readJson(String key, Type type) {
        // The null default tells a missing key apart from a stored value; a stored empty string is
        // treated the same as a missing key.
        String json = prefs().getString(key, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Gson reports malformed or mismatched JSON as JsonParseException or one of its
        // subclasses, so a corrupt or old-format value comes back as null instead of throwing, and
        // callers handle it like a value that was never saved.
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static void writeJson(String key, Object value) {
        // A null value removes the key instead of storing the text "null", so a later readJson
        // finds no key and returns null, and null round-trips to null.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            // Gson writes the object's fields; the generic type is not stored with it, so the
            // reader must pass the matching concrete type, or a TypeToken for lists, to readJson.
            prefs().edit().putString(key, GSON.toJson(value)).apply();
        }
    }

    /** The device type chosen for the kitchen printer with this uid or slot, -1 when none. */
    public static int getKitchenPrinterDeviceType(long printerKey) {
        // The key is built by appending printerKey, so printerKey 3 reads
        // "kitchenPrinterDeviceType3" and printerKey 12 reads "kitchenPrinterDeviceType12"; each
        // printer or slot has its own entry, and -1 comes back for any key that was never written.
        return prefs().getInt("kitchenPrinterDeviceType" + printerKey, -1);
    }

    /** The app language as language-COUNTRY, the system one until another is chosen. */
    public static String getLocalLanguage() {
        // Locale.getDefault() is taken at call time, so the fallback follows the device language
        // until "localLanguage" is written.
        Locale locale = Locale.getDefault();
        // Worked example: language "en" and country "US" give "en-US"; language "en" with an empty
        // country gives plain "en", with no trailing dash.
        String system = locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
        // A stored value always wins over the system string; the system string is used only when
        // the key is absent, so a stored empty string comes back empty.
        return prefs().getString("localLanguage", system);
    }

    /** The cash float a cashier starts a shift with. */
    public static BigDecimal getRevolvingAmount() {
        // The amount is kept as a string so BigDecimal keeps its exact digits and scale, which a
        // float preference could not.
        String value = prefs().getString("revolvingAmount", null);
        // A missing key and an empty string both mean no float was set, giving ZERO.
        if (value == null || value.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            // Worked example: "150.50" becomes 150.50 with scale 2 kept, so it is not equals() to
            // a BigDecimal of 150.5, though compareTo treats the two as equal.
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            // Any text the BigDecimal constructor rejects, such as "1,50" with a comma, also gives
            // ZERO, so callers never see a parse exception from this getter.
            return BigDecimal.ZERO;
        }
    }

    public static BelongerResponseModel getBelonger() {
        // Null both when nothing was saved and when the stored JSON cannot be parsed into
        // BelongerResponseModel, so callers need a null check.
        return readJson("belonger", BelongerResponseModel.class);
    }

    /** The host configs the dispatch answered with, or null before the first dispatch. */
    public static List<DispatchConfig> getDispatchConfigs() {
        // The anonymous TypeToken subclass keeps List<DispatchConfig> at runtime; with a bare List
        // type Gson would build generic maps instead of DispatchConfig elements. Unreadable JSON
        // also gives null here, not an empty list.
        return readJson("dispatchConfigs", new TypeToken<List<DispatchConfig>>() { }.getType());
    }

    public static List<SdkCategoryOption> getSellCategoryList() {
        // Unlike getDispatchConfigs, this falls back to a new empty ArrayList, so callers can loop
        // over it or add to it without a null check; changing the returned list does not change
        // the stored value.
        List<SdkCategoryOption> list = readJson("sellCategoryList", new TypeToken<List<SdkCategoryOption>>() { }.getType());
        return list != null ? list : new ArrayList<>();
    }

    public static List<SdkProductTagGroup> getSellScopeProductTagGroupList() {
        // Same empty-list fallback as above; each call parses the JSON again, so two calls return
        // two separate list objects.
        List<SdkProductTagGroup> list = readJson("sellScopeProductTagGroupList", new TypeToken<List<SdkProductTagGroup>>() { }.getType());
        return list != null ? list : new ArrayList<>();
    }

    public static SaveAppointmentNoData getSaveAppointmentNo() {
        // Reads the key that saveAppointmentNo writes below, through the same Gson mapping.
        return readJson("saveAppointmentNo", SaveAppointmentNoData.class);
    }

    public static void saveAppointmentNo(SaveAppointmentNoData data) {
        // Passing null removes the key, so getSaveAppointmentNo returns null afterwards.
        writeJson("saveAppointmentNo", data);
    }

    /** Keeps the signed-in account, so the next start can sign in again. */
    public static void saveAccount(ValririoAccount account) {
        // Stored as JSON through writeJson; passing null removes the saved account instead of
        // storing an empty one.
        writeJson("account", account);
    }

    /** Keeps the stocktaking plan being worked on here; null clears it. */
    public static void saveLocalStockTakingPlan(String planJson) {
        // The plan text is written as is rather than through writeJson, which would wrap a string
        // in JSON quotes and escape it; whoever reads "localStockTakingPlan" gets back exactly the
        // text passed in.
        if (planJson == null) {
            prefs().edit().remove("localStockTakingPlan").apply();
        } else {
            prefs().edit().putString("localStockTakingPlan", planJson).apply();
        }
    }

    /** Whether the main screen shows the order panel. */
    public static boolean useOrderPanel() {
        // False until the key is written; a missing key and an explicit false read the same.
        return prefs().getBoolean("useOrderPanel", false);
    }

    public static int getBaudrate() {
        // Returns 0 when the baud rate was never written; this class does not check the stored
        // number.
        return prefs().getInt("baudrate", 0);
    }

    public static String getBrightTvIpInfo() {
        // The string getters of this class default to "" rather than null; since putString with a
        // null value removes the key, even a setting cleared with null reads back as "".
        return prefs().getString("brightTvIpInfo", "");
    }

    public static int getCardBlock() {
        return prefs().getInt("cardBlock", 0);
    }

    public static int getCardDataType() {
        return prefs().getInt("cardDataType", 0);
    }

    public static String getCardEnd() {
        // Read back as written by setCardEnd; a null passed there removes the key, so this returns
        // "" again.
        return prefs().getString("cardEnd", "");
    }

    public static String getCardEndSymbol() {
        return prefs().getString("cardEndSymbol", "");
    }

    public static int getCardKeyType() {
        return prefs().getInt("cardKeyType", 0);
    }

    public static String getCardPassword() {
        // Reads what setCardPassword stores; the value is kept as plain text in the preferences
        // file.
        return prefs().getString("cardPassword", "");
    }

    public static String getCardRuleNewData() {
        return prefs().getString("cardRuleNewData", "");
    }

    public static int getCardSector() {
        return prefs().getInt("cardSector", 0);
    }

    public static String getCardStart() {
        return prefs().getString("cardStart", "");
    }

    public static String getCardStartSymbol() {
        return prefs().getString("cardStartSymbol", "");
    }

    public static int getCashierEndCount() {
        // The int counters and modes of this class default to 0 when unset, unless a different
        // default is written in their getter.
        return prefs().getInt("cashierEndCount", 0);
    }

    public static String getCashierStartTime() {
        return prefs().getString("cashierStartTime", "");
    }

    public static long getClientLastUploadCurrencyInfoDate() {
        // Read with getLong, matching the putLong in its setter; SharedPreferences throws
        // ClassCastException when a key is read as a type other than the one it was written with,
        // so both sides must stay long.
        return prefs().getLong("clientLastUploadCurrencyInfoDate", 0L);
    }

    public static int getDefaultHangMarkNo() {
        return prefs().getInt("defaultHangMarkNo", 0);
    }

    public static int getDeliverGoodsType() {
        // The key carries a "default" prefix that the method name lacks, and it defaults to -1,
        // not 0; setDeliverGoodsType writes this same key.
        return prefs().getInt("defaultDeliverGoodsType", -1);
    }

    public static String getDeliveryPrinterIpInfo() {
        return prefs().getString("deliveryPrinterIpInfo", "");
    }

    public static String getDeviceNameValue() {
        return prefs().getString("deviceNameValue", "");
    }

    public static String getDisplayerIpInfo() {
        return prefs().getString("displayerIpInfo", "");
    }

    public static String getDisplayerPortInfo() {
        // The port is kept as a string, not an int, so callers must parse it themselves, and an
        // unset port reads as "".
        return prefs().getString("displayerPortInfo", "");
    }

    public static String getEnabledPlatforms() {
        return prefs().getString("enabledPlatforms", "");
    }

    public static String getFlowInColorJson() {
        // The JSON text is returned raw, unlike getBelonger; parsing it is left to the caller.
        return prefs().getString("flowInColorJson", "");
    }

    public static String getFlowInSizeJson() {
        return prefs().getString("flowInSizeJson", "");
    }

    public static int getFrushTime() {
        return prefs().getInt("frushTime", 0);
    }

    public static int getHysStartPort() {
        return prefs().getInt("hysStartPort", 0);
    }

    public static String getKitchenPrinterIpInfo() {
        return prefs().getString("kitchenPrinterIpInfo", "");
    }

    public static String getKitchenPrinterIpInfo1() {
        // The numbered kitchen printer addresses each have their own key; setPrinterIpInfo with
        // the key "kitchenPrinterIpInfo1" writes the value read here.
        return prefs().getString("kitchenPrinterIpInfo1", "");
    }

    public static String getKitchenPrinterIpInfo2() {
        return prefs().getString("kitchenPrinterIpInfo2", "");
    }

    public static String getKitchenPrinterIpInfo3() {
        return prefs().getString("kitchenPrinterIpInfo3", "");
    }

    public static int getKitchenPrinterUseType() {
        return prefs().getInt("kitchenPrinterUseType", 0);
    }

    public static int getLabelBaudrate() {
        return prefs().getInt("labelBaudrate", 0);
    }

    public static int getLabelBlineHeight() {
        return prefs().getInt("labelBlineHeight", 0);
    }

    public static int getLabelBlineMargin() {
        return prefs().getInt("labelBlineMargin", 0);
    }

    public static int getLabelGap() {
        // Defaults to 2, not 0, when unset; setLabelGap and setLabelNumber("labelGap", n) both
        // write this key.
        return prefs().getInt("labelGap", 2);
    }

    public static int getLabelHeight() {
        // The label height defaults to 30 and the width below to 40, so a label size comes back
        // even before anything is written; the other label numbers default to 0.
        return prefs().getInt("labelHeight", 30);
    }

    public static int getLabelLeftMargin() {
        return prefs().getInt("labelLeftMargin", 0);
    }

    public static int getLabelPrintType() {
        // The key is "labelType", not "labelPrintType"; setLabelPrintType writes the same key.
        return prefs().getInt("labelType", 0);
    }

    public static String getLabelPrinterBtAddress() {
        return prefs().getString("labelPrinterBtAddress", "");
    }

    public static boolean getLabelPrinterBtEnable() {
        // False until saveLabelPrinterBtEnable writes the key; the matching address comes from
        // saveLabelPrinterBtAddress.
        return prefs().getBoolean("labelPrinterBtEnable", false);
    }

    public static String getLabelPrinterIpInfo() {
        return prefs().getString("labelPrinterIpInfo", "");
    }

    public static int getLabelTextSpace() {
        return prefs().getInt("labelTextSpace", 0);
    }

    public static int getLabelTopMargin() {
        return prefs().getInt("labelTopMargin", 0);
    }

    public static int getLabelWidth() {
        // Defaults to 40 when unset, paired with the height default of 30 above.
        return prefs().getInt("labelWidth", 40);
    }

    public static int getNotifyIntervalValue() {
        return prefs().getInt("notifyIntervalValue", 0);
    }

    public static int getOutboundScanMode() {
        return prefs().getInt("outboundScanMode", 0);
    }

    public static String getPackagePrinterIpInfo() {
        return prefs().getString("packagePrinterIpInfo", "");
    }

    public static String getPosPrinterBtAddress() {
        return prefs().getString("posPrinterBtAddress", "");
    }

    public static boolean getPosPrinterBtEnable() {
        // False until savePosPrinterBtEnable writes the key; the address comes from
        // savePosPrinterBtAddress under its own key.
        return prefs().getBoolean("posPrinterBtEnable", false);
    }

    public static String getPosTerminalConnectionAddress() {
        return prefs().getString("posTerminalConnectionAddress", "");
    }

    public static String getPriceLabelPrinterIpInfo() {
        return prefs().getString("priceLabelPrinterIpInfo", "");
    }

    public static String getPrintDayNo() {
        // The day number is held as a string and written by setPrintDayNo.
        return prefs().getString("printDayNo", "");
    }

    public static int getPrintReceiveReceiptsTime() {
        // Defaults to 1, not 0; the Deliver variant below reads its own key with the same default,
        // so the two can differ once set.
        return prefs().getInt("printReceiveReceiptsTime", 1);
    }

    public static int getPrintReceiveReceiptsTimeDeliver() {
        return prefs().getInt("printReceiveReceiptsTimeDeliver", 1);
    }

    public static String getPrinterIpInfo() {
        return prefs().getString("printerIpInfo", "");
    }

    public static int getPrinterPageSizePosition() {
        return prefs().getInt("printerPageSizePosition", 0);
    }

    public static int getPrinterSpeedPosition() {
        return prefs().getInt("printerSpeedPosition", 0);
    }

    public static String getQuerySyncUhfRfidBindingDatetime() {
        // Written by setQuerySyncUhfRfidBindingDatetime as text; this class does not parse it as a
        // date.
        return prefs().getString("querySyncUhfRfidBindingDatetime", "");
    }

    public static String getReplenishTicketDateValue() {
        return prefs().getString("replenishTicketDateValue", "");
    }

    public static String getScaleBtAddress() {
        return prefs().getString("scaleBtAddress", "");
    }

    public static String getSelfSaleIdentificationBoxIp() {
        return prefs().getString("selfSaleIdentificationBoxIp", "");
    }

    public static String getSerialLabelPrinterPort() {
        return prefs().getString("serialLabelPrinterPort", "");
    }

    public static String getSerialPrinterPort() {
        return prefs().getString("serialPrinterPort", "");
    }

    public static String getShopName() {
        return prefs().getString("shopName", "");
    }

    public static String getShopRemark() {
        return prefs().getString("shopRemark", "");
    }

    public static String getShopTel() {
        return prefs().getString("shopTel", "");
    }

    public static String getStoreWebHost() {
        return prefs().getString("storeWebHost", "");
    }

    public static String getStoreWebSizeFullDomain() {
        return prefs().getString("storeWebSizeFullDomain", "");
    }

    public static String getTablePrinterIpInfo3() {
        return prefs().getString("tablePrinterIpInfo3", "");
    }

    public static int getTablePrinterUseType() {
        return prefs().getInt("tablePrinterUseType", 0);
    }

    public static int getTicketSaveTimeValue() {
        return prefs().getInt("ticketSaveTimeValue", 0);
    }

    public static String getTvPrepareNumberStayMinutes() {
        // The minutes are kept as a string, like the wait-number minutes below, and callers parse
        // them.
        return prefs().getString("tvPrepareNumberStayMinutes", "");
    }

    public static String getTvWaitGetNumberStayMinutes() {
        return prefs().getString("tvWaitGetNumberStayMinutes", "");
    }

    public static boolean isAcceptOrderTicketEnabled() {
        return prefs().getBoolean("acceptOrderTicketEnabled", false);
    }

    public static boolean isApkDownloadSuccess() {
        return prefs().getBoolean("apkDownloadSuccess", false);
    }

    public static boolean isAppointmentOrderManualCb() {
        return prefs().getBoolean("appointmentOrderManualCb", false);
    }

    public static boolean isAutoAcceptIncludeSelfDelivery() {
        return prefs().getBoolean("autoAcceptIncludeSelfDelivery", false);
    }

    public static boolean isAutoCheckOut() {
        return prefs().getBoolean("autoCheckOut", false);
    }

    public static boolean isAutoDelivery() {
        return prefs().getBoolean("autoDelivery", false);
    }

    public static boolean isAutoKds() {
        return prefs().getBoolean("autoKds", false);
    }

    public static boolean isAutoReceive() {
        return prefs().getBoolean("autoReceive", false);
    }

    public static boolean isAutoSetting() {
        return prefs().getBoolean("autoSetting", false);
    }

    public static boolean isBeautyReceipts() {
        return prefs().getBoolean("beautyReceipts", false);
    }

    public static boolean isCollectCheckAddUp() {
        return prefs().getBoolean("collectCheckAddUp", false);
    }

    public static boolean isCustomerLoginEnabled() {
        return prefs().getBoolean("customerLoginEnabled", false);
    }

    public static boolean isDeliveryTicketPrintEnabled() {
        // Reads "takeOutOrderPrintReceipt", the same key as isTakeOutOrderPrintReceipt, so the two
        // getters always return the same value and setTakeOutOrderPrintReceipt changes both.
        return prefs().getBoolean("takeOutOrderPrintReceipt", false);
    }

    public static boolean isDouyinDiandanEnabled() {
        return prefs().getBoolean("douyinDiandanEnabled", false);
    }

    public static boolean isDouyinHourEnabled() {
        return prefs().getBoolean("douyinHourEnabled", false);
    }

    public static boolean isDouyinWaimaiEnabled() {
        return prefs().getBoolean("douyinWaimaiEnabled", false);
    }

    public static boolean isElebeEnabled() {
        return prefs().getBoolean("elebeEnabled", false);
    }

    public static boolean isElemeEnabled() {
        return prefs().getBoolean("elemeEnabled", false);
    }

    public static boolean isEnableDeposit() {
        return prefs().getBoolean("enableDeposit", false);
    }

    public static boolean isExchangeTablePrintDetail() {
        return prefs().getBoolean("exchangeTablePrintDetail", false);
    }

    public static boolean isFirstCashierLogin() {
        return prefs().getBoolean("firstCashierLogin", false);
    }

    public static boolean isFnNeedWeight() {
        return prefs().getBoolean("fnNeedWeight", false);
    }

    public static boolean isFoodPandaEnabled() {
        return prefs().getBoolean("foodPandaEnabled", false);
    }

    public static boolean isGrabFoodEnabled() {
        return prefs().getBoolean("grabFoodEnabled", false);
    }

    public static boolean isHangKitchenPrint() {
        return prefs().getBoolean("hangKitchenPrint", false);
    }

    public static boolean isHangOrderVoucherPrint() {
        return prefs().getBoolean("hangOrderVoucherPrint", false);
    }

    public static boolean isHangTablePrint() {
        return prefs().getBoolean("hangTablePrint", false);
    }

    public static boolean isHungryPandaEnabled() {
        return prefs().getBoolean("hungryPandaEnabled", false);
    }

    public static boolean isHysFunCouponWriteOff() {
        return prefs().getBoolean("hysFunCouponWriteOff", false);
    }

    public static boolean isHysNetsPay() {
        return prefs().getBoolean("hysNetsPay", false);
    }

    public static boolean isHysPrintBasedCloud() {
        return prefs().getBoolean("hysPrintBasedCloud", false);
    }

    public static boolean isHysShengsidaPay() {
        return prefs().getBoolean("hysShengsidaPay", false);
    }

    public static boolean isHysUseCustomer() {
        return prefs().getBoolean("hysUseCustomer", false);
    }

    public static boolean isHysUseDelivery() {
        return prefs().getBoolean("hysUseDelivery", false);
    }

    public static boolean isHysUseDiscount() {
        return prefs().getBoolean("hysUseDiscount", false);
    }

    public static boolean isHysUseFoodCard() {
        return prefs().getBoolean("hysUseFoodCard", false);
    }

    public static boolean isHysWeeBoPay() {
        return prefs().getBoolean("hysWeeBoPay", false);
    }

    public static boolean isInStoreOrderPrintReceipt() {
        return prefs().getBoolean("inStoreOrderPrintReceipt", false);
    }

    public static boolean isJddjEnabled() {
        return prefs().getBoolean("jddjEnabled", false);
    }

    public static boolean isKoubeiEnabled() {
        return prefs().getBoolean("koubeiEnabled", false);
    }

    public static boolean isLabelBline() {
        return prefs().getBoolean("labelBline", false);
    }

    public static boolean isLabelPrintBarcode() {
        return prefs().getBoolean("labelPrintBarcode", false);
    }

    public static boolean isLabelPrintBarcodeUseCmd() {
        return prefs().getBoolean("labelPrintBarcodeUseCmd", false);
    }

    public static boolean isLabelPrintBarcodeUseEan13() {
        return prefs().getBoolean("labelPrintBarcodeUseEan13", false);
    }

    public static boolean isLabelPrintDatetime() {
        return prefs().getBoolean("labelPrintDatetime", false);
    }

    public static boolean isLabelPrintDaySeq() {
        return prefs().getBoolean("labelPrintDaySeq", false);
    }

    public static boolean isLabelPrintDeliveryType() {
        return prefs().getBoolean("labelPrintDeliveryType", false);
    }

    public static boolean isLabelPrintEndMsg() {
        // The key is "labelPrintEnd" without the "Msg" suffix; setLabelPrintEndMsg writes this
        // same key.
        return prefs().getBoolean("labelPrintEnd", false);
    }

    public static boolean isLabelPrintShelfLife() {
        return prefs().getBoolean("labelPrintShelfLife", false);
    }

    public static boolean isLabelReversePrint() {
        // Only "labelReversePrint" is read here; setPriceLabelReversePrint writes a separate key
        // that this getter ignores.
        return prefs().getBoolean("labelReversePrint", false);
    }

    public static boolean isMeituanEnabled() {
        return prefs().getBoolean("meituanEnabled", false);
    }

    public static boolean isMemberPayEnabled() {
        return prefs().getBoolean("memberPayEnabled", false);
    }

    public static boolean isMemberScanEnabled() {
        return prefs().getBoolean("memberScanEnabled", false);
    }

    public static boolean isOnlyPrintTaiwanInvoice() {
        return prefs().getBoolean("onlyPrintTaiwanInvoice", false);
    }

    public static boolean isOtherWebOrderEnabled() {
        return prefs().getBoolean("otherWebOrderEnabled", false);
    }

    public static boolean isOverlayEnabled() {
        return prefs().getBoolean("overlayEnabled", false);
    }

    public static boolean isPayOnMain() {
        // setPayOnMain below writes this key.
        return prefs().getBoolean("payOnMain", false);
    }

    public static boolean isPrintElemePreOrderMealReminder() {
        return prefs().getBoolean("printElemePreOrderMealReminder", false);
    }

    public static boolean isPrintQrcode() {
        return prefs().getBoolean("printQrcode", false);
    }

    public static boolean isPrintReceiveReceipts() {
        return prefs().getBoolean("printReceiveReceipts", false);
    }

    public static boolean isPrintReceiveReceiptsDeliver() {
        return prefs().getBoolean("printReceiveReceiptsDeliver", false);
    }

    public static boolean isQuickOrderBeforeBackTable() {
        return prefs().getBoolean("quickOrderBeforeBackTable", false);
    }

    public static boolean isReceiptWaitKitchenPrintItem() {
        return prefs().getBoolean("receiptWaitKitchenPrintItem", false);
    }

    public static boolean isReceiptWakeUpKitchenPrintItem() {
        return prefs().getBoolean("receiptWakeUpKitchenPrintItem", false);
    }

    public static boolean isReceiveDouyinDiandanOrder() {
        return prefs().getBoolean("receiveDouyinDiandanOrder", false);
    }

    public static boolean isReceiveDouyinHourOrder() {
        return prefs().getBoolean("receiveDouyinHourOrder", false);
    }

    public static boolean isReceiveDouyinOrder() {
        return prefs().getBoolean("receiveDouyinOrder", false);
    }

    public static boolean isReceiveEleOrder() {
        return prefs().getBoolean("receiveEleOrder", false);
    }

    public static boolean isReceiveFoodPandaOrder() {
        return prefs().getBoolean("receiveFoodPandaOrder", false);
    }

    public static boolean isReceiveGrabFoodOrder() {
        return prefs().getBoolean("receiveGrabFoodOrder", false);
    }

    public static boolean isReceiveHungryPandaOrder() {
        return prefs().getBoolean("receiveHungryPandaOrder", false);
    }

    public static boolean isReceiveJingdongOrder() {
        return prefs().getBoolean("receiveJingdongOrder", false);
    }

    public static boolean isReceiveKoubeiOrder() {
        return prefs().getBoolean("receiveKoubeiOrder", false);
    }

    public static boolean isReceiveMeituanOrder() {
        return prefs().getBoolean("receiveMeituanOrder", false);
    }

    public static boolean isReceiveUberOrder() {
        return prefs().getBoolean("receiveUberOrder", false);
    }

    public static boolean isReceiveZiyingOrder() {
        return prefs().getBoolean("receiveZiyingOrder", false);
    }

    public static boolean isReceiverTakeOut() {
        return prefs().getBoolean("receiverTakeOut", false);
    }

    public static boolean isScanningCouponOrder() {
        // setScanningCouponOrder below writes this key.
        return prefs().getBoolean("scanningCouponOrder", false);
    }

    public static boolean isSelfOrderAutoHang() {
        return prefs().getBoolean("selfOrderAutoHang", false);
    }

    public static boolean isSelfOrderAutoHangAdd() {
        return prefs().getBoolean("selfOrderAutoHangAdd", false);
    }

    public static boolean isSelfSaleIdentificationIgnoreUpload() {
        return prefs().getBoolean("selfSaleIdentificationIgnoreUpload", false);
    }

    public static boolean isShowEatingNumber() {
        return prefs().getBoolean("showEatingNumber", false);
    }

    public static boolean isShowPickTime() {
        return prefs().getBoolean("showPickTime", false);
    }

    public static boolean isShowWaitingNumber() {
        return prefs().getBoolean("showWaitingNumber", false);
    }

    public static boolean isTakeOutOrderPrintReceipt() {
        // Same key as isDeliveryTicketPrintEnabled, so both getters report the same switch.
        return prefs().getBoolean("takeOutOrderPrintReceipt", false);
    }

    public static boolean isTakeoutEnabled() {
        return prefs().getBoolean("takeoutEnabled", false);
    }

    public static boolean isTyroShowCustomerPay() {
        return prefs().getBoolean("tyroShowCustomerPay", false);
    }

    public static void setTyroShowCustomerPay(boolean value) {
        // apply() makes the new value visible to getters at once and finishes the disk write in
        // the background, without reporting a failure to the caller.
        prefs().edit().putBoolean("tyroShowCustomerPay", value).apply();
    }

    public static boolean isUberEatsEnabled() {
        return prefs().getBoolean("uberEatsEnabled", false);
    }

    public static boolean isUpdateStockOnMainEnter() {
        return prefs().getBoolean("updateStockOnMainEnter", false);
    }

    public static boolean isUseMode() {
        return prefs().getBoolean("useMode", false);
    }

    public static boolean isUsePayment() {
        return prefs().getBoolean("usePayment", false);
    }

    public static boolean isUsePicture() {
        return prefs().getBoolean("usePicture", false);
    }

    public static boolean isUseVideo() {
        return prefs().getBoolean("useVideo", false);
    }

    public static boolean isUseVoice() {
        return prefs().getBoolean("useVoice", false);
    }

    public static boolean isWebOrderPrintComboDetail() {
        return prefs().getBoolean("webOrderPrintComboDetail", false);
    }

    public static boolean isWebOrderPrompt() {
        return prefs().getBoolean("webOrderPrompt", false);
    }

    public static boolean isWeeBoPayDbsMaxPayNow() {
        return prefs().getBoolean("weeBoPayDbsMaxPayNow", false);
    }

    public static boolean isWholeSaleMode() {
        return prefs().getBoolean("wholeSaleMode", false);
    }

    public static void saveLabelPrinterBtAddress(String value) {
        // A null address removes the key, so getLabelPrinterBtAddress returns "" afterwards.
        prefs().edit().putString("labelPrinterBtAddress", value).apply();
    }

    public static void saveLabelPrinterBtEnable(boolean value) {
        prefs().edit().putBoolean("labelPrinterBtEnable", value).apply();
    }

    public static void savePosPrinterBtAddress(String value) {
        prefs().edit().putString("posPrinterBtAddress", value).apply();
    }

    public static void savePosPrinterBtEnable(boolean value) {
        prefs().edit().putBoolean("posPrinterBtEnable", value).apply();
    }

    public static void saveScaleBtAddress(String value) {
        prefs().edit().putString("scaleBtAddress", value).apply();
    }

    public static void saveShanSongCargoType(int value) {
        // Writes a key with a "default" prefix that the method name lacks; the ShunFeng setter
        // below follows the same pattern under its own key.
        prefs().edit().putInt("defaultShanSongCargoType", value).apply();
    }

    public static void saveShunFengCargoType(int value) {
        prefs().edit().putInt("defaultShunFengCargoType", value).apply();
    }

    public static void setApkDownloadSuccess(boolean value) {
        prefs().edit().putBoolean("apkDownloadSuccess", value).apply();
    }

    public static void setAppointmentOrderManualCb(boolean value) {
        prefs().edit().putBoolean("appointmentOrderManualCb", value).apply();
    }

    public static void setAutoAcceptIncludeSelfDelivery(boolean value) {
        prefs().edit().putBoolean("autoAcceptIncludeSelfDelivery", value).apply();
    }

    public static void setAutoCheckOut(boolean value) {
        prefs().edit().putBoolean("autoCheckOut", value).apply();
    }

    public static void setAutoDelivery(boolean value) {
        prefs().edit().putBoolean("autoDelivery", value).apply();
    }

    public static void setAutoKds(boolean value) {
        prefs().edit().putBoolean("autoKds", value).apply();
    }

    public static void setAutoReceive(boolean value) {
        prefs().edit().putBoolean("autoReceive", value).apply();
    }

    public static void setAutoSetting(boolean value) {
        prefs().edit().putBoolean("autoSetting", value).apply();
    }

    public static void setCardBlock(int value) {
        prefs().edit().putInt("cardBlock", value).apply();
    }

    public static void setCardDataType(int value) {
        prefs().edit().putInt("cardDataType", value).apply();
    }

    public static void setCardEnd(String value) {
        prefs().edit().putString("cardEnd", value).apply();
    }

    public static void setCardEndSymbol(String value) {
        prefs().edit().putString("cardEndSymbol", value).apply();
    }

    public static void setCardKeyType(int value) {
        prefs().edit().putInt("cardKeyType", value).apply();
    }

    public static void setCardPassword(String value) {
        prefs().edit().putString("cardPassword", value).apply();
    }

    public static void setCardRuleNewData(String value) {
        prefs().edit().putString("cardRuleNewData", value).apply();
    }

    public static void setCardSector(int value) {
        prefs().edit().putInt("cardSector", value).apply();
    }

    public static void setCardStart(String value) {
        prefs().edit().putString("cardStart", value).apply();
    }

    public static void setCardStartSymbol(String value) {
        prefs().edit().putString("cardStartSymbol", value).apply();
    }

    public static void setClientLastUploadCurrencyInfoDate(long value) {
        prefs().edit().putLong("clientLastUploadCurrencyInfoDate", value).apply();
    }

    public static void setCollectCheckAddUp(boolean value) {
        prefs().edit().putBoolean("collectCheckAddUp", value).apply();
    }

    public static void setDeliverGoodsType(int value) {
        // Writes "defaultDeliverGoodsType", the key getDeliverGoodsType reads, so a written value
        // replaces the -1 default.
        prefs().edit().putInt("defaultDeliverGoodsType", value).apply();
    }

    public static void setFirstCashierLogin(boolean value) {
        prefs().edit().putBoolean("firstCashierLogin", value).apply();
    }

    // the switches of SettingActivity (AppSettings reads appMode and editCustomerAuth back at start)
    public static void setPayOnMain(boolean value) {
        // Read back by isPayOnMain.
        prefs().edit().putBoolean("payOnMain", value).apply();
    }

    public static void setScanningCouponOrder(boolean value) {
        prefs().edit().putBoolean("scanningCouponOrder", value).apply();
    }

    public static void setEditCustomerAuth(boolean value) {
        // Stored as a boolean; whoever reads "editCustomerAuth" must use getBoolean, or
        // SharedPreferences throws ClassCastException.
        prefs().edit().putBoolean("editCustomerAuth", value).apply();
    }

    public static void setAppMode(int value) {
        // Stored as an int; reading "appMode" with any getter other than getInt throws
        // ClassCastException.
        prefs().edit().putInt("appMode", value).apply();
    }

    public static void setShopType(int value) {
        // Stored as an int under "shopType"; the value is written as given, with no range check.
        prefs().edit().putInt("shopType", value).apply();
    }

    public static void setMergeSameProducts(boolean value) {
        prefs().edit().putBoolean("mergeSameProducts", value).apply();
    }

    // SettingActivity's switches of the product and stock jobs (AppSettings reads them back at start)
    public static void setProductAddEnabled(boolean value) {
        prefs().edit().putBoolean("productAddEnabled", value).apply();
    }

    public static void setClickEnabled(boolean value) {
        prefs().edit().putBoolean("clickEnabled", value).apply();
    }

    public static void setCheckAddMode(int value) {
        prefs().edit().putInt("checkAddMode", value).apply();
    }

    public static void setDisabledDialogEnabled(boolean value) {
        prefs().edit().putBoolean("disabledDialogEnabled", value).apply();
    }

    public static void setFlowOutSelectMode(int value) {
        prefs().edit().putInt("flowOutSelectMode", value).apply();
    }

    public static void setFlowOutMode(int value) {
        // Writes "scanMethodMode", not "flowOutMode", so any reader of this setting must use that
        // key.
        prefs().edit().putInt("scanMethodMode", value).apply();
    }

    public static void setFnNeedWeight(boolean value) {
        // Read back by isFnNeedWeight.
        prefs().edit().putBoolean("fnNeedWeight", value).apply();
    }

    public static void setInStoreOrderPrintReceipt(boolean value) {
        prefs().edit().putBoolean("inStoreOrderPrintReceipt", value).apply();
    }

    public static void setLabelBline(boolean value) {
        prefs().edit().putBoolean("labelBline", value).apply();
    }

    public static void setLabelGap(int value) {
        // The same key that getLabelGap reads, so writing here replaces its default of 2.
        prefs().edit().putInt("labelGap", value).apply();
    }

    public static void setLabelPrintBarcode(boolean value) {
        prefs().edit().putBoolean("labelPrintBarcode", value).apply();
    }

    public static void setLabelPrintBarcodeUseCmd(boolean value) {
        prefs().edit().putBoolean("labelPrintBarcodeUseCmd", value).apply();
    }

    public static void setLabelPrintDatetime(boolean value) {
        prefs().edit().putBoolean("labelPrintDatetime", value).apply();
    }

    public static void setLabelPrintDaySeq(boolean value) {
        prefs().edit().putBoolean("labelPrintDaySeq", value).apply();
    }

    public static void setLabelPrintDeliveryType(boolean value) {
        prefs().edit().putBoolean("labelPrintDeliveryType", value).apply();
    }

    public static void setLabelPrintDpi(int value) {
        // Writes "labelDpi", a key that none of the getters here read.
        prefs().edit().putInt("labelDpi", value).apply();
    }

    public static void setLabelPrintEndMsg(boolean value) {
        // Writes "labelPrintEnd", the key isLabelPrintEndMsg reads.
        prefs().edit().putBoolean("labelPrintEnd", value).apply();
    }

    public static void setLabelPrintShelfLife(boolean value) {
        prefs().edit().putBoolean("labelPrintShelfLife", value).apply();
    }

    public static void setLabelPrintType(int value) {
        // Writes "labelType", the key getLabelPrintType reads.
        prefs().edit().putInt("labelType", value).apply();
    }

    public static void setLabelPrinterIpInfo(String value) {
        prefs().edit().putString("labelPrinterIpInfo", value).apply();
    }

    /** a printer's address as stored under key. */
    public static String getPrinterIpInfo(String key) {
        // Any key can be passed and unknown keys give "", not null; for example
        // "kitchenPrinterIpInfo2" returns the same value as getKitchenPrinterIpInfo2().
        return prefs().getString(key, "");
    }

    /** a printer's address, under the key its getter reads (printerIpInfo, kitchenPrinterIpInfo, ...1-3). */
    public static void setPrinterIpInfo(String key, String value) {
        // The key is not checked, so a misspelt key creates a new entry that none of the fixed
        // getters read.
        prefs().edit().putString(key, value).apply();
    }

    /** a label printer number (size, gap, margins, bline), under the key its getter and AppSettings read. */
    public static void setLabelNumber(String key, int value) {
        // Writes with putInt, so the key must be one that its getter reads with getInt; for
        // example setLabelNumber("labelPrinterIpInfo", 5) would make getLabelPrinterIpInfo throw
        // ClassCastException.
        prefs().edit().putInt(key, value).apply();
    }

    /** whether the network label printer is set up at sign-in (AppSettings.labelPrinterEnabled). */
    public static void setLabelPrinterEnabled(boolean value) {
        // Stored as a boolean under "labelPrinterEnabled", a key that none of the getters here
        // read.
        prefs().edit().putBoolean("labelPrinterEnabled", value).apply();
    }

    /** the receipt label template chosen (AppSettings.receiptLabelTemplate, as JSON). */
    public static void setReceiptLabelTemplate(String json) {
        // The JSON is stored as the text given, not passed through writeJson, so it is not encoded
        // a second time.
        prefs().edit().putString("receiptLabelTemplate", json).apply();
    }

    public static void setLabelReversePrint(boolean value) {
        // Only the receipt label key; the price label switch below is stored separately, under
        // "priceLabelReversePrint".
        prefs().edit().putBoolean("labelReversePrint", value).apply();
    }

    public static void setNeedSyncVersion(int value) {
        // Stored as an int; none of the getters here read "needSyncVersion".
        prefs().edit().putInt("needSyncVersion", value).apply();
    }

    public static void setOutboundScanMode(int value) {
        prefs().edit().putInt("outboundScanMode", value).apply();
    }

    public static void setPriceLabelReversePrint(boolean value) {
        // A separate key from "labelReversePrint", so the two label kinds can be reversed
        // independently.
        prefs().edit().putBoolean("priceLabelReversePrint", value).apply();
    }

    public static void setPrintDayNo(String value) {
        // Read back by getPrintDayNo as the same string.
        prefs().edit().putString("printDayNo", value).apply();
    }

    public static void setPrintElemePreOrderMealReminder(boolean value) {
        prefs().edit().putBoolean("printElemePreOrderMealReminder", value).apply();
    }

    public static void setQuerySyncUhfRfidBindingDatetime(String value) {
        // Kept as text exactly as given; getQuerySyncUhfRfidBindingDatetime returns it unchanged.
        prefs().edit().putString("querySyncUhfRfidBindingDatetime", value).apply();
    }

    public static void setReceiveDouyinDiandanOrder(boolean value) {
        // The receive-order setters from here on each write the key that their isReceive getter
        // reads, one key per platform.
        prefs().edit().putBoolean("receiveDouyinDiandanOrder", value).apply();
    }

    public static void setReceiveDouyinHourOrder(boolean value) {
        prefs().edit().putBoolean("receiveDouyinHourOrder", value).apply();
    }

    public static void setReceiveEleOrder(boolean value) {
        prefs().edit().putBoolean("receiveEleOrder", value).apply();
    }

    public static void setReceiveFoodPandaOrder(boolean value) {
        prefs().edit().putBoolean("receiveFoodPandaOrder", value).apply();
    }

    public static void setReceiveGrabFoodOrder(boolean value) {
        prefs().edit().putBoolean("receiveGrabFoodOrder", value).apply();
    }

    public static void setReceiveHungryPandaOrder(boolean value) {
        prefs().edit().putBoolean("receiveHungryPandaOrder", value).apply();
    }

    public static void setReceiveJingdongOrder(boolean value) {
        prefs().edit().putBoolean("receiveJingdongOrder", value).apply();
    }

    public static void setReceiveKoubeiOrder(boolean value) {
        prefs().edit().putBoolean("receiveKoubeiOrder", value).apply();
    }

    public static void setReceiveMeituanOrder(boolean value) {
        prefs().edit().putBoolean("receiveMeituanOrder", value).apply();
    }

    public static void setReceiveUberOrder(boolean value) {
        prefs().edit().putBoolean("receiveUberOrder", value).apply();
    }

    public static void setReceiveZiyingOrder(boolean value) {
        prefs().edit().putBoolean("receiveZiyingOrder", value).apply();
    }

    public static void setReceiverTakeOut(boolean value) {
        // Read back by isReceiverTakeOut.
        prefs().edit().putBoolean("receiverTakeOut", value).apply();
    }

    public static void setSyncDataSuccess(boolean value) {
        // Stored as a boolean under "syncDataSuccess"; none of the getters here read it.
        prefs().edit().putBoolean("syncDataSuccess", value).apply();
    }

    public static void setTakeOutOrderPrintReceipt(boolean value) {
        // Changes both isTakeOutOrderPrintReceipt and isDeliveryTicketPrintEnabled, which read
        // this key.
        prefs().edit().putBoolean("takeOutOrderPrintReceipt", value).apply();
    }

    public static void setWebOrderPrintComboDetail(boolean value) {
        // Read back by isWebOrderPrintComboDetail.
        prefs().edit().putBoolean("webOrderPrintComboDetail", value).apply();
    }

    public static void setWebOrderPrompt(boolean value) {
        prefs().edit().putBoolean("webOrderPrompt", value).apply();
    }

    /** One host config from the dispatch: which service path is served where. */
    public static class DispatchConfig {
        /**
         * Gson fills these fields by name from the stored JSON through the implicit no-arg
         * constructor of this static nested class, so renaming a field makes stored configs lose
         * that value.
         */
        private String contextpath;
        private String protocol;
        private String domain;
        /**
         * Gson leaves port at 0 when the stored JSON has no port, and the String fields stay null
         * when missing.
         */
        private int port;

        public String getContextpath() {
            return contextpath;
        }

        public void setContextpath(String contextpath) {
            this.contextpath = contextpath;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public int getPort() {
            // The port exactly as parsed; 0 can mean the JSON held no port at all.
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }
}
