/*
 * Keeps the settings as static fields and fills them by reflection, so adding a setting needs only
 * a non-final static field whose name matches its key in the preferences file and whose type load
 * handles. initAppSettings must run first: it keeps the application context, records device facts,
 * then loads the file and the currency settings. loadConfig197 later reruns only the file load.
 * Ten private switches load the same way and are read through getters. The nested classes are the
 * shapes that JSON-stored settings are turned into.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncClientPrintTemplate;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/**
 * The settings the app reads at run time, held in static fields. {@link #initAppSettings(Context)}
 * fills them from the shared preferences file {@link #PREFS_NAME} (the one {@code PosSettings}
 * writes), each field under its own name: numbers, flags and text as they are, other types as
 * JSON. A field with no stored value keeps its default. Callers assign fields directly for the
 * running session and persist through {@code PosSettings}.
 */
public final class AppSettings {

    /**
     * The same file is read or written by PosSettings and AiAdState. A key renamed there stops
     * loading here, because load matches keys to field names.
     */
    public static final String PREFS_NAME = ManagerApp.SETTINGS_FILE;

    /**
     * Final, so load passes over it. It is used only to turn stored JSON back into objects.
     */
    private static final Gson GSON = new Gson();

    /** Whether the account may sell in retail mode; nothing in the app reads it from the account, so it stays on. */
    public static boolean accountSaleAllowed = true;
    public static boolean adapterCloudBellSwitchOn;
    public static boolean aiVoiceEnabled;
    public static boolean allowClientCheckout;
    public static boolean allowNoStockCase;
    public static int amountRoundMode;
    public static int amountRounding;
    /**
     * amountScale starts at 0 and priceScale at 2. load replaces either one only when its key is
     * stored.
     */
    public static int amountScale = 0;
    public static int appMode;
    public static String appName = "";
    public static boolean appointmentEnabled;
    public static boolean appointmentNoEnabled;
    public static int attributeDisplayMode;
    public static boolean authCodeCustomerFlag1;
    public static boolean authCodeCustomerFlag2;
    public static boolean authEnabled;
    public static boolean autoAcceptIncludeSelfDelivery;
    public static boolean autoCutPaper;
    public static boolean autoPrintTicket;
    public static boolean autoShowRecharge;
    public static boolean auxUnitEnabled;
    /**
     * Object-typed settings such as this start null and stay null when no JSON is stored, so
     * readers must check for null before use.
     */
    public static BarcodeDataFormatSetting barcodeDataFormat;
    /**
     * String settings start as empty text, not null.
     */
    public static String barcodeFormat = "";
    public static String barcodePrefix = "";
    public static String barcodeScaleSetting = "";
    public static boolean batchCostEnabled;
    public static boolean batchEnabled;
    public static boolean batchManageEnabled;
    public static boolean batchStockEnabled;
    public static boolean batchSwitch;
    public static boolean brandNoRuleEnabled;
    public static int businessMode;
    public static int businessType;
    public static boolean canQueryChainStoreStock;
    public static int cardReaderType;
    public static boolean caseBatchEnabled;
    public static boolean caseItemExcluded;
    public static boolean caseModeEnabled;
    public static boolean caseProductFlagEnabled;
    public static boolean caseProductMode;
    public static boolean caseStockJudgeForProductStock;
    public static boolean caseUnpackEnabled;
    public static boolean cashierHandoverEnabled;
    public static int cashierLimit;
    public static boolean categoryPriceEnabled;
    public static boolean categoryStockFilter;
    public static int checkAddMode;
    public static boolean checkCaseItemStock;
    public static boolean checkOutOnly;
    public static boolean checkOutboundStock;
    public static int checkScanMode;
    public static boolean checkStock;
    public static boolean checkStockBeforeOrder;
    public static boolean checkStopSelling;
    public static boolean checkoutBlocked;
    public static String chitPrinterTemplate = "";
    public static String chitPrinterTemplate80 = "";
    public static boolean clickEnabled;
    public static String clientAppKey = "";
    public static int clientPrintMode;
    public static boolean cloudPrintEnabled;
    public static int cloudPrintInterval;
    public static int cloudPrintRetry;
    public static int cloudPrintTimeout;
    public static boolean compactMode;
    public static String company = "";
    public static boolean continueAddAllowed;
    public static boolean countEnabled;
    public static boolean couponUseOriginalAmount;
    public static int customRetentionDays;
    public static boolean customRetentionEnabled;
    public static boolean customerCheckEnabled;
    public static boolean customerConsumeLimit;
    /**
     * Null when not stored. When it is stored, its amount may still be null if the JSON lacked
     * that key.
     */
    public static DepositRule customerDepositRule;
    public static boolean customerDiscountOnlyBalancePay;
    public static int customerInfoMaskType;
    public static int customerLookupMode;
    /**
     * The two verify configs load from separate keys. A missing one leaves its field null, not a
     * config of zeros.
     */
    public static PayVerifyConfig customerPayPasswordConfig;
    public static PayVerifyConfig customerPaySmsConfig;
    public static boolean customerPrepaidEnabled;
    /** The customer's pass-card list picks cards for the sale (AppContext.isPassProductSelectMode); a Settings switch. */
    public static boolean passProductSelectMode;
    public static boolean customerPriceEnabled;
    public static boolean customerRequired;
    public static int customerSearchMode;
    public static boolean cutoffEnabled;
    /**
     * The 0 is written out, though it is the int default anyway. cutoffMinute has no initialiser
     * and is also 0.
     */
    public static int cutoffHour = 0;
    public static int cutoffMinute;
    public static boolean debugLog;
    /**
     * The cargo and deliver-goods type defaults start at -1, not 0, so an unset value can be told
     * apart from a stored 0.
     */
    public static int defaultDeliverGoodsType = -1;
    /**
     * Several SdkLabelPrintingTemplate fields load from separate keys: this one,
     * labelPrintingTemplate, labelSetting, labelSpec, labelTemplate and receiptLabelTemplate. None
     * is derived from another.
     */
    public static SdkLabelPrintingTemplate defaultLabelTemplate;
    public static boolean defaultPrintTypeFlag;
    public static String defaultScaleType = "";
    public static int defaultShanSongCargoType = -1;
    public static int defaultShunFengCargoType = -1;
    public static int defaultUnitCode;
    public static String defaultUnitName = "";
    /**
     * Each DeliverGoodsType field loads from its own key, so storing one leaves the others null.
     */
    public static DeliverGoodsType deliverGoodsType;
    public static String deliveryFeeMode = "";
    public static String deliveryPrinterTemplate58 = "";
    public static String deliveryPrinterTemplate80 = "";
    public static boolean deliveryTypeFourEnabled;
    public static String deviceBrand = "";
    public static String deviceModel = "";
    public static String deviceType = "";
    public static boolean directSaleEnabled;
    public static boolean disableModeTwo;
    public static boolean disabledDialogEnabled;
    /**
     * Stored as text and turned into a BigDecimal by load. Empty text gives null.
     */
    public static BigDecimal discountRate;
    public static boolean douyinHourEnabled;
    public static boolean douyinWaimaiEnabled;
    public static boolean douyinWarningEnabled;
    public static boolean editCustomerAuth;
    public static boolean elemeEnabled;
    public static boolean elemeRetailEnabled;
    public static boolean enableBarcodeSplit;
    public static boolean enableDiscount;
    public static boolean enablePauseSale;
    public static boolean enableProductArea;
    public static boolean enabledFlag;
    public static boolean erpDevice;
    public static int feeDisplayMode;
    public static boolean feedBeforeReceipt;
    public static boolean flowInShowCategory;
    public static boolean flowInShowLastPurchasePrice;
    public static boolean flowInShowProductNo;
    public static boolean flowInShowSubtotal;
    public static boolean flowInShowSupplier;
    public static boolean flowInShowUnit;
    public static int flowOutSelectMode;
    /**
     * Boxed, so load takes its Integer branch. It is 0 until then, while sellScopeType and
     * vipSystemMode, which are also boxed, start null.
     */
    public static Integer flowPriceType = 0;
    public static int flowRequestMode;
    public static boolean fnNeedWeight;
    public static boolean foodPandaEnabled;
    public static boolean forceCheckStockBelowZero;
    public static boolean forcedHandoverEnabled;
    public static boolean grabFoodEnabled;
    public static boolean groupBarcodeSearch;
    public static boolean groupBatchByPrice;
    public static boolean guiderRequired;
    public static boolean hangCheckoutEnabled;
    public static int hangDeviceMode;
    public static int hangMode;
    public static boolean hangReceiptPrintEnabled;
    public static int hangReceiptPrintMode;
    public static boolean hangWithItems;
    public static boolean hangWithoutCheck;
    public static boolean homeMode;
    public static boolean hungryPandaEnabled;
    public static boolean hungryPandaSupported;
    public static boolean hysLaunched;
    public static boolean hysPayEnabled;
    public static boolean idleTipEnabled;
    public static boolean imageClickEnabled;
    public static String industryCode = "";
    public static String industryNumber = "";
    public static int industryType;
    public static int inputMode;
    public static boolean instantRetailEnabled;
    /**
     * Also set by initAppSettings from the screen size, before load runs.
     */
    public static boolean isPhone;
    public static boolean isQueue;
    public static boolean isReverseKitchenList;
    public static boolean jingdongEnabled;
    public static int kdsWeighMode;
    public static boolean keepAdAudio;
    public static boolean kitchenEnabled;
    public static boolean kitchenPrintLocal;
    public static int kitchenPrintMode;
    public static String kitchenPrinterTemplate = "";
    public static String kitchenPrinterTemplate58 = "";
    public static String kitchenPrinterTemplate80 = "";
    public static int kitchenRouteMode;
    public static boolean kitchenVoice;
    public static boolean labelBline;
    public static boolean labelContinuousPaper;
    public static int labelCopiesIndex;
    /**
     * AppConfig holds its own labelDensity, labelGap, labelHeight and labelWidth with the same
     * defaults. Changes here reach printing once the copy to AppConfig is made.
     */
    public static int labelDensity = 8;
    public static int labelDirection;
    /**
     * labelDpi and labelPrinterDpi are two separate fields, both 203 by default and loaded from
     * separate keys.
     */
    public static int labelDpi = 203;
    public static int labelFontScale;
    public static boolean labelFullPage;
    public static int labelGap = 2;
    public static int labelHeight = 30;
    public static int labelHorizontalOffset;
    public static int labelIndent;
    public static boolean labelMergeQty;
    public static int labelOffsetX;
    public static int labelOffsetY;
    public static boolean labelPrintBarcode;
    public static boolean labelPrintDatetime;
    public static boolean labelPrintDaySeq;
    public static boolean labelPrintDeliveryType;
    public static boolean labelPrintEnd;
    // the product label reads flags 0 to 10; print: built in, the product's name, price and barcode
    public static boolean[] labelPrintFlags = {false, true, true, true, false, false, false, false, false, false, false};
    public static boolean labelPrintForAllTypes;
    public static int labelPrintMode;
    public static boolean labelPrintShelfLife;
    public static String labelPrintTemplate = "";
    public static boolean labelPrintUnmatched;
    public static int labelPrinterDpi = 203;
    public static boolean labelPrinterEnabled;
    public static SdkLabelPrintingTemplate labelPrintingTemplate;
    public static boolean labelReversePrint;
    public static SdkLabelPrintingTemplate labelSetting;
    public static boolean labelSkipHeader;
    public static SdkLabelPrintingTemplate labelSpec;
    public static int labelSpeed = 4;
    public static SdkLabelPrintingTemplate labelTemplate;
    public static int labelTemplateSize;
    public static int labelTopMargin;
    public static int labelType;
    public static int labelVerticalOffset;
    public static String labelWeightUnitName = "";
    public static int labelWeightUnitType;
    public static int labelWidth = 40;
    public static String language = "";
    public static boolean layoutPaused;
    public static int layoutType;
    public static boolean legacyTemplates;
    public static boolean limitCheckEnabled;
    public static boolean limitedMode;
    public static int lockOption;
    /**
     * The signed-in account as stored JSON, or null when it was never saved.
     */
    public static ValririoAccount loginAccount;
    public static boolean logisticsEnabled;
    public static int markNoMode;
    public static String markNoPrefix = "";
    public static boolean masterOnlyDelivery;
    public static boolean meituanEnabled;
    public static int mergeMode;
    public static boolean mergeSameProducts;
    public static boolean messageBadgeDisabled;
    public static boolean multiLevelMemberPrice;
    public static boolean muteHysSound;
    public static String narrowTemplate = "";
    public static boolean needPrint;
    public static boolean needWeight;
    public static boolean newCrossStorePrintEnabled;
    public static boolean newItemFirst;
    public static boolean newItemsOnTop;
    public static boolean orderGoodsEnabled;
    /**
     * Starts at 1, as does printTimes.
     */
    public static int orderQrCodePrintTimes = 1;
    public static int orderSyncMode;
    public static String packageName = "";
    public static boolean pageLimitEnabled;
    public static boolean parentFlowEnabled;
    public static boolean passwordCheckEnabled;
    public static boolean passwordVerifyEnabled;
    public static int payMode;
    /**
     * long fields take load's long branch. Both delays start at 3000 and keep that value when no
     * key is stored.
     */
    public static long payQueryDelay = 3000L;
    public static long payRetryDelay = 3000L;
    /**
     * Null until stored. Even then, its inner pieceFormat text may be null.
     */
    public static PieceFormatSetting pieceFormat;
    public static String platform = "";
    public static boolean pointEnabled;
    public static boolean pointExchangeEnabled;
    public static int posMode;
    public static boolean posSplitEnabled;
    public static int postLoginFlag;
    public static boolean prepaidCardBindCustomer;
    public static int prepareCouponDiscountType;
    public static int prepareMinutes;
    public static boolean presetPrintTypeFlag;
    public static boolean priceLabelReversePrint;
    public static int priceScale = 2;
    public static boolean priceSyncEnabled;
    public static boolean printBalanceInfo;
    public static boolean printBarcode;
    public static boolean printBeforeCheckout;
    public static boolean printCashierName;
    public static boolean printClientTableReceipt;
    public static boolean printCustomerInfo;
    public static boolean printDaySeq;
    public static boolean printDebugLog;
    public static boolean printDeliveryType;
    public static boolean printDoubleWidth;
    public static boolean printFeedback;
    public static boolean printLabelBarcode;
    public static boolean printLabelMessage;
    public static boolean printLabelTime;
    public static boolean printLogEnabled;
    public static boolean printLogVerbose;
    public static int printMode = 0;
    public static boolean printOnCheckout;
    public static boolean printPointInfo;
    public static boolean printProductBarcode;
    public static boolean printProductDetails;
    public static boolean printProductRemark;
    public static boolean printQrCode;
    public static boolean printQueueNumberBarcode;
    public static boolean printSelfOrderLabel;
    public static boolean printShelfLife;
    public static boolean printTableNumber;
    /**
     * Starts as an empty list. A stored JSON array replaces it with a new list.
     */
    public static List<SyncClientPrintTemplate> printTemplates = new ArrayList<>();
    public static int printTimes = 1;
    public static boolean printUnmatchedItemLabel;
    public static boolean printerBeep;
    public static int printerFont;
    public static int printerFontSize;
    public static boolean printerLogEnabled;
    public static boolean productAddEnabled;
    public static int productAttributeMode;
    public static boolean productBatchEnabled;
    public static int productBatchSortType;
    public static boolean productEditEnabled;
    public static boolean productImageClickable;
    public static boolean productTraceCheckEnabled;
    public static int productViewType;
    public static String qrCodeData = "";
    public static String qrCodeUrl = "";
    public static boolean quickCheckoutDisabled;
    public static boolean readCardUidOnly;
    public static SdkLabelPrintingTemplate receiptLabelTemplate;
    public static int receiptPrinterType;
    /** The built-in receipt templates (a synced client template takes their place): store, sale, lines, payments (the total paid), cash taken and change. */
    public static String receiptTemplate = "#{店名}\n#{单号}\n#{销售时间}\n#{商品信息}\n#{支付方式}\n#{实收} #{找零}\n";
    /**
     * Copied from receiptTemplate once, when the class initialises. Loading a stored
     * receiptTemplate later leaves these two as the built-in text unless their own keys are stored
     * as well.
     */
    public static String receiptTemplate32 = receiptTemplate;
    public static String receiptTemplate64 = receiptTemplate;
    public static int recognitionMode;
    public static boolean requireCustomerForCoupon;
    public static boolean restrictedMode;
    public static boolean reverseProductOrder;
    public static boolean rfidBindingEnabled;
    public static boolean rfidEnabled;
    public static int rfidMode;
    public static boolean roundingEnabled;
    public static int roundingMode;
    /**
     * The elements are typed Object, so Gson gives them its own general types (maps, lists,
     * numbers as Double) rather than typed rules.
     */
    public static List<Object> roundingRules = new ArrayList<>();
    public static int routeMode;
    public static int runMode;
    public static boolean saleGuiderEnabled;
    public static int saleMode;
    public static int salesTotalMode;
    public static String scaleBarcodeFormat = "";
    /**
     * Starts at 1000 and is replaced by a stored value. Stored text that is not a number is logged
     * and leaves 1000 in place.
     */
    public static BigDecimal scaleFactor = new BigDecimal("1000");
    public static int scanMethodMode;
    public static int scanMode;
    public static int screenMode;
    public static boolean sdkIndustryEnabled;
    public static PayVerifyConfig secondarySmsVerifyConfig;
    public static boolean selfOrderAutoHangAdd;
    public static boolean selfOrderEnabled;
    public static boolean selfServiceEnabled;
    public static int selfServiceMode;
    /**
     * Null until a value is stored. Once loaded, it holds the stored int.
     */
    public static Integer sellScopeType;
    public static boolean serialUsbPrinterEnabled;
    public static boolean serviceFeeExcluded;
    public static boolean serviceFeeOnDiscountedAmount;
    public static int servingMode;
    public static int shanSongCargoType = -1;
    public static DeliverGoodsType shanSongCargoTypes;
    public static DeliverGoodsType shanSongDeliverGoodsType;
    public static int shanSongSetting;
    public static boolean shippingFeeIncluded;
    public static int shopType;
    public static boolean shoppingCarCombined;
    public static boolean shoppingCardPayEnabled;
    public static boolean shoppingCardSeparatePay;
    public static boolean showCheckCollectNew;
    public static boolean showKitchenProductDetail;
    public static int shunFengCargoType = -1;
    public static DeliverGoodsType shunFengCargoTypes;
    public static DeliverGoodsType shunFengDeliverGoodsType;
    public static int shunFengSetting;
    public static boolean skipPayments;
    public static boolean smsVerifyEnabled;
    public static boolean specialModeEnabled;
    public static boolean specialPrintEnabled;
    public static boolean specialStockCheck;
    public static boolean splitPayEnabled;
    public static boolean splitPrintEnabled;
    public static boolean splitTakeawaySubItems;
    public static boolean stockAuthEnabled;
    public static boolean stockBelowZeroCheck;
    public static boolean stockCheckEnabled;
    public static int stockCheckMode;
    public static boolean stockLimitEnabled;
    public static boolean stockQueryAllowed;
    public static boolean stopSellingFlag;
    public static int storeMode;
    public static boolean storeRechargeCheck;
    public static boolean sunmiSpecialModel;
    public static boolean supplierPerProduct;
    public static boolean supportDouyin;
    public static boolean syncDisabled;
    public static int syncRole;
    public static boolean tagModeEnabled;
    public static boolean takeOutEnabled;
    public static boolean takeoutReceiveBlocked;
    public static boolean takeoutReceiveDisabled;
    public static int targetUnitFlag;
    public static String targetUnitName = "";
    public static boolean taxFeeEnabled;
    public static boolean taxIncluded;
    public static String template32 = "";
    public static String template48 = "";
    public static int terminalMode;
    public static boolean terminalPayEnabled;
    public static String ticketPrinterTemplate = "";
    public static String ticketPrinterTemplate110 = "";
    public static String ticketPrinterTemplate80 = "";
    public static boolean traceCodeQtyCheck;
    public static boolean travelSkipGuide;
    public static boolean uberEatsEnabled;
    public static int uiMode;
    public static int unattendedMode;
    public static int unitOffset;
    public static boolean uploadPrintLog;
    public static boolean useCategoryKitchenPrinter;
    public static boolean useCategoryPrinters;
    public static boolean useNewOnlinePay;
    public static boolean useNetworkMarkNo;
    public static boolean useSnAsNumberName;
    public static boolean useUhfRfid;
    public static boolean useUidConversion;
    public static boolean useUpdatedDatetimeFilter;
    public static boolean useVoice;
    public static boolean verboseLog;
    public static int versionType;
    public static boolean vipConfigEnabled;
    /**
     * Null until stored, as with sellScopeType.
     */
    public static Integer vipSystemMode;
    public static boolean webOrderEnabled;
    public static int webOrderHangMode;
    public static boolean webOrderPrintComboDetail;
    public static boolean webTemplateEnabled;
    public static String weighUnitName = "";
    public static int weighUnitType;
    public static int weighingMode;
    public static boolean weighingOpensDetail;
    public static int weighingSetting;
    public static String weightUnit = "";
    public static int weightUnitIndex;
    public static int weightUnitMode;
    public static String wideTemplate = "";
    public static int wipeLimit;
    public static int workMode;

    // Switches read through methods; stored under the same names as the fields.
    private static boolean codeSelected;
    /**
     * These fields are private, so load calls setAccessible before setting them. Each one has a
     * getter below.
     */
    private static boolean builtInPrinterFlavor;
    private static boolean douyinDiandanEnabled;
    private static boolean douyinDiandanSupported;
    private static boolean extraKitchen;
    private static boolean foodEdition;
    private static boolean kdsV2Family;
    private static boolean labelPrintRestricted;
    private static boolean thirdPartyEnabled;
    private static boolean webOrderSorting;

    /**
     * Kept by initAppSettings for use by loadConfig197. Null before the first init.
     */
    private static Context appContext;

    /**
     * No instances are made: every setting and method is static.
     */
    private AppSettings() {
    }

    /** Loads every setting from the preferences and fills in what the device itself tells. */
    public static void initAppSettings(Context context) {
        // The application context is kept rather than an activity, so this static field does not
        // keep a finished screen alive. The given context is used when it has no application
        // context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Device facts are set before load, so a value stored under deviceBrand, deviceModel or
        // packageName replaces them.
        deviceBrand = Build.BRAND;
        deviceModel = Build.MODEL;
        packageName = appContext.getPackageName();
        Configuration configuration = appContext.getResources().getConfiguration();
        // A value of 0 means the width is not known, so the device counts as not a phone. A 360 dp
        // width gives true, and 600 or more gives false. A stored isPhone key still wins in load.
        isPhone = configuration.smallestScreenWidthDp > 0 && configuration.smallestScreenWidthDp < 600;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        load(prefs);
        // Currency settings load from the same preferences object, after the general ones.
        // loadConfig197 does not repeat this step.
        CurrencyConfig.load(prefs);
    }

    /** Reads the settings again from the preferences, so values stored since start take effect. */
    public static void loadConfig197() {
        // Does nothing before initAppSettings and does not reread the device facts. A key removed
        // since start leaves its field at the last loaded value, not at the initialiser.
        if (appContext != null) {
            load(appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        }
    }

    /**
     * Walks every field declared here, which does not include the fields of nested classes, and
     * sets each one whose name is a stored key.
     */
    static void load(SharedPreferences prefs) {
        // The order of fields from reflection is unspecified, but no field's load depends on
        // another's, so the order does not matter.
        for (Field field : AppSettings.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Instance fields have no static value to set, and final ones such as PREFS_NAME and
            // GSON cannot be set through reflection, so both kinds are skipped.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            // The field name is the key, so renaming a field drops its stored value on the next
            // load until the file uses the new name.
            String key = field.getName();
            // Absent keys keep the current value, which is what makes a field's initialiser its
            // default.
            if (!prefs.contains(key)) {
                continue;
            }
            try {
                // Needed for the private switches and for appContext. Public fields pass either
                // way.
                field.setAccessible(true);
                // Dispatch is on the field's declared type, not on what the file holds.
                Class<?> type = field.getType();
                // Primitive types are matched exactly. A key stored as another type, such as a
                // String under a boolean field, makes the getter throw ClassCastException, which
                // is caught below.
                if (type == boolean.class) {
                    field.setBoolean(null, prefs.getBoolean(key, field.getBoolean(null)));
                } else if (type == int.class) {
                    field.setInt(null, prefs.getInt(key, field.getInt(null)));
                } else if (type == long.class) {
                    field.setLong(null, prefs.getLong(key, field.getLong(null)));
                } else if (type == Integer.class) {
                    // The fallback 0 is never used, because contains has already succeeded.
                    field.set(null, prefs.getInt(key, 0));
                } else if (type == String.class) {
                    // An empty stored string stays empty, unlike the BigDecimal branch, where
                    // empty text means null.
                    field.set(null, prefs.getString(key, (String) field.get(null)));
                } else if (type == BigDecimal.class) {
                    String value = prefs.getString(key, null);
                    // Empty text gives null rather than an error, and "12.50" gives 12.50 with its
                    // two places kept.
                    field.set(null, value == null || value.isEmpty() ? null : new BigDecimal(value));
                } else {
                    // Every other type, including arrays, lists and the nested setting classes, is
                    // stored as JSON text.
                    String json = prefs.getString(key, null);
                    if (json != null) {
                        // getGenericType keeps type arguments, so a List<SyncClientPrintTemplate>
                        // field gets typed elements. Stored JSON "null" sets the field to null.
                        field.set(null, GSON.fromJson(json, field.getGenericType()));
                    }
                }
            } catch (ClassCastException | IllegalAccessException | NumberFormatException
                     | com.google.gson.JsonParseException e) {
                // A bad setting is logged with its key and skipped. Its field keeps its previous
                // value and the loop goes on with the next field.
                android.util.Log.w("AppSettings", "setting " + key + " not loaded: " + e);
            }
        }
    }

    /**
     * Each switch getter returns the private field that load filled from the key of the same name.
     * It is false when nothing was stored.
     */
    public static boolean hasCodeSelected() {
        return codeSelected;
    }

    public static boolean isBuiltInPrinterFlavor() {
        return builtInPrinterFlavor;
    }

    public static boolean isDouyinDiandanEnabled() {
        return douyinDiandanEnabled;
    }

    public static boolean isDouyinDiandanSupported() {
        return douyinDiandanSupported;
    }

    public static boolean isExtraKitchen() {
        return extraKitchen;
    }

    public static boolean isFoodEdition() {
        return foodEdition;
    }

    public static boolean isKdsV2Family() {
        return kdsV2Family;
    }

    public static boolean isLabelPrintRestricted() {
        return labelPrintRestricted;
    }

    /**
     * Unlike its neighbours, this returns the public takeOutEnabled, so a direct write to that
     * field shows here at once.
     */
    public static boolean isPosTakeOutEnabled() {
        return takeOutEnabled;
    }

    public static boolean isThirdPartyEnabled() {
        return thirdPartyEnabled;
    }

    public static boolean isWebOrderSorting() {
        return webOrderSorting;
    }

    /** Who must enter a password or an SMS code for a customer payment: 1 means required. */
    public static class PayVerifyConfig {
        /**
         * Gson fills these from JSON keys with the same names. A key missing from the JSON leaves
         * 0, which counts as not required.
         */
        public int fromCard;
        public int fromInput;
        public int fromCardSms;
        public int fromInputSms;
    }

    /** The deposit a customer must keep on the balance. */
    public static class DepositRule {
        /**
         * Read by Gson from a depositAmount JSON key. Null when that key is absent.
         */
        private BigDecimal depositAmount;

        public BigDecimal getDepositAmount() {
            return depositAmount;
        }

        public void setDepositAmount(BigDecimal depositAmount) {
            this.depositAmount = depositAmount;
        }
    }

    /** The scale barcode layout in use. */
    public static class BarcodeDataFormatSetting {
        /**
         * Two levels may be null: the setting itself in AppSettings, and the format inside it.
         */
        private BarcodeDataFormat currentBarcodeDataFormat;

        public BarcodeDataFormat getCurrentBarcodeDataFormat() {
            // Null when the stored JSON had no currentBarcodeDataFormat object.
            return currentBarcodeDataFormat;
        }

        public void setCurrentBarcodeDataFormat(BarcodeDataFormat currentBarcodeDataFormat) {
            this.currentBarcodeDataFormat = currentBarcodeDataFormat;
        }
    }

    /** Decimal places of the amount and the weight in a scale barcode: 1 means one more place. */
    public static class BarcodeDataFormat {
        /**
         * Both start at 0 when the JSON does not set them.
         */
        private int amountAccuracy;
        private int weightAccuracy;

        public int getAmountAccuracy() {
            return amountAccuracy;
        }

        public void setAmountAccuracy(int amountAccuracy) {
            this.amountAccuracy = amountAccuracy;
        }

        public int getWeightAccuracy() {
            return weightAccuracy;
        }

        public void setWeightAccuracy(int weightAccuracy) {
            this.weightAccuracy = weightAccuracy;
        }
    }

    /** How a piece count is coded in a scale barcode. */
    public static class PieceFormatSetting {
        /**
         * Null when the stored JSON has no pieceFormat key.
         */
        private String pieceFormat;

        public String getPieceFormat() {
            return pieceFormat;
        }

        public void setPieceFormat(String pieceFormat) {
            this.pieceFormat = pieceFormat;
        }
    }
}
