/*
 * Holds the app's process-wide runtime state as public static fields, and fills much of it from
 * the local database through reloadRamData. The central routine is loadSdkCustomerPayMethods. It
 * assembles customerPayMethods from hard-coded defaults, stored POS and online methods,
 * delivery-platform entries and database rows, overlays server ordering, sorts the result, then
 * snapshots it into effectivePayMethods, from which the scan and mobile sublists are cut. Checkout
 * and recharge screens filter those lists (getCheckoutPayMethods, buildPayMethodsForAmount,
 * buildPayMethodsForTarget), and scanned payment codes reach a method through guessPayChannel and
 * findPayMethodByChannel. Other helpers cover cashier permissions, rounding, customer prices,
 * attribute text and locale. Only loadSdkCustomerPayMethods and sendNetStatusBroadcast are
 * synchronized, so readers see lists that a reload may be rebuilding.
 */
package app.common;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import db.BleDeviceDao;
import app.db.BrandService;
import app.db.PrintTemplateDao;
import app.db.UserOptionDao;
import app.db.CustomerPassProductDao;
import db.CustomerPayMethodConfigDao;
import db.CustomerPayMethodDao;
import app.db.CustomerPointExchangeProductDao;
import db.CustomerPointRuleDao;
import app.db.DbHelper;
import db.DiscardReasonDao;
import app.db.HangReceiptDao;
import db.PassProductDao;
import db.PayMethodSubDao;
import db.PayMethodTable;
import db.PaySubNumberDao;
import db.PaymethodMergeDao;
import db.PointExchangeAmountDao;
import db.PrinterImageDao;
import app.db.ProductAttributeDao;
import db.ProductAttributePackageDao;
import app.db.ProductCustomerPriceManager;
import app.db.ProductTable;
import app.db.ProductTagConverter;
import db.ProductUnitDao;
import db.PromotionCouponDao;
import db.PromotionOptionPackageDao;
import app.db.RestaurantAreaDao;
import app.db.SdkGuiderDao;
import app.db.SecondScreenAdTable;
import app.db.SelfTakeLocationDao;
import db.UserTicketTagDao;
import db.UserTicketTagGroupDao;

import cn.garravan.valririo.checkout.data.DBHelper;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.data.android.AndroidDataProvider;
import cn.garravan.valririo.checkout.data.android.CacheDataProvider;
import cn.garravan.valririo.checkout.data.android.dao.PassProductValidator;
import cn.garravan.valririo.checkout.domain.CustomerPointExchangeProduct;
import cn.garravan.valririo.checkout.domain.CustomerPointRule;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncPaymethodMergeSetting;
import cn.garravan.valririo.sync.entity.SyncProductAreaRule;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.garravan.valririo.sync.entity.SyncSelfTakeLocation;
import cn.garravan.valririo.sync.entity.SyncSemiFinishedProduct;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.electronic_scale.ElectronicScaleDriver;
import cn.valririo.www.mo.BelongerResponseModel;
import cn.valririo.www.mo.BindVipTypeDevice;
import cn.valririo.www.mo.BleDeviceExt;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoMessageData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.AttributeUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkLog;
import cn.valririo.www.vo.SdkPrinterImage;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductColorSize;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.StockCost;
import cn.valririo.www.vo.ThirdPartyDrivePayConfig;
import cn.valririo.www.vo.ThirdPartyDrivePayTip;

import app.hang.CompressOptions;
import app.hang.PosSettings;

import app.selling.OrderHelper;
import selling.PrinterSettings;
import selling.SellingManager;
import selling.SellingState;

import app.scan.DefaultScanReader;
import app.scan.IntMapper;
import app.scan.ScanReader;
import app.scan.StubIntMapper;

import app.config.ApiConfig;

import extension.ExtensionModule;

import app.display.AppLogger;


import pay.PayMethodFilter;

import image.ImageDownloader;

import feature.FeatureFlags;

import overseas.OverseasPayment;


import handler.PayHandler;
import handler.PayHandlerImpl;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 程序运行时放到内存中的静态数据
 */
public class RamStatic {
    public static List<KdsBakeResult> kdsBakeResults;
    public static ExtensionModule extensionModule;
    public static String[] stringValues;
    public static List<SdkUsbInfo> usbInfos;
    public static List<AllianceDistributeInfo> distributeInfos;
    public static CustomerPointRule customerPointRule;
    public static LongSparseArray<BigDecimal> amountMap;
    public static List<SyncCustomerPointExchangeAmount> pointExchangeAmounts;
    public static SdkSupplier[] suppliers;
    public static List<CustomerPointExchangeProduct> pointExchangeProducts;
    public static SyncUser syncUser;
    public static List<SyncPromotionOptionPackage> promotionOptionPackages;
    /**
     * Replaced wholesale by reloadRamData from PassProductDao.queryAll(); the copy-on-write list
     * lets a reader iterate while another thread changes it without a
     * ConcurrentModificationException.
     */
    public static CopyOnWriteArrayList<PassProduct> passProducts;
    @Nullable
    public static BelongerResponseModel belongerModel;
    public static List<SyncDiscardReason> discardReasons;
    public static boolean statusFlag;
    /**
     * Built by loadProductUnits, keyed by unit uid; it stays null until that runs, and
     * getProductUnitName reads it directly.
     */
    public static HashMap<Long, SyncProductUnit> productUnitMap;
    public static List<SdkPromotionCoupon> promotionCoupons;
    public static String cashierStartTime;
    public static int cashierStartCount;
    public static SdkProductTag productTag;
    public static int cashierEndCount;
    public static List<SyncSecondScreenAD> secondScreenAds;
    public static SyncProductAreaRule productAreaRule;
    /**
     * The selling session; checkMinQuantity, getDefaultQuantity, the pass-product validator and
     * getCheckoutPayMethods read its state.customer and state.passProducts, and
     * getCheckoutPayMethods reads it as a SellingState for sellType and specialSale. isAppUnset
     * reports whether it is still null.
     */
    public static SellingManager sdkUserState;
    /** Regional weighing: a liang (两) of 37.8 g instead of 50 g in scale-weight conversion. */
    public static boolean zhejiangFlag;
    public static BindVipTypeDevice bindVipTypeDevice;
    public static BluetoothSocket bluetoothSocket;
    public static List<SdkPrinterImage> printerImages;
    public static ArrayList<SyncProductAttributePackage> attributePackages;
    public static List<SdkProductCheckHistory> productCheckHistories;
    public static ValririoAccount valririoAccount;
    /** The signed-in account, set by the sign-in together with valririoAccount (the same object). */
    public static ValririoAccount loginAccount;
    /**
     * Loaded by reloadRamData from PosSettings.getDefaultHangMarkNo().
     */
    public static int ticketLimit;
    /**
     * The login-cashier accessors below return 0L, null or false when this is null or has no login
     * cashier, so they are usable before sign-in; resetCashierData has no such guard and needs it
     * set.
     */
    public static CashierData cashierData;
    public static SdkHandover handover;
    public static ElectronicScaleDriver electronicScale;
    public static SyncUserOption userOption;
    public static ArrayList<ColorSizeProduct> colorSizeProducts;
    public static SyncUserOptionExt userOptionExt;
    public static HashMap<SdkProductColorSize, ArrayList<SdkProductColorSize>> colorSizeMap;
    public static SdkUser sdkUser;
    /**
     * Rebuilt by loadGuiders: enabled guiders sorted by job number, with a placeholder of uid 0
     * always at index 0.
     */
    public static List<SdkGuider> guiders;
    public static List<SdkRestaurantArea> restaurantAreas;
    /** The delivery platforms whose orders are taken in (their codes); null until loaded. */
    public static List<String> pathNames;
    /**
     * reloadRamData resets this to an empty map when saleMode is not 0; getHangReceiptCount sums
     * the sizes of its lists when restaurant areas exist.
     */
    public static Map<Long, List<Long>> customerCouponIds;
    public static List<SyncSemiFinishedProduct> semiFinishedProducts;
    public static Map<Long, List<HangReceipt>> hangReceiptMap;
    /**
     * Reset to an empty LinkedList by reloadRamData when saleMode is not 0, otherwise left to the
     * HangReceiptDao loaders; getHangReceiptCount iterates it when there are no areas.
     */
    public static List<HangReceipt> hangReceipts;
    public static List<SyncUserTicketTag> ticketTags;
    public static List<SyncUserTicketTagGroup> ticketTagGroups;
    public static String[] posStringArray;
    public static List<SdkProductBrand> productBrands;
    public static List<SdkCategoryOption> categoryOptions = new ArrayList<>(16);
    public static Map<Long, List<SdkCategoryOption>> categoryOptionMap = new HashMap<>(8);
    public static List<SdkCategoryOption> categoryOptionList = new ArrayList<>(8);
    public static Map<Long, Long> customerPointMap = new HashMap<>(16);
    public static ArrayList<Product> products = new ArrayList<>(16);
    public static boolean printCustomerBill = false;
    public static boolean refreshDecimalDigits = false;
    public static boolean extraFlag = false;
    /**
     * Holds this default only until applyRoundingMode runs, which first sets NONE and then picks
     * the configured type.
     */
    public static RoundingType roundingType = RoundingType.ROUNDING_FEN;
    /**
     * The master pay-method list, cleared and rebuilt by each loadSdkCustomerPayMethods call;
     * lookups by code (findPayMethodByCode, getPayMethodShowName) and the recharge builders read
     * it, so entries that are not enabled are kept here on purpose.
     */
    public static List<SdkCustomerPayMethod> customerPayMethods = new ArrayList<>();
    /**
     * Replaced on every load by loadOnlinePayMethods(); the same objects are also appended to
     * customerPayMethods.
     */
    public static List<SdkCustomerPayMethod> onlinePayMethods = new ArrayList<>();
    /**
     * Online methods whose name contains clientScan or clientscanpos, whatever their enable value,
     * taken before sorting and merging.
     */
    public static List<SdkCustomerPayMethod> clientScanMethods = new ArrayList<>();
    /**
     * Deep copies of customerPayMethods taken after sorting, dedupe and renaming; checkout,
     * face-pay lookups and the scan sublists work from this list, and arrangeMobilePayMethods
     * reorders it at the end of each load.
     */
    public static List<SdkCustomerPayMethod> effectivePayMethods = new ArrayList<>();
    /**
     * Result of filterClientScanMethods over effectivePayMethods (clientScan names, plus enabled
     * clientscanpos names), sorted by orderNum.
     */
    public static List<SdkCustomerPayMethod> posScanMethods = new ArrayList<>();
    /**
     * Result of filterPosScanMethods over effectivePayMethods: enabled, shown methods whose name
     * contains posscanclient or InStore. findPayMethodByChannel and findOtherPayMethod search it
     * in this orderNum order.
     */
    public static List<SdkCustomerPayMethod> mobilePayMethods = new ArrayList<>();
    /**
     * Rows with paySubNumber 0; unlike subPayMethods these are appended to customerPayMethods.
     */
    public static List<SdkCustomerPayMethod> sub0PayMethods = new ArrayList<>();
    /**
     * Rows with paySubNumber 0 or 2, kept here only; the load does not append them to
     * customerPayMethods.
     */
    public static List<SdkCustomerPayMethod> subPayMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> builtinPayMethods = new ArrayList<>();
    // pay-method codes that go through a third-party payment terminal (CustomerUpdateActivity)
    public static List<Integer> thirdPartyCodes = new ArrayList<>();
    /** True while the self-service screen (HysMainActivity) runs. */
    public static boolean hysRunning;
    /**
     * Kept newest-first by sendNetStatusBroadcast, which replaces an equal event in place;
     * reloadRamData clears it.
     */
    public static final List<DeviceEvent> deviceEvents = new ArrayList<>();
    public static List<BleDeviceExt> bleDevices = new ArrayList<>(4);
    public static Integer stepValue = 1;
    public static String cachedText = null;
    public static long lastTimestamp = 0L;
    /**
     * Filled by collectExcludedCodes with the codes of methods FeatureFlags marks special,
     * skipping codes already present. In recharge lists such a code counts as recharge-capable
     * when the amount is positive, and offline checkout leaves it out.
     */
    public static List<Integer> excludedPayCodes = new ArrayList<>(4);
    /**
     * Codes that excludeConfiguredCodes strips from customerPayMethods on each load; this class
     * only reads it.
     */
    public static List<Integer> excludePayCodes = new ArrayList<>(4);
    public static List<PrintEvent> printEvents = new LinkedList<>();
    /**
     * hasCustomCardReader treats this as configured only once it holds something other than a
     * StubIntMapper.
     */
    public static IntMapper cardReaderHandler = new StubIntMapper();
    /** the card reader's EPC filter (a stand-in: every EPC passes). */
    public static app.rfid.CardReaderFactory cardReaderFactory = new app.rfid.CardReaderFactory();
    public static ScanReader scanReader = new DefaultScanReader();
    /** The sale's customer was read from a member card (no password asked); reset with the customer. */
    public static boolean customerFromCard;
    /** The punch coupon a sale earned, waiting on the customer display to be shown. */
    public static PunchCouponHolder punchCouponHolder = new PunchCouponHolder();

    /**
     * Plain mutable holder; one shared instance sits in punchCouponHolder, so each writer
     * overwrites what an earlier sale left there.
     */
    public static class PunchCouponHolder {
        public cn.garravan.valririo.checkout.vo.Coupon coupon;
        public long ticketUid;
        public long customerUid;
    }

    /** Training mode (sales are marked as practice): the "trainingMode" setting. */
    public static boolean isTrainingMode() {
        // Reads the shared preference on every call instead of caching, so a changed setting takes
        // effect at once; false when the key is absent.
        return cn.valririo.www.app.ManagerApp.getInstance().getSharedPreferences(AppSettings.PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .getBoolean("trainingMode", false);
    }

    /** Called when the sale's customer is cleared. */
    public static void onCustomerCleared() {
        customerFromCard = false;
    }

    /** More than one enabled cashier works at this store. */
    public static boolean isMultiCashier() {
        // Queries the cashier table each time it is called, counting rows with enable=1; a single
        // enabled cashier yields false.
        return app.db.CashierDao.getInstance().query("enable=1", null).size() > 1;
    }

    public static boolean isProcessing = false;
    public static boolean isPaused = false;
    public static ValririoMessageData messageData = new ValririoMessageData();
    public static List<Product> productCache = new ArrayList<>(5);
    public static List<SdkProduct> sdkProducts = new ArrayList<>(10);
    public static ArrayList<ProduceProductVo> produceProducts = new ArrayList<>(8);
    public static HashMap<Long, ArrayList<StockCost>> stockCostMap = new HashMap<>(8);
    public static HashSet<Long> selectedUids = new HashSet<>(8);
    public static int selectedPosition = -1;
    public static String defaultSetting = PosSettings.defaultValue;
    public static boolean hasTable = true;
    public static List<ThirdPartyDrivePayConfig> thirdPartyPayConfigs = new ArrayList<>();
    public static List<ThirdPartyDrivePayTip> thirdPartyPayTips = new ArrayList<>();
    public static boolean payHandlerEnabled = false;
    public static PayHandler payHandler = new PayHandlerImpl();
    public static int pageIndex = 1;
    public static ArrayList<DeliverBean> deliverBeans = new ArrayList<>();
    public static Map<Long, Long> uidMap = new HashMap<>();
    public static BigDecimal pendingAmount = BigDecimal.ZERO;
    public static List<Integer> codeFilter = null;
    public static boolean refreshNeeded = false;
    public static String lastMessage = "";
    public static List<SyncSelfTakeLocation> selfTakeLocations = null;
    public static boolean loaded = false;
    public static long lastLoadTime = 0L;
    public static CouponInfo couponInfo = new CouponInfo();
    /**
     * Set only by checkMacauUser from the account address; stays false until that runs.
     */
    public static boolean isMacauUser = false;

    public static boolean isSpecialPrinting() {
        // Both conditions must hold: the app-level flag and wholesale mode in PosSettings.
        return AppSettings.specialPrintEnabled && PosSettings.isWholeSaleMode();
    }

    /**
     * 加载支付方式
     */
    public static synchronized void loadSdkCustomerPayMethods() {
        // Each call rebuilds the list from nothing; the side lists (online, scan, mobile,
        // built-in) are replaced as the steps below run, so their contents follow the latest load.
        customerPayMethods.clear();
        // Hard-coded defaults come first so that, before sorting, they lead the list and win
        // orderNum ties under the stable sort.
        List<SdkCustomerPayMethod> clientPayMethods = buildDefaultPayMethods();
        customerPayMethods.addAll(clientPayMethods);
        // POS pay methods come from printer settings; where they land in customerPayMethods
        // depends on posScanPosition (steps at 352 and 386).
        List<SdkCustomerPayMethod> posPayMethods = PrinterSettings.loadPosPayMethods();
        for (SdkCustomerPayMethod payMethod : posPayMethods) {
            // 存在code为45的支付方式时，停用一个code为3的支付方式
            if (payMethod.getCode().intValue() == 45) {
                // Only the first code-3 entry not yet at enable 3 is switched off per code-45
                // method. Example: when the app name adds the 第三方支付 entry there are two code-3
                // defaults; one code-45 method disables 银联卡, and a second one would then disable
                // 第三方支付.
                for (SdkCustomerPayMethod sdkCustomerPayMethod : customerPayMethods) {
                    if (sdkCustomerPayMethod.getCode().intValue() == 3 && sdkCustomerPayMethod.getEnable() != 3) {
                        sdkCustomerPayMethod.setEnable(3);
                        break;
                    }
                }
            }
            // Every POS method is stored through CustomerPayMethodDao, whether or not it ends up
            // in customerPayMethods.
            CustomerPayMethodDao.getInstance().save(payMethod);
        }
        // Position "0" appends POS methods here so they are merged and sorted with the rest;
        // position "1" adds them at the front after sorting; any other value keeps them out of the
        // list.
        if (ManagerApp.deviceConfig.getPosScanPosition().equals("0")) {
            customerPayMethods.addAll(posPayMethods);
        }

        // Kept in onlinePayMethods as well as appended, so later edits to these objects show in
        // both lists.
        onlinePayMethods = loadOnlinePayMethods();
        customerPayMethods.addAll(onlinePayMethods);

        // Delivery-platform entries, almost all at enable 0, are added so their codes still
        // resolve to a name.
        customerPayMethods.addAll(buildOverseasPayMethods());

        // Derived from online methods only, before server ordering is applied.
        clientScanMethods = filterScanPayMethods(onlinePayMethods);

        // The server overlay runs before the OEM, sub-number, built-in and voucher entries are
        // appended, so those later entries keep their own orderNum and flags.
        mergeServerPayMethods();

        // Sale mode 4 skips the stored enable=1, isOem=0 rows; they are taken without the
        // effective-period filter that loadPayMethodsForSync applies.
        if (AppSettings.saleMode != 4) {
            List<SdkCustomerPayMethod> oemPayMethods = loadOemPayMethods(false);
            customerPayMethods.addAll(oemPayMethods);
        }

        AppLogger.info("sdkCustomerPayMethods.size() = " + customerPayMethods.size());
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            AppLogger.info("payMethod OrderNum = " + payMethod.getOrderNum() + "," + "name =" + payMethod.getName() + ", " + "apiName = " + payMethod.getApiName()+",enable= " + payMethod.getEnable());
        }
        // Runs before the sub-number and built-in rows are appended, so those rows cannot be
        // removed by it.
        excludeConfiguredCodes();

        // Sub-number-0 rows are appended; the 0-or-2 query result goes only to subPayMethods.
        sub0PayMethods = loadSub0PayMethods();
        customerPayMethods.addAll(sub0PayMethods);
        subPayMethods = loadMobilePayMethods();
        builtinPayMethods = loadBuiltinPayMethods();
        customerPayMethods.addAll(builtinPayMethods);

        // The voucher step comes after all other appends because it disables any entry whose code
        // a coupon names and checks the whole list for an existing -201.
        addVoucherPayMethod();

        // Collections.sort is stable, so entries with equal orderNum, such as the many unmatched
        // ones given 100, keep their insertion order.
        sortPayMethods();

        // Added at index 0 after sorting, so POS methods lead the list regardless of orderNum.
        if (ManagerApp.deviceConfig.getPosScanPosition().equals("1")) {
            customerPayMethods.addAll(0, posPayMethods);
        }
        // 判断抖音点单支付方式冲突
        removeDuplicateDouyinMethods();

        // 处理kpay相关支付方式别名
        applyKpayShowNames();
        // Dedupe of the code -1 entries and the K-pay show names run just before this, so the
        // snapshot holds the final names; effectivePayMethods is filled with each entry's
        // deepCopy() in list order.
        copyPayMethodsToBackup();

        // Appends codes only; codes collected on earlier loads remain.
        collectExcludedCodes();

        // Both sublists are cut before arrangeMobilePayMethods runs, so the merged -10004 entry it
        // may insert is in neither; they hold the same objects, so a scan method it sets to enable
        // 3 shows that value here too.
        posScanMethods = filterClientScanMethods(effectivePayMethods);
        mobilePayMethods = filterPosScanMethods(effectivePayMethods);
        arrangeMobilePayMethods(effectivePayMethods);
    }

    /**
     * Builds the fixed local methods in a fixed order. Enable 1 entries are the ones checkout
     * offers; entries at 3 or 4 are kept so lookups by code still find a name, and the
     * shopping-card entry (code 19) at 4 is offered through getCheckoutPayMethods' separate
     * shopping-card branch.
     */
    public static List<SdkCustomerPayMethod> buildDefaultPayMethods() {
        List<SdkCustomerPayMethod> list  = new ArrayList<>();
        // 现金
        SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
        payMethod.setName("现金");
        payMethod.setDisplayNameId(R.string.pay_type_cash);
        payMethod.setApiName("现金");
        payMethod.setCode(1);
        payMethod.setEnable(1);
        payMethod.setUseForRecharge(1);
        payMethod.setShowInClient(1);
        list.add(payMethod);

        list.add(buildStoredValuePayMethod());

        // 银联卡
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("银联卡");
        payMethod.setDisplayNameId(R.string.pay_type_uion);
        payMethod.setApiName("银联卡");
        payMethod.setCode(3);
        payMethod.setEnable(1);
        payMethod.setUseForRecharge(1);
        payMethod.setShowInClient(1);
        list.add(payMethod);

        // The credit entry (-600) only exists when credit is on; in that mode checkout also hides
        // it, and stored value (2), until a customer is attached.
        if (FeatureSwitch.isCreditEnabled()) {
            // 挂账
            payMethod =  new SdkCustomerPayMethod();
            payMethod.setName("挂账");
            payMethod.setDisplayNameId(R.string.pay_type_hanging);
            payMethod.setApiName("挂账");
            payMethod.setCode(-600);
            payMethod.setEnable(1);
            payMethod.setUseForRecharge(1);
            payMethod.setShowInClient(1);
            list.add(payMethod);
        }

        // 预付卡
        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("预付卡");
        payMethod.setDisplayNameId(R.string.pay_type_prepaidcard);
        payMethod.setApiName("预付卡");
        payMethod.setCode(48);
        payMethod.setEnable(1);
        payMethod.setUseForRecharge(1);
        payMethod.setShowInClient(1);
        list.add(payMethod);

        // Only two app-name values add an entry here; the second adds a second code-3 entry, which
        // is why the code-45 step disables just one code-3 entry per match.
        payMethod =  new SdkCustomerPayMethod();
        if (AppSettings.appName.equals("koolpos")) {
            payMethod.setName("收银通");
            payMethod.setDisplayNameId(R.string.pay_type_koolpos);
            payMethod.setApiName("收银通");
            payMethod.setCode(20);
            payMethod.setEnable(1);
            list.add(payMethod);
        } else if (AppSettings.appName.equals("cesller")) {
            payMethod.setName("第三方支付");
            payMethod.setDisplayNameId(R.string.pay_type_tp);
            payMethod.setApiName("第三方支付");
            payMethod.setCode(3);
            payMethod.setEnable(1);
            list.add(payMethod);
        }

        // 次卡
        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("次卡");
        payMethod.setDisplayNameId(R.string.pay_type_pass_product);
        payMethod.setApiName("次卡");
        payMethod.setCode(4);
        payMethod.setEnable(4);
        list.add(payMethod);

        // 购物卡
        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("购物卡");
        payMethod.setDisplayNameId(R.string.pay_type_shopping_card);
        payMethod.setApiName("购物卡");
        payMethod.setCode(19);
        payMethod.setEnable(4);
        list.add(payMethod);

        // 网店现金
        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("网店现金");
        payMethod.setDisplayNameId(R.string.pay_type_estore_cash);
        payMethod.setApiName("网店现金");
        payMethod.setCode(6);
        payMethod.setEnable(3);
        list.add(payMethod);

        // 网店会员储值
        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("网店会员储值");
        payMethod.setDisplayNameId(R.string.pay_type_estore_customer);
        payMethod.setApiName("网店会员储值");
        payMethod.setCode(7);
        payMethod.setEnable(3);
        list.add(payMethod);

        // 网店支付宝
        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("网店支付宝");
        payMethod.setDisplayNameId(R.string.pay_type_estore_alipay);
        payMethod.setApiName("网店支付宝");
        payMethod.setCode(8);
        payMethod.setEnable(3);
        list.add(payMethod);

        // 网店微信
        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("网店微信");
        payMethod.setDisplayNameId(R.string.pay_type_estore_weixin);
        payMethod.setApiName("网店微信");
        payMethod.setCode(17);
        payMethod.setEnable(3);
        list.add(payMethod);

        // 积分兑换
        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("积分兑换");
        payMethod.setDisplayNameId(R.string.customer_point_exchange_product_discount);
        payMethod.setApiName("积分兑换");
        payMethod.setCode(9);
        payMethod.setEnable(3);
        list.add(payMethod);

        // 积分抵现
        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("积分抵现");
        payMethod.setDisplayNameId(R.string.customer_point_exchange_money_discount);
        payMethod.setApiName("积分抵现");
        payMethod.setCode(10);
        payMethod.setEnable(3);
        list.add(payMethod);

        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("预定金");
        payMethod.setDisplayNameId(R.string.prepay_amount);
        payMethod.setApiName("预定金");
        payMethod.setCode(54);
        payMethod.setEnable(3);
        list.add(payMethod);

        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("退换货");
        payMethod.setDisplayNameId(R.string.exchange_item);
        payMethod.setApiName("退换货");
        payMethod.setCode(-119);
        payMethod.setEnable(3);
        list.add(payMethod);

        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("Card Surcharge");
        payMethod.setApiName("Card Surcharge");
        payMethod.setCode(-5012);
        payMethod.setEnable(3);
        list.add(payMethod);

        payMethod =  new SdkCustomerPayMethod();
        payMethod.setName("Adyen Online Surcharge");
        payMethod.setApiName("Adyen Online Surcharge");
        payMethod.setCode(-506);
        payMethod.setEnable(3);
        list.add(payMethod);

        String[] sql_args = {"-2903"};
        // The placeholder for -2903 is added, disabled, only when paymentswitch has no enabled row
        // for that code.
        long count = DbHelper.count("paymentswitch", "payMethodCode=? AND enable=1", sql_args);
        if (count == 0L) {
            payMethod = new SdkCustomerPayMethod();
            payMethod.setName("示例付微信小程序支付");
            payMethod.setDisplayNameId(R.string.valririo_wx_mini_app_pay);
            payMethod.setApiName("示例付微信小程序支付");
            payMethod.setCode(-2903);
            payMethod.setEnable(3);
            list.add(payMethod);
        }

        // Added enabled only for the food edition with deposits turned on.
        if (AppSettings.isFoodEdition() && PosSettings.isEnableDeposit()) {
            payMethod = new SdkCustomerPayMethod();
            payMethod.setName("订金");
            payMethod.setDisplayNameId(R.string.str_deposit);
            payMethod.setApiName("订金");
            payMethod.setCode(-1296);
            payMethod.setEnable(1);
            list.add(payMethod);
        }
        return list;
    }

    /**
     * Builds entries for delivery and ordering platforms so their codes resolve to a name. All are
     * at enable 0 except the code -1 entry at 4, which removeDuplicateDouyinMethods later keeps or
     * drops; some take a localized showName, which getPayMethodShowName prefers.
     */
    public static List<SdkCustomerPayMethod> buildOverseasPayMethods() {
        List<SdkCustomerPayMethod> list = new ArrayList<>(3);
        // 美团外卖
        SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
        payMethod.setName("美团外卖");
        payMethod.setApiName("美团外卖");
        payMethod.setCode(39);
        payMethod.setEnable(0);
        list.add(payMethod);

        // 饿了么外卖
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("饿了么外卖");
        payMethod.setApiName("饿了么外卖");
        payMethod.setShowName(ManagerApp.getInstance().getString(R.string.order_source_tfs));
        payMethod.setCode(40);
        payMethod.setEnable(0);
        list.add(payMethod);

        // 百度外卖
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("百度外卖");
        payMethod.setApiName("百度外卖");
        payMethod.setCode(41);
        payMethod.setEnable(0);
        list.add(payMethod);

        // 口碑外卖
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("口碑外卖");
        payMethod.setApiName("口碑外卖");
        payMethod.setCode(-193);
        payMethod.setEnable(0);
        list.add(payMethod);

        // 饿百零售
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("饿百零售");
        payMethod.setApiName("饿百零售");
        payMethod.setShowName(ManagerApp.getInstance().getString(R.string.order_source_eleme_retail));
        payMethod.setCode(-1014);
        payMethod.setEnable(0);
        list.add(payMethod);

        // 抖音外卖
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("抖音外卖（随心团）");
        payMethod.setApiName("抖音外卖（随心团）");
        payMethod.setCode(-30000);
        payMethod.setEnable(0);
        list.add(payMethod);

        //京东秒送
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("京东秒送");
        payMethod.setApiName("京东秒送");
        payMethod.setCode(-1666);
        payMethod.setEnable(0);
        list.add(payMethod);

        // 抖音小时达
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("抖音小时达");
        payMethod.setApiName("抖音小时达");
        payMethod.setCode(-1700);
        payMethod.setEnable(0);
        list.add(payMethod);

        //翱象
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("翱象");
        payMethod.setApiName("翱象");
        payMethod.setCode(68);
        payMethod.setEnable(0);
        list.add(payMethod);

        // 优步外卖
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("优步外卖");
        payMethod.setApiName("优步外卖");
        payMethod.setCode(-1701);
        payMethod.setEnable(0);
        list.add(payMethod);

        // FoodPanda
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("FoodPanda");
        payMethod.setApiName("FoodPanda");
        payMethod.setCode(-1702);
        payMethod.setEnable(0);
        list.add(payMethod);

        // GrabFood
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("GrabFood");
        payMethod.setApiName("GrabFood");
        payMethod.setCode(-1705);
        payMethod.setEnable(0);
        list.add(payMethod);

        // 抖音点单
        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("抖音点单");
        payMethod.setApiName("抖音点单");
        payMethod.setCode(-1);
        payMethod.setEnable(4);
        list.add(payMethod);

        payMethod = new SdkCustomerPayMethod();
        payMethod.setName("HungryPanda");
        payMethod.setApiName("HungryPanda");
        payMethod.setCode(-4018);
        payMethod.setEnable(0);
        list.add(payMethod);

        return list;
    }

    /**
     * Returns the enable=1, isOem=0 rows from CustomerPayMethodDao, keeping only those inside
     * their effective period.
     */
    public static List<SdkCustomerPayMethod> loadPayMethodsForSync() {
        return loadOemPayMethods(true);
    }

    private static List<SdkCustomerPayMethod> loadOemPayMethods(boolean filterInvalidPeriod) {
        // The query fixes enable=1 and isOem=0; the flag only decides whether the period filter is
        // applied.
        ArrayList<SdkCustomerPayMethod> sdkCustomerPayMethods = CustomerPayMethodDao.getInstance().query("enable=? AND isOem=?", new String[]{"1", "0"});

        if (!filterInvalidPeriod) {
            return sdkCustomerPayMethods;
        }

        return filterEffectiveMethods(sdkCustomerPayMethods);
    }

    /**
     * Null or empty input yields a new empty list; otherwise input order is kept and out-of-period
     * or null entries are dropped.
     */
    private static ArrayList<SdkCustomerPayMethod> filterEffectiveMethods(List<SdkCustomerPayMethod> payMethods) {
        ArrayList<SdkCustomerPayMethod> effectiveMethods = new ArrayList<>();
        if (ListUtils.isEmpty(payMethods)) {
            return effectiveMethods;
        }
        for (SdkCustomerPayMethod payMethod : payMethods) {
            if (isInEffectivePeriod(payMethod)) {
                effectiveMethods.add(payMethod);
            }
        }
        return effectiveMethods;
    }

    public static void sortPayMethods() {
        // Ascending orderNum, sorting customerPayMethods in place; the stable sort keeps insertion
        // order among ties.
        Collections.sort(customerPayMethods, new Comparator<SdkCustomerPayMethod>() {
            @Override
            public int compare(SdkCustomerPayMethod m1, SdkCustomerPayMethod m2) {
                return m1.getOrderNum() - m2.getOrderNum();
            }
        });
    }

    /**
     * Clears and refills effectivePayMethods one copy per entry, so its size and order match
     * customerPayMethods at that moment.
     */
    private static void copyPayMethodsToBackup() {
        effectivePayMethods.clear();
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            effectivePayMethods.add(payMethod.deepCopy());
        }
    }

    public static void applyRoundingMode(SyncUserOption userOption) {
        // NONE is the starting value, so an unknown roundingMode above 4 leaves rounding off
        // instead of falling back to the synced option. Example: roundingMode 5 gives NONE;
        // roundingMode 0 defers to resolveRoundingType.
        roundingType = RoundingType.NONE;

        // A positive app-level roundingMode overrides whatever the synced user option says.
        int roundingMode = AppSettings.roundingMode;
        if (roundingMode > 0) {
            switch (roundingMode) {
                case 1:
                    roundingType = RoundingType.MEDIAN_DOWN;
                    break;
                case 2:
                    roundingType = RoundingType.MEDIAN;
                    break;
                case 3:
                    roundingType = RoundingType.MEDIAN_UP;
                    break;
                case 4:
                    roundingType = RoundingType.THREE_HALF_DOWN;
                    break;
                default:
                    break;
            }
        } else {
            roundingType = resolveRoundingType(userOption);
        }
    }

    /**
     * 由用户配置选项返回其对应的RoundingType
     */
    public static RoundingType resolveRoundingType(SyncUserOption userOption) {
        // Flags are tested in fixed priority, fen, jiao, yuan, then the two wipe-zero flags;
        // example: fen and jiao both 1 gives ROUNDING_FEN. Only when all five are off is
        // balanceWipeMode matched against every RoundingType value, and the last match wins. A
        // null option, or no match, gives NONE.
        RoundingType roundingType = RoundingType.NONE;

        if (userOption != null) {
            if (userOption.getBalanceRoundingFen() == 1) {
                roundingType = RoundingType.ROUNDING_FEN;
            } else if (userOption.getBalanceRoundingJiao() == 1) {
                roundingType = RoundingType.ROUNDING_JIAO;
            } else if (userOption.getBalanceRoundingYuan() == 1) {
                roundingType = RoundingType.ROUNDING_YUAN;
            } else if (userOption.getBalanceWipeZeroFen() == 1) {
                roundingType = RoundingType.WIPE_ZERO_FEN;
            } else if (userOption.getBalanceWipeZeroJiao() == 1) {
                roundingType = RoundingType.WIPE_ZERO_JIAO;
            } else {
                for (RoundingType rt : RoundingType.values()) {
                    if (rt.getTypeValue() == userOption.getBalanceWipeMode()) {
                        roundingType = rt;
                    }
                }
            }
        }

        return roundingType;
    }

    /**
     * The four codes get a showName from resources; getPayMethodShowName returns showName before
     * the display-name id or name, so these override both.
     */
    private static void applyKpayShowNames() {
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            switch (payMethod.getCode()) {
                case -3227: {
                    payMethod.setShowName(ManagerApp.getInstance().getString(R.string.pay_type_kpaycard));
                    break;
                }
                case -3226: {
                    payMethod.setShowName(ManagerApp.getInstance().getString(R.string.pay_type_kpayweixin));
                    break;
                }
                case -3225: {
                    payMethod.setShowName(ManagerApp.getInstance().getString(R.string.pay_type_kpayalipay));
                    break;
                }
                case -3224: {
                    payMethod.setShowName(ManagerApp.getInstance().getString(R.string.pay_type_kpayqrcode));
                    break;
                }
                default:
                    break;
            }
        }
    }

    public static final void mergeServerPayMethods() {
        // The server config is read once; each entry copies nine fields from the first config row
        // with the same code.
        List<SdkCustomerPayMethod> serverPayMethods = CustomerPayMethodConfigDao.getInstance().query(null, null);

        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            boolean matched = false;
            for (SdkCustomerPayMethod iPayMethod : serverPayMethods) {
                if (payMethod.getCode().intValue() == iPayMethod.getCode().intValue()) {
                    matched = true;
                    payMethod.setShowInClient(iPayMethod.getShowInClient());
                    payMethod.setUseForRecharge(iPayMethod.getUseForRecharge());
                    payMethod.setSurcharge(iPayMethod.getSurcharge());
                    payMethod.setOrderNum(iPayMethod.getOrderNum());
                    payMethod.setUseBuyGiftpackage(iPayMethod.getUseBuyGiftpackage());
                    payMethod.setUseBuyNewPassproduct(iPayMethod.getUseBuyNewPassproduct());
                    payMethod.setUseBuyShoppingcard(iPayMethod.getUseBuyShoppingcard());
                    payMethod.setUseBuyPrepaidcard(iPayMethod.getUseBuyPrepaidcard());
                    payMethod.setUseBuyPrivilegecard(iPayMethod.getUseBuyPrivilegecard());
                    break;
                }
            }
            // Unmatched entries get orderNum 100, which sorts them after configured ones unless a
            // configured orderNum is larger. Code 48 is the exception on phones with prepaid
            // sorting on, or in posMode 6: it borrows code 2's configured orderNum. Example: code
            // 2 configured at 3 gives 48 the value 3, and the stable sort keeps 储值卡 (added
            // earlier) just before 预付卡.
            if (!matched) {
                if (48 == payMethod.getCode().intValue()) {
                    if ((AppSettings.isPhone && FeatureSwitch.isPrepaidCardSortEnabled()) || AppSettings.posMode == 6) {
                        List<SdkCustomerPayMethod> payMethodConfigs = CustomerPayMethodConfigDao.getInstance().query("code=?", new String[]{"2"});
                        if (ListUtils.isNotEmpty(payMethodConfigs)) {
                            payMethod.setOrderNum(payMethodConfigs.get(0).getOrderNum());
                        } else {
                            payMethod.setOrderNum(100);
                        }
                    } else {
                        payMethod.setOrderNum(100);
                    }
                } else {
                    payMethod.setOrderNum(100);
                }
            }
        }
    }

    public static void removeDeprecatedPayCodes(List<SdkCustomerPayMethod> onlinePayMethods) {
        // Walks from the end so removing index i does not shift entries not yet visited; entries
        // with a null code are kept.
        for (int i = onlinePayMethods.size() - 1; i >= 0; i--) {
            Integer paycode = onlinePayMethods.get(i).getCode();
            if (paycode != null && (paycode.intValue() == -700 || paycode.intValue() == -701)) {
                onlinePayMethods.remove(i);
            }
        }
    }

    /**
     * 剔除已配置的支付方式
     */
    public static final void excludeConfiguredCodes() {
        // Each configured code removes only the first entry carrying it. Example: excluding code 3
        // when two code-3 defaults exist removes 银联卡 and leaves 第三方支付.
        for (Integer code : excludePayCodes) {
            int excludePayCode = code;
            AppLogger.info("loadCustomerPayments excludePayCode = " + excludePayCode);
            for (int i = 0; i < customerPayMethods.size(); i++) {
                if (customerPayMethods.get(i).getCode().intValue() == excludePayCode) {
                    customerPayMethods.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 按POS机辅助扫码合并设置，添加合并的移动支付方式并调整微信/支付宝的位置
     */
    /** A merge setting's pay method code (kept as text): -1 when it is blank or not a number. */
    private static int toPayMethodCode(String code) {
        // Null, blank and non-numeric text all give -1; surrounding spaces are trimmed, so " 13 "
        // parses to 13.
        if (code == null || code.trim().isEmpty()) {
            return -1;
        }
        try {
            return Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Reworks a pay-method list so the two scan methods named in the merge setting sit next to the
     * code-14 and code-15 entries, or are folded into one merged -10004 entry. Positions are
     * recorded in one pass before any insert or removal. Phones return at once, leaving the list
     * unchanged.
     */
    public static void arrangeMobilePayMethods(List<SdkCustomerPayMethod> payMethods) {
        if (AppSettings.isPhone) {
            return;
        }
        // POS机辅助扫码
        String posMobilePayMethod = ManagerApp.getInstance().getString(R.string.mobile_payment);
        SyncPaymethodMergeSetting paymethodMergeSetting = PaymethodMergeDao.getInstance().getSetting();
        int wxpayPayMethodCode;
        int alipayPayMethodCode;
        if (paymethodMergeSetting != null) {
            wxpayPayMethodCode = toPayMethodCode(paymethodMergeSetting.getWxpayMethodCode());
            alipayPayMethodCode = toPayMethodCode(paymethodMergeSetting.getAlipayPayMethodCode());
            if (!TextUtils.isEmpty(paymethodMergeSetting.getShowName())) {
                posMobilePayMethod = paymethodMergeSetting.getShowName();
            }
        } else {
            wxpayPayMethodCode = -1;
            alipayPayMethodCode = -1;
        }
        BigDecimal alipaySurcharge = BigDecimal.ZERO;
        BigDecimal mergedSurcharge = alipaySurcharge;
        SdkCustomerPayMethod alipayMethod = null;
        SdkCustomerPayMethod wxpayMethod = null;
        SdkCustomerPayMethod wxpayScanMethod = null;
        SdkCustomerPayMethod alipayScanMethod = null;
        int wxpayPos = -1;
        boolean hasAlipayScan = false;
        boolean hasWxpayScan = false;
        int wxpayScanPos = -1;
        int alipayPos = -1;
        int alipayScanPos = -1;
        BigDecimal wxpaySurcharge = mergedSurcharge;
        for (int i = 0; i < payMethods.size(); i++) {
            SdkCustomerPayMethod payMethod = payMethods.get(i);
            // Only enabled, shown methods can match the configured codes. When both settings name
            // the same code, one method fills both roles, and if several entries match, the last
            // one wins.
            if (payMethod.getEnable() == 1 && payMethod.getShowInClient() == 1) {
                if (payMethod.getCode().intValue() == wxpayPayMethodCode) {
                    mergedSurcharge = payMethod.getSurcharge();
                    wxpaySurcharge = payMethod.getSurcharge();
                    if (wxpayPayMethodCode == alipayPayMethodCode) {
                        mergedSurcharge = payMethod.getSurcharge();
                        alipaySurcharge = payMethod.getSurcharge();
                        wxpayScanMethod = payMethod;
                        alipayScanMethod = wxpayScanMethod;
                        wxpayScanPos = i;
                        alipayScanPos = wxpayScanPos;
                        hasAlipayScan = true;
                        hasWxpayScan = true;
                    } else {
                        wxpayScanMethod = payMethod;
                        wxpayScanPos = i;
                        hasWxpayScan = true;
                    }
                } else if (payMethod.getCode().intValue() == alipayPayMethodCode) {
                    mergedSurcharge = payMethod.getSurcharge();
                    alipaySurcharge = payMethod.getSurcharge();
                    alipayScanMethod = payMethod;
                    alipayScanPos = i;
                    hasAlipayScan = true;
                }
            }
            // Codes 14 and 15 are tracked whatever their enable or show flags, since they are
            // switched on below when their scan counterpart exists.
            if (payMethod.getCode().intValue() == 14) {
                wxpayMethod = payMethod;
                wxpayPos = i;
            }
            if (payMethod.getCode().intValue() == 15) {
                alipayMethod = payMethod;
                alipayPos = i;
            }
        }
        // The code-15 or code-14 entry is forced on, barred from recharge, and given its scan
        // counterpart's surcharge.
        if (hasAlipayScan && alipayMethod != null) {
            alipayMethod.setEnable(1);
            alipayMethod.setUseForRecharge(0);
            alipayMethod.setSurcharge(alipaySurcharge);
        }
        if (hasWxpayScan && wxpayMethod != null) {
            wxpayMethod.setEnable(1);
            wxpayMethod.setUseForRecharge(0);
            wxpayMethod.setSurcharge(wxpaySurcharge);
        }
        // Example, both settings naming code X: [A, W(X), B, M14, M15] gets the merged entry at
        // W's old index 1, giving [A, merged, W, B, M14, M15]; W is set to enable 3, then M14 and
        // M15 are removed and reinserted at 2 and 3, giving [A, merged, M14, M15, W, B].
        if (hasAlipayScan && hasWxpayScan) {
            // 同时启用时添加一个合并的【POS机辅助扫码】
            SdkCustomerPayMethod mobilePayMethod = new SdkCustomerPayMethod();
            mobilePayMethod.setApiName(posMobilePayMethod);
            mobilePayMethod.setName(posMobilePayMethod);
            mobilePayMethod.setCode(-10004);
            mobilePayMethod.setEnable(1);
            mobilePayMethod.setSurcharge(mergedSurcharge);
            payMethods.add(wxpayScanPos, mobilePayMethod);
            wxpayScanMethod.setEnable(3);
            alipayScanMethod.setEnable(3);
            // The recorded positions predate the merged insert, so these moves compare pre-insert
            // indices; within this branch an entry at index 0 counts as absent.
            if (wxpayPos > 0 && alipayPos > 0) {
                if (wxpayScanPos < wxpayPos - 1) {
                    if (wxpayPos < alipayPos) {
                        payMethods.remove(wxpayMethod);
                        payMethods.remove(alipayMethod);
                        payMethods.add(wxpayScanPos + 1, wxpayMethod);
                        wxpayScanPos += 2;
                        payMethods.add(wxpayScanPos, alipayMethod);
                    } else if (wxpayScanPos < alipayPos - 1 && alipayPos < wxpayPos) {
                        payMethods.remove(wxpayMethod);
                        payMethods.remove(alipayMethod);
                        payMethods.add(wxpayScanPos + 1, wxpayMethod);
                        wxpayScanPos += 2;
                        payMethods.add(wxpayScanPos, alipayMethod);
                    }
                }
            } else if (wxpayPos > 0) {
                if (wxpayScanPos < wxpayPos - 1) {
                    payMethods.remove(wxpayMethod);
                    payMethods.add(wxpayScanPos + 1, wxpayMethod);
                } else if (wxpayPos < wxpayScanPos - 1) {
                    payMethods.remove(wxpayScanMethod);
                    payMethods.add(1 + wxpayPos, wxpayScanMethod);
                }
            } else if (alipayPos > 0) {
                if (alipayScanPos < alipayPos - 1) {
                    payMethods.remove(alipayMethod);
                    payMethods.add(alipayScanPos + 1, alipayMethod);
                } else if (alipayPos < alipayScanPos - 1) {
                    payMethods.remove(alipayScanMethod);
                    payMethods.add(alipayPos + 1, alipayScanMethod);
                }
            }
        } else if (hasWxpayScan) {
            if (wxpayPos > -1) {
                if (wxpayScanPos < wxpayPos - 1) {
                    payMethods.remove(wxpayMethod);
                    payMethods.add(wxpayScanPos + 1, wxpayMethod);
                } else if (wxpayPos < wxpayScanPos - 1) {
                    payMethods.remove(wxpayScanMethod);
                    payMethods.add(wxpayPos, wxpayScanMethod);
                }
            }
        } else if (hasAlipayScan && alipayPos > -1) {
            if (alipayScanPos < alipayPos - 1) {
                payMethods.remove(alipayMethod);
                payMethods.add(alipayScanPos + 1, alipayMethod);
            } else if (alipayPos < alipayScanPos - 1) {
                payMethods.remove(alipayScanMethod);
                payMethods.add(alipayPos, alipayScanMethod);
            }
        }
    }

    public static void checkDouyinConflict() {
        // Throws IllegalStateException when any code -1 entry is not one of the two name pairs
        // isDouyinPos accepts; callers must be ready for the exception.
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            if (payMethod.getCode().intValue() == -1 && !isDouyinPos(payMethod)) {
                throw new IllegalStateException("抖音团购在线点单支付码-1与已有支付配置冲突");
            }
        }
    }

    public static boolean isDouyinPos(SdkCustomerPayMethod payMethod) {
        // A null method gives false; otherwise code -1 and a matching name with apiName (both the
        // same literal) are required.
        return payMethod != null && payMethod.getCode().intValue() == -1
                && (("抖音点单".equals(payMethod.getName()) && "抖音点单".equals(payMethod.getApiName()))
                || ("抖音团购在线点单".equals(payMethod.getName()) && "抖音团购在线点单".equals(payMethod.getApiName())));
    }

    private static void removeDuplicateDouyinMethods() {
        // Run after all appends; the first pass sets hasConflict when any unrecognized code -1
        // entry exists.
        boolean hasDouyinPos = false;
        boolean hasConflict = false;

        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            if (payMethod.getCode().intValue() == -1 && !isDouyinPos(payMethod)) {
                hasConflict = true;
            }
        }

        // Without a conflict, the first recognized entry is kept at enable 4 and later recognized
        // ones removed; with a conflict, every recognized entry is removed and the unrecognized
        // one stays. The iterator's remove is used so the list can shrink while it is walked.
        Iterator<SdkCustomerPayMethod> iterator = customerPayMethods.iterator();
        while (iterator.hasNext()) {
            SdkCustomerPayMethod payMethod = iterator.next();
            if (isDouyinPos(payMethod)) {
                if (!hasConflict && !hasDouyinPos) {
                    payMethod.setEnable(4);
                    hasDouyinPos = true;
                    continue;
                }
                iterator.remove();
            }
        }

        if (hasConflict) {
            AppLogger.info("抖音团购在线点单支付码-1冲突，保留原支付配置，点单收银前需校验");
        }
    }

    private static void collectExcludedCodes() {
        // Codes collected on earlier loads stay in the list; contains() keeps each code once.
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            if (FeatureFlags.isSpecialPayMethod(payMethod) && !excludedPayCodes.contains(payMethod.getCode())) {
                excludedPayCodes.add(payMethod.getCode());
            }
        }
    }

    /**
     * 获取系统登录收款员的uid
     */
    public static long getLoginCashierUid() {
        // Returns 0L when no cashier data or no login cashier is present.
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            return cashierData.getLoginCashier().getUid();
        } else {
            return 0L;
        }
    }


    /**
     * 获取系统登录的收款员 jobNumber
     */
    public static String getLoginJobNumber() {
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            return cashierData.getLoginCashier().getJobNumber();
        } else {
            return null;
        }
    }

    /**
     * 获取系统登录的收款员姓名
     */
    public static String getLoginCashierName() {
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            return cashierData.getLoginCashier().getName();
        } else {
            return null;
        }
    }

    public static boolean hasFrontendAuth() {
        // True only when the login cashier's authFrontend flag equals 1; false before sign-in.
        return cashierData != null && cashierData.getLoginCashier() != null && cashierData.getLoginCashier().getAuthFrontend() == 1;
    }

    /**
     * uid为222220时判断后台登录权限，其他按收款员权限判断
     */
    public static boolean hasAuth(long authUid) {
        // No cashier signed in means no permission; needAuth therefore returns true then.
        if (cashierData == null || cashierData.getLoginCashier() == null) {
            return false;
        }

        // This single uid is answered by the backend-login flag instead of the cashier's
        // permission set.
        if (authUid == 222220L) {
            return cashierData.getLoginCashier().getAuthBackend() == 1;
        }

        return cashierData.getLoginCashier().hasAuth(authUid);
    }

    /**
     * Whether the signed-in cashier holds the permission authUid; the screens that show or
     * hide a value by a permission ask this. The same check as hasAuth.
     */
    public static boolean hasAuth2(long authUid) {
        return hasAuth(authUid);
    }

    /** The quantity a product is taken in by default: its minimum sale quantity when above 0, else 1. */
    public static BigDecimal getMinSaleQty(SdkProduct product) {
        // Null, zero or negative minimums fall back to 1.
        BigDecimal miniQty = product.getSellMiniQty();
        return miniQty != null && miniQty.signum() > 0 ? miniQty : BigDecimal.ONE;
    }

    public static String getAppClientId() {
        // The phone check wins over the queue check; example: a pad with appName p yields
        // "android_pos_pad_p_V" followed by the version name.
        if (AppSettings.isPhone) {
            return "android_pos_phone_" + AppSettings.appName + "_V" + ClickGuard.getVersionName();
        } else if (AppSettings.isQueue) {
            return "android_pos_phone_queue_" + AppSettings.appName + "_V" + ClickGuard.getVersionName();
        } else {
            return "android_pos_pad_" + AppSettings.appName + "_V" + ClickGuard.getVersionName();
        }
    }

    /**
     * 由付款码返回其对应的支付渠道字符串
     *
     * @param transactionChannel 付款码
     * @return 其对应的支付渠道字符串，无法识别时为"other"
     */
    public static String guessPayChannel(String transactionChannel) {
        // Non-numeric input returns "other" at once; only lengths 16 to 24 are tested further,
        // against leading digits.
        String payChannel = "other";
        if (!StringUtil.isNumeric(transactionChannel)) {
            return payChannel;
        }

        int length = transactionChannel.length();
        if (length >= 16 && length <= 24) {
            // The 25 to 30 prefixes are tested first for any length in range. Example: an 18-digit
            // "28..." code gives "alipay", while an 18-digit "13..." code gives "wexin"; 19 digits
            // starting 62 give "unionpay"; a 25-digit code gives "other".
            if (transactionChannel.startsWith("25") || transactionChannel.startsWith("26") || transactionChannel.startsWith("27")
                    || transactionChannel.startsWith("28") || transactionChannel.startsWith("29") || transactionChannel.startsWith("30")) {
                payChannel = "alipay";
            } else if (length == 18 && (transactionChannel.startsWith("10") || transactionChannel.startsWith("11") || transactionChannel.startsWith("12")
                    || transactionChannel.startsWith("13") || transactionChannel.startsWith("14") || transactionChannel.startsWith("15"))) {
                payChannel = "wexin";
            } else if (length == 19 && transactionChannel.startsWith("62")) {
                payChannel = "unionpay";
            } else if (transactionChannel.startsWith("51") && length == 18) {
                payChannel = "bestpay";
            } else if (transactionChannel.startsWith("01") && length == 19) {
                payChannel = "dcep";
            }
        }

        return payChannel;
    }

    public static boolean isKnownPayChannel(String transactionChannel) {
        // True for any of the five channel strings guessPayChannel can return besides "other".
        String payChannel = guessPayChannel(transactionChannel);
        return !"other".equals(payChannel);
    }

    public static void loadPrinterImages() {
        // A null list does nothing; an image with an empty path is skipped.
        if (printerImages != null) {
            for (SdkPrinterImage printerImage : printerImages) {
                String image_path = printerImage.getImagePath();
                if (!TextUtils.isEmpty(image_path)) {
                    final String localPath = CompressOptions.localImageDir + image_path;
                    AppLogger.debug("xyz", " >>> " + localPath);

                    if (!TextUtils.isEmpty(localPath)) {
                        File file = new File(localPath);
                        // Images already on disk under the local image directory are skipped; for
                        // each missing one, a separate thread is started to download it and is not
                        // waited for.
                        if (file.exists()) {
                            AppLogger.debug("xyz", printerImage.getImageName() + "has existed!!!");
                            continue;
                        }
                    }
                    final String url = ApiConfig.imageBaseUrl + image_path;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.debug("xyz", "PicManager load printer image success!!!");

                            ImageDownloader.download(url, localPath);
                        }
                    }).start();
                }
            }
        }
    }

    public static void loadCustomerPointRule() {
        // Only the first rule row is used; exchange products load only when point exchange is
        // enabled with type 2 or 3.
        List<CustomerPointRule> pointRules = CustomerPointRuleDao.getInstance().query(null, null);
        if (!pointRules.isEmpty()) {
            customerPointRule = pointRules.get(0);
            if (customerPointRule.getEnablePointExchange() == 1 && (customerPointRule.getPointExchangeType() == 2 || customerPointRule.getPointExchangeType() == 3)) {
                pointExchangeProducts = CustomerPointExchangeProductDao.getInstance().queryUniqueProducts(null, null);
            } else {
                pointExchangeProducts = new ArrayList<>();
            }
        } else {
            // With no rule rows only pointExchangeProducts is reset, to an empty list, so readers
            // can iterate without a null check.
            pointExchangeProducts = new ArrayList<>();
        }
    }

    public static void reloadRamData(boolean isInit) {
        // isInit is only logged; each call reloads everything.
        AppLogger.info("RamStatic intRamData reInit = " + isInit);
        AppLogger.getInstance().trace("intRamData() start");

        Context app = ManagerApp.getInstance();
        // The synced options come first, because rounding is resolved from userOption.
        userOption = UserOptionDao.userOption();
        userOptionExt = UserOptionDao.userOptionExt();
        deliverBeans = UserOptionDao.deliverBeans();
        applyRoundingMode(userOption);

        // 加载餐台信息
        RamStatic.restaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
        // Sale mode other than 0 gets fresh empty receipt containers; otherwise receipts are
        // loaded per table when areas exist, or flat when none do.
        if (AppSettings.saleMode != 0) {
            customerCouponIds = new HashMap<>();
            hangReceiptMap = new LinkedHashMap<>();
            hangReceipts = new LinkedList<>();
        } else if (RamStatic.restaurantAreas.size() > 0) {
            HangReceiptDao.getInstance().loadTableReceipts();
        } else {
            HangReceiptDao.getInstance().loadReceipts();
        }

        loadGuiders();

        // Read from the app's resources each reload; the values are used as-is elsewhere.
        posStringArray = app.getResources().getStringArray(R.array.dst_values);
        passProducts = PassProductDao.getInstance().queryAll();
        // The client print templates every receipt job picks its template from.
        AppSettings.printTemplates = PrintTemplateDao.INSTANCE.query("enable=?", new String[]{"1"});

        promotionCoupons = PromotionCouponDao.getInstance().query(null, null);

        // Runs after passProducts and coupons load; it replaces customerPointRule only when rule
        // rows exist.
        loadCustomerPointRule();

        pointExchangeAmounts = PointExchangeAmountDao.getInstance().query(null, null);

        promotionOptionPackages = PromotionOptionPackageDao.getInstance().query(null, null);

        discardReasons = DiscardReasonDao.getInstance().query("enable=?", new String[]{"1"});

        loadProductUnits();
        // Ads must be enabled and current: a null start or end counts as open-ended, and both
        // bounds compare against the same now string.
        String now = DateUtils2.getNowDateTime();
        final String whereSql = "enabled=? AND (startDateTime IS NULL OR startDateTime<=?) AND (endDateTime IS NULL OR endDateTime>=?)";
        final String[] whereArgs = new String[]{"1", now, now};
        secondScreenAds = SecondScreenAdTable.getInstance().query(whereSql, whereArgs);

        printerImages = PrinterImageDao.getInstance().query(null, null);
        attributePackages = ProductAttributePackageDao.getInstance().query(null, null);
        bleDevices = BleDeviceDao.INSTANCE.query(null, null);
        AppLogger.info("RamStatic.productAttributePackages = " + attributePackages);

        // Runs after printerImages is queried, since it downloads what that list names.
        loadPrinterImages();

        loadTicketTags();

        // The data provider is installed before pay methods load; it reads sdkUserState lazily,
        // when a validation runs.
        initDataProvider();

        // Pay methods load after the promotion coupons, though addVoucherPayMethod queries its
        // coupons again itself.
        loadSdkCustomerPayMethods();

        productBrands = BrandService.getInstance().query(null, null);

        belongerModel = PosSettings.getBelonger();

        ticketLimit = PosSettings.getDefaultHangMarkNo();

        selfTakeLocations = SelfTakeLocationDao.INSTANCE.query(null, null);

        RamStatic.deviceEvents.clear();

        // With tag mode off, productTag keeps whatever value it held before.
        if (AppSettings.tagModeEnabled) {
            productTag = ProductTagConverter.getInstance().getProductTag();
        }

        AppLogger.getInstance().trace("intRamData() end");
    }

    public static String mapChannelToCode(String transactionChannel) {
        // "支付宝" maps to "clientScanAliPay", "微信" to "clientScanWxPay"; any other text, including
        // null, is returned unchanged.
        if ("支付宝".equals(transactionChannel)) {
            return "clientScanAliPay";
        }
        return "微信".equals(transactionChannel) ? "clientScanWxPay" : transactionChannel;
    }

    public static SdkCustomerPayMethod findPayMethodByChannel(String transactionChannel) {
        // An empty mobilePayMethods list returns null at once; the channel strings are those
        // guessPayChannel produces, including "wexin".
        if (mobilePayMethods.size() > 0) {
            // Three passes in falling preference: an InStore method or a posscanclient method on
            // its own or an any-channel route, then any name mentioning the channel, then any
            // posscanclient method. List order (ascending orderNum) breaks ties within a pass.
            if ("wexin".equals(transactionChannel)) {
                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    if (poPayMethod.getName().contains("wxpayInStore")) {
                        return poPayMethod;
                    }

                    if (poPayMethod.getName().contains("posscanclient")) {
                        if ("Wxpay".equalsIgnoreCase(poPayMethod.getPayChannel())) {
                            return poPayMethod;
                        }
                        if ("Anypay".equalsIgnoreCase(poPayMethod.getPayChannel())
                                && !poPayMethod.getName().contains("支付宝")) {
                            return poPayMethod;
                        }
                    }
                }

                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    if (poPayMethod.getName().contains("微信") || poPayMethod.getName().contains("wxpay")) {
                        return poPayMethod;
                    }
                }

                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    // 都不匹配时，取任一辅助扫码方式
                    if (poPayMethod.getName().contains("posscanclient")) {
                        return poPayMethod;
                    }
                }
            } else if ("alipay".equals(transactionChannel)) {
                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    if (poPayMethod.getName().contains("alipayInStore")) {
                        return poPayMethod;
                    }
                    if (poPayMethod.getName().contains("posscanclient")) {
                        if ("Alipay".equalsIgnoreCase(poPayMethod.getPayChannel())) {
                            return poPayMethod;
                        }
                        if ("Anypay".equalsIgnoreCase(poPayMethod.getPayChannel())
                                && !poPayMethod.getName().contains("微信")) {
                            return poPayMethod;
                        }
                    }
                }

                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    if (poPayMethod.getName().contains("支付宝") || poPayMethod.getName().contains("alipay")) {
                        return poPayMethod;
                    }
                }

                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    // 都不匹配时，取任一辅助扫码方式
                    if (poPayMethod.getName().contains("posscanclient")) {
                        return poPayMethod;
                    }
                }
            } else if ("unionpay".equals(transactionChannel)) {
                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    if (poPayMethod.getName().contains("posscanclient") && ("Unpay".equalsIgnoreCase(poPayMethod.getPayChannel())
                            || "Anypay".equalsIgnoreCase(poPayMethod.getPayChannel()))) {
                        return poPayMethod;
                    }
                }

                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    if (poPayMethod.getName().contains("银联扫码")
                            || poPayMethod.getName().contains("银联支付")
                            || poPayMethod.getName().contains("龙支付")
                            || poPayMethod.getName().contains("云闪付")) {
                        return poPayMethod;
                    }
                }

                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    // 都不匹配时，取任一辅助扫码方式
                    if (poPayMethod.getName().contains("posscanclient")) {
                        return poPayMethod;
                    }
                }
            } else if ("bestpay".equals(transactionChannel)) {
                // For this channel only the code -1051 method qualifies; with none, null is
                // returned.
                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    if (poPayMethod.getCode().intValue() == -1051) {
                        return poPayMethod;
                    }
                }
            } else if ("dcep".equals(transactionChannel)) {
                // Matches by pay channel first, then by a name containing 数字人民币.
                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    if ("Dceppay".equalsIgnoreCase(poPayMethod.getPayChannel())) {
                        return poPayMethod;
                    }
                }

                for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                    if (poPayMethod.getName().contains("数字人民币")) {
                        return poPayMethod;
                    }
                }
            }
        }
        return null;
    }

    public static SdkCustomerPayMethod findOtherPayMethod(String transactionChannel) {
        // Only the "other" channel is served; codes -1307 and -1185 are preferred over a
        // posscanclient name with the any-channel route.
        if (transactionChannel.equals("other") && mobilePayMethods.size() > 0) {
            for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                Integer paycode = poPayMethod.getCode();
                if (paycode.intValue() == -1307 || paycode.intValue() == -1185) {
                    return poPayMethod;
                }
            }

            // 找“anypay”渠道的方式
            for (SdkCustomerPayMethod poPayMethod : mobilePayMethods) {
                String poPayName = poPayMethod.getName();
                if (poPayName != null && poPayName.endsWith("posscanclient") && "Anypay".equalsIgnoreCase(poPayMethod.getPayChannel())) {
                    return poPayMethod;
                }
            }
        }
        return null;
    }

    public static SdkCustomerPayMethod findWxFacePayMethod() {
        // Returns the first enabled entry of effectivePayMethods whose wx-face flag is set;
        // loadOnlinePayMethods sets that flag for names equal to wxpay.facepay.
        for (SdkCustomerPayMethod poPayMethod : effectivePayMethods) {
            poPayMethod.getCode();
            AppLogger.info("abc---->" + poPayMethod.getEnable() + "  name = " + poPayMethod.getName());
            if (poPayMethod.getEnable() == 1 && poPayMethod.isWxFacePay()) {
                return poPayMethod;
            }
        }
        return null;
    }

    public static List<SdkCustomerPayMethod> getFacePayMethods() {
        List<SdkCustomerPayMethod> payMethods = new ArrayList<>();
        // Collects, in list order, every enabled entry whose name ends in facepay, which covers
        // both face-pay kinds flagged in loadOnlinePayMethods.
        for (SdkCustomerPayMethod poPayMethod : effectivePayMethods) {
            poPayMethod.getCode();
            AppLogger.info("abc---->" + poPayMethod.getEnable() + "  name = " + poPayMethod.getName());
            if (poPayMethod.getEnable() == 1 && poPayMethod.getName() != null && poPayMethod.getName().endsWith("facepay")) {
                payMethods.add(poPayMethod);
            }
        }
        return payMethods;
    }

    /**
     * 添加代金券支付方式至customerPayMethods列表
     */
    public static void addVoucherPayMethod() {
        // Coupons that count their in-use amount against a custom pay method. Example: a coupon
        // naming "48" turns 预付卡 (code 48) to enable 3 and, when no -201 entry exists yet, appends
        // an enabled 代金券.
        List<SdkPromotionCoupon> promotionCouponList = PromotionCouponDao.getInstance().query("countAmountInUse=1 AND couponIncomeCustomPaymethod IS NOT NULL AND enable=1", null);
        if (ListUtils.isNotEmpty(promotionCouponList)) {
            boolean exist = false;
            for (SdkCustomerPayMethod payMethod : customerPayMethods) {
                if (payMethod.getCode().intValue() == -201) {
                    exist = true;
                }

                // Each entry is compared against all coupons; the first coupon naming its code
                // disables it and ends that inner loop.
                for (SdkPromotionCoupon promotionCoupon : promotionCouponList) {
                    if (!TextUtils.isEmpty(promotionCoupon.getCouponIncomeCustomPaymethod())
                            && promotionCoupon.getCouponIncomeCustomPaymethod().equals(String.valueOf(payMethod.getCode()))) {
                        payMethod.setEnable(3);
                        break;
                    }
                }
                AppLogger.info("xyzll payMethod:" + payMethod.getName() + ", " + "enable:" + payMethod.getEnable());
            }

            if (exist) {
                return;
            }
            SdkCustomerPayMethod couponPayMethod = buildVoucherPayMethod(false);
            customerPayMethods.add(couponPayMethod);
        } else {
            SdkCustomerPayMethod couponPayMethod = buildVoucherPayMethod(true);
            customerPayMethods.add(couponPayMethod);
        }
    }

    /**
     * The voucher is hidden from the customer display and barred from recharge in either state;
     * only its enable value varies.
     */
    @NonNull
    private static SdkCustomerPayMethod buildVoucherPayMethod(boolean disabled) {
        SdkCustomerPayMethod couponPayMethod = new SdkCustomerPayMethod();
        couponPayMethod.setName("代金券");
        couponPayMethod.setDisplayNameId(R.string.pay_type_dai_jin_quan);
        couponPayMethod.setApiName("代金券");
        couponPayMethod.setCode(-201);
        couponPayMethod.setEnable(disabled ? 3 : 1);
        couponPayMethod.setUseForRecharge(0);
        couponPayMethod.setShowInClient(0);
        return couponPayMethod;
    }

    /**
     * Stored value is code 2; in credit mode checkout hides it until a customer is attached, and
     * recharge lists exclude it for flags 2, 7 and 8.
     */
    public static SdkCustomerPayMethod buildStoredValuePayMethod() {
        SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
        payMethod.setName("储值卡");
        payMethod.setDisplayNameId(R.string.pay_type_customer);
        payMethod.setApiName("储值卡");
        payMethod.setCode(2);
        payMethod.setEnable(1);
        payMethod.setUseForRecharge(1);
        payMethod.setShowInClient(1);
        return payMethod;
    }

    /**
     * 加载内置支付方式
     */
    public static List<SdkCustomerPayMethod> loadBuiltinPayMethods() {
        return PayMethodSubDao.INSTANCE.query(null, null);
    }

    /**
     * 给客显扫码界面和辅助扫码使用
     */
    public static List<SdkCustomerPayMethod> filterScanPayMethods(List<SdkCustomerPayMethod> payMethods) {
        // Keeps names containing clientScan or clientscanpos whatever their enable value, in input
        // order; filterClientScanMethods is the variant that requires clientscanpos entries to be
        // enabled and that sorts.
        List<SdkCustomerPayMethod> scanPayMethods = new ArrayList<>();

        for (SdkCustomerPayMethod payMethod : payMethods) {
            String name = payMethod.getName();
            if (name.contains("clientScan")) {
                scanPayMethods.add(payMethod);
            }
            if (name.contains("clientscanpos")) {
                scanPayMethods.add(payMethod);
            }
        }

        return scanPayMethods;
    }

    public static void loadProductUnits() {
        // The map is sized to the row count; a uid that appears twice keeps the later row.
        List<SyncProductUnit> productUnits = ProductUnitDao.getInstance().query(null, null);
        productUnitMap = new HashMap<>(productUnits.size());
        for (SyncProductUnit productUnit : productUnits) {
            productUnitMap.put(productUnit.getUid(), productUnit);
        }
    }

    public static String getProductUnitName(Long unitUid) {
        // A null or 0 uid, or a uid not in the map, gives null.
        if (unitUid != null && unitUid.longValue() != 0L) {
            SyncProductUnit productUnit = productUnitMap.get(unitUid);
            if (productUnit != null) {
                return productUnit.getName();
            }
        }
        return null;
    }

    /**
     * 商品数量是否达到后台设置的起购数量
     *
     * @return false表示没有达到起购数量
     */
    public static boolean checkMinQuantity(Product product) {
        // Without a customer every quantity passes. Example: a customer minimum of 5 and a
        // quantity of 2 show a toast and return false; with no customer price, or none with a
        // minimum, true.
        if (sdkUserState.state.customer != null) {
            SdkProduct sdkProduct = product.getSdkProduct();
            BigDecimal qty = product.getQty();
            SyncProductCustomerPrice productCustomerPrice = getCustomerPrice(sdkProduct, sdkUserState.state.customer);
            if (productCustomerPrice != null && productCustomerPrice.getMinQuantity() != null) {
                if (qty.compareTo(productCustomerPrice.getMinQuantity()) < 0) {
                    ManagerApp.getInstance().showToast(
                            ManagerApp.getInstance().getString(R.string.min_quantity_notice, sdkProduct.getName(), productCustomerPrice.getMinQuantity()));

                    return false;
                }
            }
        }
        return true;
    }

    public static BigDecimal getDefaultQuantity(SdkProduct product) {
        // Starts at 1; with credit on and a customer, getCustomerPrice's result is also stored on
        // the product, and a base quantity above 1 replaces the default.
        BigDecimal quantity = BigDecimal.ONE;
        if (sdkUserState.state.customer != null && product != null && FeatureSwitch.isCreditEnabled()) {
            SyncProductCustomerPrice customerPrice = getCustomerPrice(product, sdkUserState.state.customer);
            product.setProductCustomerPrice(customerPrice);
            if (customerPrice != null && customerPrice.getBaseQuantity() != null) {
                quantity = BigDecimal.ONE.compareTo(customerPrice.getBaseQuantity()) < 0 ? customerPrice.getBaseQuantity()
                        : BigDecimal.ONE;
            }
        }
        SyncUserOption option = userOption;
        // When stock may go below zero, or no user option is loaded, a stock strictly between 0
        // and 1 becomes the quantity. Example: base quantity 3 and stock 0.4 give 0.4.
        if (product != null && (option == null || option.getStockBelowZero() == 1)) {
            BigDecimal stock = product.getStock();
            if (stock != null && stock.compareTo(BigDecimal.ZERO) > 0 && stock.compareTo(BigDecimal.ONE) < 0) {
                quantity = stock;
            }
        }
        return quantity;
    }

    public static SyncProductCustomerPrice getCustomerPrice(SdkProduct product, SdkCustomer customer) {
        // Null unless customer prices are enabled and both arguments exist; a price set for the
        // customer itself wins over its category.
        if (AppSettings.customerPriceEnabled && product != null && customer != null) {
            SdkCustomerCategory customerCategory = customer.getSdkCustomerCategory();
            long customerUid = customer.getUid();
            long productUid = product.getUid();
            SyncProductCustomerPrice customerPrice = ProductCustomerPriceManager.getInstance().findPrice(productUid, 0L, customerUid);
            if (customerPrice != null) {
                return customerPrice;
            }
            // A customer with a category gets only the category price, or null when none exists;
            // only customers without a category fall back to a price built from the sell price.
            if (customerCategory != null && customerCategory.getUid() != 0L) {
                SyncProductCustomerPrice categoryPrice = ProductCustomerPriceManager.getInstance().findPrice(productUid, customerCategory.getUid(), 0L);
                if (categoryPrice != null) {
                    return categoryPrice;
                }
                return null;
            }
            // 无客户价时以售价作为客户价
            SyncProductCustomerPrice sellPrice = new SyncProductCustomerPrice();
            sellPrice.setPrice(product.getSellPrice());
            sellPrice.setProductUid(productUid);
            return sellPrice;
        }
        return null;
    }

    public static List<SdkCustomerPayMethod> loadOnlinePayMethods() {
        // Only enabled rows are loaded; every row is marked usable for recharge before the
        // per-name adjustments below.
        List<SdkCustomerPayMethod> onlinePayMethods = PayMethodTable.getInstance().query("enable=?", new String[]{"1"});
        for (SdkCustomerPayMethod onlinePayMethod : onlinePayMethods) {
            onlinePayMethod.setUseForRecharge(1);
            AppLogger.info("onlinePayMethod = " + onlinePayMethod.getName());
            // The renames require both the name and the specific code; example: alipayInStore with
            // code 11 gets the resource name and apiName "支付宝", but with another code keeps its
            // own.
            if (onlinePayMethod.getName().equals("alipayInStore")
                    && onlinePayMethod.getCode().intValue() == 11) {
                onlinePayMethod.setDisplayNameId(R.string.alipay);
                onlinePayMethod.setApiName("支付宝");
            }
            if (onlinePayMethod.getName().equals("wxpayInStore")
                    && onlinePayMethod.getCode().intValue() == 13) {
                onlinePayMethod.setDisplayNameId(R.string.wxpay);
                onlinePayMethod.setApiName("微信");
            }
            if (onlinePayMethod.getName().equals("jdpayInStore")
                    && onlinePayMethod.getCode().intValue() == 12) {
                onlinePayMethod.setDisplayNameId(R.string.jdpay);
                onlinePayMethod.setApiName("京东支付");
            }
            if (onlinePayMethod.getName().equals("posScanJdPay")
                    && onlinePayMethod.getCode().intValue() == 16) {
                onlinePayMethod.setDisplayNameId(R.string.jdpay);
                onlinePayMethod.setApiName("京东支付");
            }

            if (onlinePayMethod.getName().equals("clientScanAliPay")) {
                onlinePayMethod.setDisplayNameId(R.string.alipay_csb);
                onlinePayMethod.setApiName("支付宝主扫");
            }

            if (onlinePayMethod.getName().equals("clientScanWxPay")) {
                onlinePayMethod.setDisplayNameId(R.string.wxpay_csb);
                onlinePayMethod.setApiName("微信主扫");
            }

            if (onlinePayMethod.getName().equals("clientScanJdPay")) {
                onlinePayMethod.setDisplayNameId(R.string.jdpay);
                onlinePayMethod.setApiName("京东支付");
            }

            if (onlinePayMethod.getName().equals("wxpay.facepay") && onlinePayMethod.getCode().intValue() == -1041) {
                onlinePayMethod.setDisplayNameId(R.string.wxpay_face);
                onlinePayMethod.setApiName("微信刷脸");
            }
            // The two face-pay flags are exclusive; alipay face pay needs an alipay prefix and a
            // facepay suffix.
            if (onlinePayMethod.getName().equals("wxpay.facepay")) {
                onlinePayMethod.setWxFacePay(true);
            } else if (onlinePayMethod.getName().startsWith("alipay") && onlinePayMethod.getName().endsWith("facepay")) {
                onlinePayMethod.setAlipayFacePay(true);
            }

            // Codes -1633 and -501 get fixed English show names, which getPayMethodShowName
            // returns before other names.
            if (onlinePayMethod.getCode().intValue() == -1633) {
                onlinePayMethod.setShowName("Adyen Online");
            } else if (onlinePayMethod.getCode().intValue() == -501) {
                onlinePayMethod.setShowName("Card Payment");
            }

            // 三方通道取名称中间段作为别名
            if (onlinePayMethod.getName().startsWith("pospalopenpay")) {
                // Names with this prefix that split on dots into exactly three parts take the
                // middle part as apiName; example: "p.xyz.q" gives "xyz", while two or four parts
                // keep the earlier apiName.
                String[] strs = onlinePayMethod.getName().split("\\.");
                if (strs.length == 3) {
                    AppLogger.debug("xyz", ">>>> " + strs[1]);
                    onlinePayMethod.setApiName(strs[1]);
                }
            }

            // Names ending in webpay or miniapp are set to enable 4 and keep a possibly null
            // apiName; all others default a missing apiName to the name.
            if (onlinePayMethod.getName().endsWith("webpay")
                    || onlinePayMethod.getName().endsWith("miniapp")) {
                onlinePayMethod.setEnable(4);
            } else {
                if (onlinePayMethod.getApiName() == null) {
                    onlinePayMethod.setApiName(onlinePayMethod.getName());
                }
            }
        }

        // On phones, apart from the listed app names, client-scan and alipay face-pay entries are
        // set to enable 3.
        if (AppSettings.isPhone && !"elc".equalsIgnoreCase(AppSettings.appName)
                && !"selfRetail".equalsIgnoreCase(AppSettings.appName) && !"abcpSelfRetail".equalsIgnoreCase(AppSettings.appName)
                && !"alipaySelfRetail".equalsIgnoreCase(AppSettings.appName) && !"zspotSelfRetail".equalsIgnoreCase(AppSettings.appName)
                && !"guoquanSelfRetail".equalsIgnoreCase(AppSettings.appName) && !"selfSale".equalsIgnoreCase(AppSettings.appName)
                && !"zspotSelfSale".equalsIgnoreCase(AppSettings.appName) && !"tyro".equalsIgnoreCase(AppSettings.appName)) {
            for (SdkCustomerPayMethod onlinePayMethod : onlinePayMethods) {
                if (onlinePayMethod.getName().contains("clientScan") || onlinePayMethod.getName().contains("clientscanpos")) {
                    onlinePayMethod.setEnable(3);
                }

                if (onlinePayMethod.isAlipayFacePay()) {
                    onlinePayMethod.setEnable(3);
                }
            }
        }

        // Phone and queue builds also drop codes -700 and -701 from the returned list.
        if (AppSettings.isPhone || AppSettings.isQueue) {
            removeDeprecatedPayCodes(onlinePayMethods);
        }

        return onlinePayMethods;
    }

    public static List<SdkCustomerPayMethod> loadMobilePayMethods() {
        // The 0-or-2 query feeds subPayMethods; loadSub0PayMethods is the narrower paySubNumber=0
        // query.
        return PaySubNumberDao.INSTANCE.query("enable=? AND paySubNumber IN (0,2)", new String[]{"1"});
    }

    public static List<SdkCustomerPayMethod> loadSub0PayMethods() {
        return PaySubNumberDao.INSTANCE.query("enable=? AND paySubNumber=0", new String[]{"1"});
    }

    public static BigDecimal getProductPrice(SdkCustomer customer, SdkProduct product) {
        BigDecimal price = BigDecimal.ZERO;

        // Null product gives ZERO; the base price is the sell price unless ProductTable holds a
        // customer price for the product.
        if (product != null) {

            if (ProductTable.getInstance().findCustomerPrice(product.getUid()) == null) {
                price = product.getSellPrice();
            } else {
                price = product.getCustomerPrice();
            }

            // 有客户时重新计算客户的商品价格
            if (customer != null && customer.getUid() != 0L) {
                if (product.getIsCustomerDiscount() == 1) {
                    if (customer.getSdkCustomerCategory() != null && customer.getSdkCustomerCategory().getUid() > 0L) {
                        price = product.getSellPrice().multiply(customer.getSdkCustomerCategory().getDiscount()).multiply(MoneyUtil.PERCENT);
                    } else {
                        price = product.getSellPrice().multiply(customer.getDiscount()).multiply(MoneyUtil.PERCENT);
                    }
                } else {
                    SyncProductCustomerPrice customerProductPrice = getCustomerPrice(product, customer);
                    if (customerProductPrice != null) {
                        price = customerProductPrice.getPrice();
                    }
                }
            }
        }

        return price;
    }

    public static boolean isTraditionalChinese() {
        // Hyphens are stripped before comparing; example: "zh-TW" becomes "zhTW", which matches
        // Locale.TRADITIONAL_CHINESE's "zh" + "TW" regardless of case.
        String locale = PosSettings.getLocalLanguage();
        locale = locale.replace("-", "");

        return locale.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage() + Locale.TRADITIONAL_CHINESE.getCountry());
    }

    public static void loadGuiders() {
        // The query result is sorted in place by job-number string order, so "10" sorts before
        // "9".
        Collections.sort(guiders = SdkGuiderDao.getInstance().query("enable=?", new String[]{"1"}), new Comparator<SdkGuider>() {
            @Override
            public int compare(SdkGuider o1, SdkGuider o2) {
                return o1.getJobNumber().compareTo(o2.getJobNumber());
            }
        });

        // The placeholder, uid 0 with the empty-value resource as name and job number, goes to
        // index 0 after sorting so it stays first.
        SdkGuider nullGuider = new SdkGuider(0L);
        nullGuider.setName(ManagerApp.getInstance().getString(R.string.null_str));
        nullGuider.setJobNumber(ManagerApp.getInstance().getString(R.string.null_str));
        guiders.add(0, nullGuider);
    }

    public static int getHangReceiptCount() {
        int size;
        // With areas present the count comes from the per-key lists in customerCouponIds instead
        // of from hangReceipts.
        if (restaurantAreas.isEmpty()) {
            // Without areas, receipts that stand on tables are not shown (as in
            // HangReceiptManager.mergeHangReceipts), so they are not counted.
            size = 0;
            for (HangReceipt hangReceipt : hangReceipts) {
                if (ListUtils.isEmpty(hangReceipt.getSdkRestaurantTables())) {
                    size++;
                }
            }
        } else {
            size = 0;
            for (List<Long> receiptIds : customerCouponIds.values()) {
                size += receiptIds.size();
            }
        }
        return size;
    }

    // ---- main screen ----

    /** A cashier is signed in on this device (cleared when the cashier hands over). */
    public static boolean cashierLoggedIn;
    /** The sign-in was checked this session; a handover clears it so the next sign-in checks again. */
    public static boolean loginChecked;
    /** The main screen was started once, and is running now. */
    public static boolean mainStarted;
    public static boolean mainActive;
    /** The flow (stock-flow) notice shown on the main screen; null when none. */
    public static Object flowNotification;
    /** Unit prices of flow-out products by product uid, while a flow-out runs; null otherwise. */
    public static LongSparseArray<BigDecimal> unitPriceCache;

    /**
     * The search type for a typed or scanned code: type (1: the barcode with its split siblings)
     * while group barcode search is on, else 0 (barcode, name or pinyin).
     */
    public static int getDataType(int type) {
        return AppSettings.groupBarcodeSearch ? type : 0;
    }

    /** The quantity a tap on a product adds: one unit. */
    public static BigDecimal getProductQty(SdkProduct product) {
        return BigDecimal.ONE;
    }

    /** The cashier signed in lacks the permission, so it takes an authorisation. */
    public static boolean needAuth(long authUid) {
        return !hasAuth(authUid);
    }

    public static boolean isSpecialMode() {
        // Any one of the three switches is enough; isSelfServiceMode uses this only on phones.
        return AppSettings.specialModeEnabled || FeatureSwitch.isSelfCheckoutMode() || FeatureSwitch.isSelfOrderMode();
    }

    public static boolean isSelfServiceMode() {
        if (AppSettings.isPhone) {
            return isSpecialMode();
        } else {
            // Off phones, self-service means the special-mode flag or posMode 4 or 5.
            return (AppSettings.specialModeEnabled || AppSettings.posMode == 4 || AppSettings.posMode == 5);
        }
    }

    /**
     * 是否抹零
     */
    public static boolean hasBalanceWipeMode() {
        // Looks only at balanceWipeMode, not at the rounding flags resolveRoundingType checks
        // first; true when some RoundingType other than NONE carries that value.
        RoundingType roundingType = RoundingType.NONE;

        if (userOption != null) {
            for (RoundingType rt : RoundingType.values()) {
                if (rt.getTypeValue() == userOption.getBalanceWipeMode()) {
                    roundingType = rt;
                }
            }
        }

        return roundingType != RoundingType.NONE;
    }

    public static boolean isRoastingIndustry() {
        // Requires the second industry "中式烘焙"; then phones always qualify and other devices only
        // in posMode 6.
        if (sdkUser != null && sdkUser.getSecondIndustry() != null && sdkUser.getSecondIndustry().equals("中式烘焙")) {
            if (AppSettings.isPhone) {
                return true;
            } else {
                return AppSettings.posMode == 6;
            }
        }

        return false;
    }

    public static void checkMacauUser() {
        if (sdkUser != null && sdkUser.getAddress() != null) {
            // Both the simplified and the traditional spelling count; a missing user or address
            // gives false.
            isMacauUser = sdkUser.getAddress().contains("澳门") || sdkUser.getAddress().contains("澳門");
        } else {
            isMacauUser = false;
        }
    }

    public static void loadTicketTags() {
        // Loads all groups and only enabled tags, so a group keeps its place only if at least one
        // enabled tag points to it.
        ticketTagGroups = UserTicketTagGroupDao.getInstance().query(null, null);
        ticketTags = UserTicketTagDao.getInstance().query("enable=?", new String[]{"1"});
        // 剔除没有可用标签的分组
        for (int i = ticketTagGroups.size() - 1; i >= 0; i--) {
            SyncUserTicketTagGroup tagGroup = ticketTagGroups.get(i);
            boolean hasTag = false;
            for (SyncUserTicketTag ticketTag : ticketTags) {
                if (ticketTag.getGroupUid().longValue() == tagGroup.getUid()) {
                    hasTag = true;
                    break;
                }
            }
            if (!hasTag) {
                ticketTagGroups.remove(i);
            }
        }
        // 存在未分组的标签时添加默认分组
        for (SyncUserTicketTag ticketTag : ticketTags) {
            if (ticketTag.getGroupUid().longValue() != 0L) {
                continue;
            }
            SyncUserTicketTagGroup defaultGroup = new SyncUserTicketTagGroup();
            defaultGroup.setUid(0L);
            defaultGroup.setName(ManagerApp.getInstance().getString(R.string.default_str));
            defaultGroup.setIsRequired((short) 0);
            defaultGroup.setGroupType(CurrencyConfig.defaultGroupType);
            ticketTagGroups.add(defaultGroup);
            break;
        }
    }

    public static void resetCashierData() {
        // Needs cashierData set; totals and every payment line go to zero, the revolving amount
        // comes from settings, and login time becomes now.
        cashierData.setSaleAmount(BigDecimal.ZERO);
        for (CashierTicketPayment payment : cashierData.getCashierTicketPayments()) {
            payment.setAmount(BigDecimal.ZERO);
        }
        cashierData.setChargeAmount(BigDecimal.ZERO);
        cashierData.setChargeCashAmount(BigDecimal.ZERO);
        cashierData.setChargeUnionAmount(BigDecimal.ZERO);
        cashierData.setChargeAlipayAmount(BigDecimal.ZERO);
        cashierData.setChargeWxPayAmount(BigDecimal.ZERO);
        cashierData.setRevolvingAmount(PosSettings.getRevolvingAmount());
        cashierData.setBackAmount(BigDecimal.ZERO);
        cashierData.setOddNum(0);
        cashierData.setGiftAmount(BigDecimal.ZERO);
        cashierData.setOnlinePayAmount(BigDecimal.ZERO);
        cashierData.setBuyPassProductCashAmount(BigDecimal.ZERO);
        cashierData.setCreditAmount(BigDecimal.ZERO);
        cashierData.setLoginDatetime(DateUtils2.getNowDateTime());
        OrderHelper.reset();
        cashierStartTime = PosSettings.getCashierStartTime();
        cashierEndCount = PosSettings.getCashierEndCount();
        for (CashierTicketPayment payment : cashierData.getRechargePayments()) {
            payment.setAmount(BigDecimal.ZERO);
        }
        // Prepay payments may be null or empty, unlike the two payment lists above, which are
        // iterated without a check.
        if (cashierData.getPrepayPayments() != null && cashierData.getPrepayPayments().size() > 0) {
            for (CashierTicketPayment payment : cashierData.getPrepayPayments()) {
                payment.setAmount(BigDecimal.ZERO);
            }
        }
        // Saved only after all fields are reset, then the message data is cleared.
        CashierData.saveCashierData();
        messageData.clear();
    }

    public static void initDataProvider() {
        // The checkout library's helper is pointed at the app's database before the provider is
        // registered, so the provider can query through it.
        DBHelper.setDatabase(DbHelper.getDatabase());

        AndroidDataProvider dataProvider = new CacheDataProvider() {
            @Override
            public void logData(Integer userId, long customerUid, Object result) {
                // Only non-empty JSON is recorded, with a tag built from user id and customer uid.
                String content = serializeToJson(result);
                if (content != null && content.length() > 0) {
                    String tag = String.format("demo-promotion:userId:%s:customerUid:%s: ", userId, Long.valueOf(customerUid));

                    AppLogger.getInstance().record(new SdkLog(tag + content, 0));
                }
            }

            @Override
            public String serializeToJson(Object result) {
                // Null input or a Gson failure yields null, which logData then skips.
                if (result == null) {
                    return null;
                }
                try {
                    return JsonUtil.getGson().toJson(result);
                } catch (Exception e) {
                    AppLogger.error("demo-promotionLog", e.getMessage(), e);
                    return null;
                }
            }
        };
        dataProvider.setPassProductValidator(new PassProductValidator() {
            @Override
            public List<PassProduct> validate(List<PassProduct> passProducts) {
                // With no pass products checked in the current sale the input list is returned
                // unchanged.
                if (ListUtils.isEmpty(RamStatic.sdkUserState.state.passProducts)) {
                    return passProducts;
                }

                ArrayList<PassProduct> allPassProducts_ = new ArrayList<>(passProducts.size());
                for (PassProduct passProduct : passProducts) {
                    boolean flag = false;
                    // 只按第一个匹配的已勾选次卡处理
                    for (CheckedPassProduct checkedPassProduct : RamStatic.sdkUserState.state.passProducts) {
                        if (passProduct.getCustomerPassProductUid() != checkedPassProduct.getPassProduct().getCustomerPassProductUid()) {
                            continue;
                        }
                        SyncCustomerPassProduct sdkCustomerPassProduct = CustomerPassProductDao.getInstance().findByUid(checkedPassProduct.getPassProduct().getCustomerPassProductUid());
                        if (sdkCustomerPassProduct != null) {
                            passProduct.setActualPrice(sdkCustomerPassProduct.getBuyPrice());
                        }

                        int usageLimitType = passProduct.getUsageLimitType();
                        flag = true;
                        // Type 0 means no usage limit and the product is always kept. Otherwise it
                        // is kept only when the checked product can be used, with available times
                        // capped at limit minus used; example: limit 10 and 7 used cap 5 available
                        // times to 3.
                        if (usageLimitType == 0) {
                            allPassProducts_.add(passProduct);
                        } else if (checkedPassProduct.getCanUse() == 1) {
                            int residueTimes = checkedPassProduct.getPassProduct().getUsageLimitTimes().intValue()
                                    - checkedPassProduct.getUseTimesFromCountStartTime();
                            if (passProduct.getAvailableTimes() > residueTimes) {
                                passProduct.setAvailableTimes(residueTimes);
                            }

                            allPassProducts_.add(passProduct);
                        }
                        break;
                    }

                    // Products with no checked match pass through unchanged, so only matched,
                    // unusable limited products are dropped.
                    if (!flag) {
                        allPassProducts_.add(passProduct);
                    }
                }

                return allPassProducts_;
            }
        });
        DataProviderManager.setDataProvider(dataProvider);
    }

    public static boolean isWipeZeroRounding() {
        // True for the four WIPE_ZERO types, false for all rounding types and NONE.
        return roundingType == RoundingType.WIPE_ZERO_LI
                || roundingType == RoundingType.WIPE_ZERO_FEN
                || roundingType == RoundingType.WIPE_ZERO_JIAO
                || roundingType == RoundingType.WIPE_ZERO_YUAN;
    }

    public static void initNoop() {
    }

    @Nullable
    public static SdkCustomerPayMethod findPayMethodByCode(@NonNull Integer customerPayMethodCode) {
        // A null code gives null despite the annotation; the first entry whose code equals it is
        // returned.
        if (customerPayMethodCode != null) {
            if (ListUtils.isNotEmpty(customerPayMethods)) {
                for (SdkCustomerPayMethod payMethod : customerPayMethods) {
                    if (payMethod.getCode() != null && payMethod.getCode().equals(customerPayMethodCode)) {
                        return payMethod;
                    }
                }
            }
        }
        return null;
    }


    public static String getPayMethodShowName(Integer customerPayMethodCode) {
        // The first entry with a matching code decides: showName, then the display-name resource,
        // then the raw name; no match gives the "other" resource string.
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            if (payMethod.getCode().equals(customerPayMethodCode)) {
                if (!TextUtils.isEmpty(payMethod.getShowName())) {
                    return payMethod.getShowName();
                }
                if (payMethod.getDisplayNameId() != 0) {
                    return ManagerApp.getInstance().getString(payMethod.getDisplayNameId());
                }
                return payMethod.getName();
            }
        }

        return ManagerApp.getInstance().getString(R.string.other);
    }

    public static List<SdkCustomerPayMethod> getCheckoutPayMethods(boolean offlineOnly, boolean ignoreSaleMode) {
        List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
        // Works on effectivePayMethods and clears each entry's third-party drive-pay config as it
        // goes, even for entries it then skips.
        for (SdkCustomerPayMethod payMethod : effectivePayMethods) {
            payMethod.clearThirdPartyDrivePayConfig();
            Integer code = payMethod.getCode();
            // Local serial-card, out-of-period and mai-dan methods are never offered here,
            // whatever their enable value.
            if (SdkCustomerPayMethod.isLocalSerialCardPay(code) || !payMethod.isInEffectivePeriod()
                    || payMethod.isMeiTuanMaiDanPayMethod()) {
                continue;
            }
            if (payMethod.getEnable() == 1) {
                if (payMethod.getShowInClient() == 0 || payMethod.isPaxPosLink()) {
                    continue;
                }
                // Offline mode keeps methods that are not online or open-pay (or, on phones, are
                // pos-scan-client), excluding codes 3 and 48, excluded codes and delivery-platform
                // codes; in credit mode codes -600 and 2 also need a customer.
                if (offlineOnly) {
                    if ((!payMethod.isOnlinePay() && !payMethod.isGeneralOpenPay() || AppSettings.isPhone && payMethod.isPosScanClient())
                            && code.intValue() != 3 && code.intValue() != 48 && !excludedPayCodes.contains(code)
                            && !OverseasPayment.isOverseasPayCode(payMethod.getCode()) && (!FeatureSwitch.isCreditEnabled() || sdkUserState.state.customer != null
                            || payMethod.getCode().intValue() != -600 && payMethod.getCode().intValue() != 2)) {
                        payMethods.add(payMethod);
                    }
                    continue;
                }
                if (OverseasPayment.isOverseasPayCode(payMethod.getCode()) && !OverseasPayment.isAvailable(payMethod.getCode())
                        || !PayMethodFilter.isSupported(payMethod)) {
                    continue;
                }
                // Sale mode 4 offers only codes 11, 13, 12 and 16 unless ignoreSaleMode is set.
                if (AppSettings.saleMode == 4 && !ignoreSaleMode) {
                    if (code.intValue() != 11 && code.intValue() != 13 && code.intValue() != 12 && code.intValue() != 16) {
                        continue;
                    }
                    payMethods.add(payMethod);
                    continue;
                }
                if (FeatureSwitch.isCreditEnabled() && sdkUserState.state.customer == null
                        && (payMethod.getCode().intValue() == -600 || payMethod.getCode().intValue() == 2)) {
                    continue;
                }
                SellingState sellingManager = sdkUserState;
                // Every code other than 19 passes this test; code 19 passes only when sellType is
                // not 13 and the sale is not special.
                if (sellingManager.sellType != 13 && !sellingManager.specialSale || code.intValue() != 19) {
                    payMethods.add(payMethod);
                }
                continue;
            }
            // Entries not at enable 1 reach this branch: only code 19 can still be added, when
            // shopping-card payment or selling is on, not offline, and the sale is neither special
            // nor sellType 13. The default 购物卡 at enable 4 gets in this way.
            if (AppSettings.saleMode != 4 && (AppSettings.shoppingCardPayEnabled || FeatureSwitch.isShoppingCardSellEnabled()) && !offlineOnly) {
                SellingState sellingManager = sdkUserState;
                if (!sellingManager.specialSale && sellingManager.sellType != 13 && code.intValue() == 19) {
                    payMethods.add(payMethod);
                }
            }
        }
        return payMethods;
    }

    public static boolean isAppUnset() {
        return sdkUserState == null;
    }

    public static boolean isSerialCardCode(int paycode) {
        // Local serial-card codes plus a fixed list of further codes count as serial cards.
        return SdkCustomerPayMethod.isLocalSerialCardPay(paycode) || paycode == -327 || paycode == -1111 || paycode == -1151
                || paycode == -1163 || paycode == -2001 || paycode == -2002 || paycode == -2005 || paycode == -2006
                || paycode == -2000 || paycode == -3222;
    }

    private static boolean isExcludedForCode(SdkCustomerPayMethod payMethod, int payMethodFlag) {
        // Null method or code is not excluded; mai-dan and local serial-card methods always are;
        // stored value (code 2) is excluded only for flags 7, 2 and 8.
        if (payMethod == null || payMethod.getCode() == null) {
            return false;
        }

        if (payMethod.isMeiTuanMaiDanPayMethod() || SdkCustomerPayMethod.isLocalSerialCardPay(payMethod.getCode())) {
            return true;
        }

        return payMethod.getCode().intValue() == 2
                && (payMethodFlag == 7 || payMethodFlag == 2 || payMethodFlag == 8);
    }

    /**
     * 按购买类型判断支付方式是否可用，可用时加入列表；返回该类型是否有对应配置
     */
    private static boolean addRechargeMethod(List<SdkCustomerPayMethod> payMethods, SdkCustomerPayMethod payMethod, int payMethodFlag) {
        // Flags 1 to 5 each read one purchase-type setting; other flags leave match null. A true
        // result means the setting exists and the caller skips its generic rules, even when the
        // setting is 0 and nothing was added.
        Boolean match = null;
        switch (payMethodFlag) {
            case 1:
                if (payMethod.getUseBuyNewPassproduct() != null) {
                    match = payMethod.getUseBuyNewPassproduct().intValue() == 1;
                }
                break;
            case 2:
                if (payMethod.getUseBuyShoppingcard() != null) {
                    match = payMethod.getUseBuyShoppingcard().intValue() == 1;
                }
                break;
            case 3:
                if (payMethod.getUseBuyPrepaidcard() != null) {
                    match = payMethod.getUseBuyPrepaidcard().intValue() == 1;
                }
                break;
            case 4:
                if (payMethod.getUseBuyPrivilegecard() != null) {
                    match = payMethod.getUseBuyPrivilegecard().intValue() == 1;
                }
                break;
            case 5:
                if (payMethod.getUseBuyGiftpackage() != null) {
                    match = payMethod.getUseBuyGiftpackage().intValue() == 1;
                }
                break;
            default:
                break;
        }

        // Added when the setting is 1 and the method is in period, without checking enable; the
        // builders' final cleanup removes entries not at enable 1.
        if (match != null && match && isInEffectivePeriod(payMethod)) {
            payMethods.add(payMethod);
        }

        return match != null;
    }

    private static boolean isInEffectivePeriod(SdkCustomerPayMethod payMethod) {
        // Null-safe wrapper, false for null.
        return payMethod != null && payMethod.isInEffectivePeriod();
    }

    public static StringBuffer buildAttributeStringDefault(List<ItemAttribute> itemAttributes) {
        return buildAttributeString(itemAttributes, true);
    }

    public static StringBuffer buildAttributeString(List<ItemAttribute> itemAttributes, boolean showPrice) {
        // Empty or null input returns an empty buffer; each item's attribute is looked up by uid,
        // and items with no database row are dropped.
        StringBuffer buffer = new StringBuffer(20);
        if (ListUtils.isEmpty(itemAttributes)) {
            return buffer;
        }
        List<SdkProductAttribute> attributes = new ArrayList<>();
        List<SyncProductAttributePackage> attributePackages = new ArrayList<>();
        for (ItemAttribute itemAttribute : itemAttributes) {
            ArrayList<SdkProductAttribute> dbAttributes = ProductAttributeDao.getInstance()
                    .query("uid=?", new String[]{"" + itemAttribute.getProductAttributeUid()});
            if (dbAttributes.size() > 0) {
                SdkProductAttribute attribute = dbAttributes.get(0);
                attribute.setSelectedQty(itemAttribute.getSelectedQty());
                attributes.add(attribute);
                ArrayList<SyncProductAttributePackage> packages = ProductAttributePackageDao.getInstance()
                        .query("uid=?", new String[]{"" + attribute.getPackageUid()});
                if (packages.size() > 0) {
                    SyncProductAttributePackage attributePackage = packages.get(0);
                    if (!attributePackages.contains(attributePackage)) {
                        attributePackages.add(attributePackage);
                    }
                }
            }
        }
        // Attributes whose package row was not found are left out by sortAttributes.
        List<SdkProductAttribute> sortedAttributes = sortAttributes(attributePackages, attributes);
        if (ListUtils.isNotEmpty(sortedAttributes)) {
            int size = sortedAttributes.size();
            for (int i = 0; i < size; i++) {
                SdkProductAttribute attribute = sortedAttributes.get(i);
                // Non-zero values get a bracketed currency amount, and a selected quantity above 1
                // adds "X" and the count. Example: "Large(<symbol>2)X2,Ice" for two attributes,
                // comma-separated.
                if (showPrice) {
                    BigDecimal value = new BigDecimal(attribute.getAttributeValue());
                    String priceText = value.signum() == 1 ? "(" + CurrencyConfig.symbol + MoneyUtil.format(value) + ")"
                            : value.signum() == -1 ? "(" + CurrencyConfig.symbol + MoneyUtil.format(value) + ")" : "";
                    buffer.append(attribute.getAttributeName() + priceText);
                } else {
                    buffer.append(attribute.getAttributeName());
                }
                if (attribute.getSelectedQty() > 1) {
                    buffer.append("X");
                    buffer.append(attribute.getSelectedQty());
                }
                if (i != size - 1) {
                    buffer.append(",");
                }
            }
        }
        return buffer;
    }

    public static StringBuilder formatAttributes(List<? extends SdkProductAttribute> attributes) {
        // Uses "/" as separator and the plain attribute name rather than the print name.
        return formatAttributeList(attributes, true, "/", false);
    }

    public static StringBuilder formatAttributesWithOption(List<? extends SdkProductAttribute> attributes, boolean showPrice) {
        return formatAttributeList(attributes, showPrice, "/", false);
    }

    public static StringBuilder formatAttributeList(List<? extends SdkProductAttribute> attributes, boolean showPrice, String separator, boolean usePrintName) {
        // Attributes with uid 0 are not looked up; they keep their own fields and are appended
        // after the sorted database attributes, in input order.
        StringBuilder builder = new StringBuilder(20);
        if (ListUtils.isEmpty(attributes)) {
            return builder;
        }
        List<SdkProductAttribute> localAttributes = new ArrayList<>();
        List<SdkProductAttribute> dbAttributes = new ArrayList<>();
        List<SyncProductAttributePackage> attributePackages = new ArrayList<>();
        for (SdkProductAttribute attribute : attributes) {
            if (attribute.getUid() != 0L) {
                ArrayList<SdkProductAttribute> foundAttributes = ProductAttributeDao.getInstance().query("uid=?", new String[]{"" + attribute.getUid()});
                if (foundAttributes.size() > 0) {
                    SdkProductAttribute dbAttribute = foundAttributes.get(0);
                    dbAttribute.setSelectedQty(attribute.getSelectedQty());
                    dbAttributes.add(dbAttribute);
                    ArrayList<SyncProductAttributePackage> packages = ProductAttributePackageDao.getInstance()
                            .query("uid=?", new String[]{"" + dbAttribute.getPackageUid()});
                    if (packages.size() > 0) {
                        SyncProductAttributePackage attributePackage = packages.get(0);
                        if (!attributePackages.contains(attributePackage)) {
                            attributePackages.add(attributePackage);
                        }
                    }
                }
                continue;
            }
            localAttributes.add(attribute);
        }
        List<SdkProductAttribute> sortedAttributes = sortAttributes(attributePackages, dbAttributes);
        sortedAttributes.addAll(localAttributes);
        if (ListUtils.isNotEmpty(sortedAttributes)) {
            int size = sortedAttributes.size();
            for (int i = 0; i < size; i++) {
                SdkProductAttribute attribute = sortedAttributes.get(i);
                if (showPrice) {
                    BigDecimal value = new BigDecimal(attribute.getAttributeValue());
                    String priceText;
                    if (value.signum() == 1) {
                        priceText = "(" + CurrencyConfig.symbol + MoneyUtil.format(value) + ")";
                    } else if (value.signum() == -1) {
                        priceText = "(" + CurrencyConfig.symbol + MoneyUtil.format(value) + ")";
                    } else {
                        priceText = "";
                    }
                    // With usePrintName, an attribute whose print name is null is skipped
                    // entirely.
                    if (usePrintName) {
                        String printName = AttributeUtil.getPrintName(attribute);
                        if (printName == null) {
                            continue;
                        }
                        builder.append(ItemAmountUtil.formatText(printName) + priceText);
                    } else {
                        builder.append(ItemAmountUtil.formatText(attribute.getAttributeName(false)) + priceText);
                    }
                } else if (usePrintName) {
                    String printName = AttributeUtil.getPrintName(attribute);
                    if (printName == null) {
                        continue;
                    }
                    builder.append(ItemAmountUtil.formatText(printName));
                } else {
                    builder.append(ItemAmountUtil.formatText(attribute.getAttributeName(false)));
                }
                if (attribute.getSelectedQty() > 1) {
                    builder.append("X");
                    builder.append(attribute.getSelectedQty());
                }
                if (i != size - 1) {
                    builder.append(separator);
                }
            }
        }
        return builder;
    }

    /**
     * 按属性包排序，再按包内属性的排序值排序
     */
    public static <T extends SdkProductAttribute> List<SdkProductAttribute> sortAttributes(List<SyncProductAttributePackage> attributePackages,
            List<T> attributes) {
        // Sorts the caller's package list in place: blank sort values go last, others ascending by
        // MoneyUtil.parseInt. Example: packages with "2", "" and "1" become "1", "2", "".
        Collections.sort(attributePackages, new Comparator<SyncProductAttributePackage>() {
            @Override
            public int compare(SyncProductAttributePackage package1, SyncProductAttributePackage package2) {
                String sortValue1 = package1.getSortValue();
                String sortValue2 = package2.getSortValue();
                if (StringUtil.isBlank(sortValue1) && StringUtil.isBlank(sortValue2)) {
                    return 0;
                }
                if (StringUtil.isBlank(sortValue1)) {
                    return 1;
                }
                if (StringUtil.isBlank(sortValue2)) {
                    return -1;
                }
                return MoneyUtil.parseInt(package1.getSortValue()) - MoneyUtil.parseInt(package2.getSortValue());
            }
        });
        List<SdkProductAttribute> sortedAttributes = new ArrayList<>();
        // Attributes are grouped by package in the sorted package order and then ordered by their
        // integer sort value; an attribute whose package is not in the list is omitted.
        for (SyncProductAttributePackage attributePackage : attributePackages) {
            List<SdkProductAttribute> packageAttributes = new ArrayList<>();
            for (T attribute : attributes) {
                if (attributePackage.getUid() == attribute.getPackageUid()) {
                    packageAttributes.add(attribute);
                }
            }
            Collections.sort(packageAttributes, new Comparator<SdkProductAttribute>() {
                @Override
                public int compare(SdkProductAttribute attribute1, SdkProductAttribute attribute2) {
                    return attribute1.getSortValue() - attribute2.getSortValue();
                }
            });
            sortedAttributes.addAll(packageAttributes);
        }
        for (int i = 0; i < sortedAttributes.size(); i++) {
            AppLogger.info("qrs--->tag=" + sortedAttributes.get(i).getAttributeName() + "sortorder="
                    + sortedAttributes.get(i).getSortValue());
        }
        return sortedAttributes;
    }

    public static int defaultPrecision() {
        // Compact mode always gives 4; otherwise 0.
        return resolvePrecision(0);
    }

    public static void noop() {
    }

    public static List<SdkCustomerPayMethod> buildPayMethodsForAmount(BigDecimal amount, List<SdkCustomerPayMethod> targetPaymethods, int payMethodFlag) {
        // Works on copies of customerPayMethods, not effectivePayMethods, so it sees every entry
        // including those not at enable 1, and appends to the caller's list, which it also
        // returns.
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            SdkCustomerPayMethod payMethodClone = payMethod.deepCopy();
            if (!isInEffectivePeriod(payMethodClone)) {
                continue;
            }

            Integer code = payMethodClone.getCode();
            Integer useForRecharge = payMethodClone.getUseForRecharge();
            int enable = payMethodClone.getEnable();
            // Skips excluded methods, those a purchase-type setting already decided, credit,
            // prepaid, codes 14, 15 and -1100, wx face pay, clientscanpos names, isAdyenPay and
            // debt methods.
            if (isExcludedForCode(payMethodClone, payMethodFlag) || addRechargeMethod(targetPaymethods, payMethodClone, payMethodFlag)
                    || code.intValue() == -600 || code.intValue() == 48
                    || code.intValue() == 15 || code.intValue() == 14
                    || code.intValue() == -1100 || payMethodClone.isWxFacePay()
                    || payMethodClone.getName().contains("clientscanpos")
                    || payMethodClone.isAdyenPay() || payMethodClone.isDebtPay()) {
                continue;
            }

            // For a positive amount an excluded code is enough in place of the recharge flag; zero
            // or negative amounts need the recharge flag; both need enable 1.
            if (amount.compareTo(BigDecimal.ZERO) > 0) {
                if ((excludedPayCodes.contains(code) || (useForRecharge != null && useForRecharge.intValue() == 1)) && enable == 1) {
                    targetPaymethods.add(payMethodClone);
                }
            } else {
                if (useForRecharge != null && useForRecharge.intValue() == 1 && enable == 1) {
                    targetPaymethods.add(payMethodClone);
                }
            }
        }

        // Arranging may add the merged -10004 entry and set both scan methods to enable 3; the
        // cleanup below then removes every entry not at enable 1, including those two.
        arrangeMobilePayMethods(targetPaymethods);

        // 把不可用的支付方式剔除
        if (ListUtils.isNotEmpty(targetPaymethods)) {
            List<SdkCustomerPayMethod> unenabledPayMethods = new ArrayList<>(targetPaymethods.size());
            for (SdkCustomerPayMethod payMethod : targetPaymethods) {
                if (payMethod.getEnable() != 1) {
                    unenabledPayMethods.add(payMethod);
                }
            }

            targetPaymethods.removeAll(unenabledPayMethods);
        }
        return targetPaymethods;
    }

    public static List<SdkCustomerPayMethod> buildPayMethodsForTarget(BigDecimal amount, List<SdkCustomerPayMethod> targetPaymethods, String showMethodCodes, int payMethodFlag) {
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            // Unlike buildPayMethodsForAmount, this clears the third-party config on the original
            // entries before copying, and also drops unavailable delivery-platform codes and
            // methods PayMethodFilter does not support.
            payMethod.clearThirdPartyDrivePayConfig();

            SdkCustomerPayMethod payMethodClone = payMethod.deepCopy();
            if (!isInEffectivePeriod(payMethodClone)) {
                continue;
            }

            Integer code = payMethodClone.getCode();
            Integer useForRecharge = payMethodClone.getUseForRecharge();
            int enable = payMethodClone.getEnable();
            if (isExcludedForCode(payMethodClone, payMethodFlag) || addRechargeMethod(targetPaymethods, payMethodClone, payMethodFlag)
                    || code.intValue() == -600 || code.intValue() == 48
                    || code.intValue() == 15 || code.intValue() == 14
                    || code.intValue() == -1100 || payMethodClone.isWxFacePay()
                    || payMethodClone.getName().contains("clientscanpos")
                    || payMethodClone.isAdyenPay()
                    || (OverseasPayment.isOverseasPayCode(payMethodClone.getCode()) && !OverseasPayment.isAvailable(payMethodClone.getCode()))
                    || !PayMethodFilter.isSupported(payMethodClone) || payMethodClone.isDebtPay()) {
                continue;
            }

            if (amount.compareTo(BigDecimal.ZERO) > 0) {
                if ((excludedPayCodes.contains(code) || (useForRecharge != null && useForRecharge.intValue() == 1)) && enable == 1) {
                    targetPaymethods.add(payMethodClone);
                }
            } else {
                if (useForRecharge != null && useForRecharge.intValue() == 1 && enable == 1) {
                    targetPaymethods.add(payMethodClone);
                }
            }
        }

        // 只保留指定code的支付方式
        if (!TextUtils.isEmpty(showMethodCodes)) {
            String[] array = showMethodCodes.split(",");
            if (array.length > 0) {
                List<SdkCustomerPayMethod> showPayMethods = new ArrayList<>(10);
                for (SdkCustomerPayMethod method : targetPaymethods) {
                    for (String item : array) {
                        if (TextUtils.equals(item, String.valueOf(method.getCode()))) {
                            showPayMethods.add(method);
                        }
                    }
                }

                if (ListUtils.isNotEmpty(showPayMethods)) {
                    targetPaymethods.clear();
                    targetPaymethods.addAll(showPayMethods);
                }
            }
        }

        arrangeMobilePayMethods(targetPaymethods);
        // 把不可用的支付方式剔除
        if (ListUtils.isNotEmpty(targetPaymethods)) {
            List<SdkCustomerPayMethod> unenabledPayMethods = new ArrayList<>(targetPaymethods.size());
            for (SdkCustomerPayMethod payMethod : targetPaymethods) {
                if (payMethod.getEnable() != 1) {
                    unenabledPayMethods.add(payMethod);
                }
            }

            targetPaymethods.removeAll(unenabledPayMethods);
        }
        return targetPaymethods;
    }


    public static ArrayList<SdkCustomerPayMethod> getAvailableClientMethods() {
        ArrayList<SdkCustomerPayMethod> availablePayMethods = new ArrayList<>(10);
        // Clears each entry's available-payment field, then keeps enabled, shown delivery-platform
        // codes that OverseasPayment reports available.
        for (SdkCustomerPayMethod payMethod : effectivePayMethods) {
            payMethod.setAvailableOverseasPayment(null);

            if (payMethod.getEnable() == 1 && payMethod.getShowInClient() != 0
                    && OverseasPayment.isOverseasPayCode(payMethod.getCode())
                    && OverseasPayment.isAvailable(payMethod.getCode())) {
                availablePayMethods.add(payMethod);
            }
        }

        return availablePayMethods;
    }

    public static List<SdkCustomerPayMethod> filterClientScanMethods(List<SdkCustomerPayMethod> payMethods) {
        List<SdkCustomerPayMethod> scanPayMethods = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : payMethods) {
            String name = payMethod.getName();
            int enable = payMethod.getEnable();
            // clientScan names pass whatever their enable value; clientscanpos names only when
            // enabled; the result is sorted by orderNum.
            if (name.contains("clientScan") || (name.contains("clientscanpos") && enable == 1)) {
                scanPayMethods.add(payMethod);
            }
        }

        Collections.sort(scanPayMethods, new Comparator<SdkCustomerPayMethod>() {
            @Override
            public int compare(SdkCustomerPayMethod o1, SdkCustomerPayMethod o2) {
                return o1.getOrderNum() - o2.getOrderNum();
            }
        });

        return scanPayMethods;
    }

    @TargetApi(17)
    public static void loadLocalLanguage(Context context) {
        // Applies the locale from settings to the given context's resources, then refreshes the
        // available formats and re-initialises app settings.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(getLocale());

        AppLogger.info("loadLocalLanguage densityDpi = " + config.densityDpi);

        resources.updateConfiguration(config, metrics);
        CurrencyConfig.availableFormats = ScaleWeightUtil.getAvailableFormats();

        AppSettings.initAppSettings(ManagerApp.getInstance());
    }

    public static Locale getLocale() {
        // Simplified Chinese is the default; checks run in order, and the first match wins.
        // Example: "en" matches Locale.ENGLISH, whose empty country leaves "en"; "zh-TW" becomes
        // "zhTW" and matches traditional Chinese.
        String appLocalLanguage = PosSettings.getLocalLanguage().replace("-", "");
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (appLocalLanguage.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage() + Locale.TRADITIONAL_CHINESE.getCountry())) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (appLocalLanguage.equalsIgnoreCase(CurrencyConfig.firstExtraLocale.getLanguage() + CurrencyConfig.firstExtraLocale.getCountry())) {
            locale = CurrencyConfig.firstExtraLocale;
        } else if (appLocalLanguage.equalsIgnoreCase(CurrencyConfig.secondExtraLocale.getLanguage() + CurrencyConfig.secondExtraLocale.getCountry())) {
            locale = CurrencyConfig.secondExtraLocale;
        } else if (appLocalLanguage.equalsIgnoreCase(Locale.ENGLISH.getLanguage() + Locale.ENGLISH.getCountry())) {
            // The third, fourth and seventh extra locales also match on language alone, without
            // the country.
            locale = Locale.ENGLISH;
        } else if (appLocalLanguage.equalsIgnoreCase(CurrencyConfig.thirdExtraLocale.getLanguage()) || appLocalLanguage.equalsIgnoreCase(CurrencyConfig.thirdExtraLocale.getLanguage() + CurrencyConfig.thirdExtraLocale.getCountry())) {
            locale = CurrencyConfig.thirdExtraLocale;
        } else if (appLocalLanguage.equalsIgnoreCase(CurrencyConfig.fourthExtraLocale.getLanguage()) || appLocalLanguage.equalsIgnoreCase(CurrencyConfig.fourthExtraLocale.getLanguage() + CurrencyConfig.fourthExtraLocale.getCountry())) {
            locale = CurrencyConfig.fourthExtraLocale;
        } else if (appLocalLanguage.equalsIgnoreCase(CurrencyConfig.fifthExtraLocale.getLanguage() + CurrencyConfig.fifthExtraLocale.getCountry())) {
            locale = CurrencyConfig.fifthExtraLocale;
        } else if (appLocalLanguage.equalsIgnoreCase(CurrencyConfig.sixthExtraLocale.getLanguage() + CurrencyConfig.sixthExtraLocale.getCountry())) {
            locale = CurrencyConfig.sixthExtraLocale;
        } else if (appLocalLanguage.equalsIgnoreCase(CurrencyConfig.seventhExtraLocale.getLanguage()) || appLocalLanguage.equalsIgnoreCase(CurrencyConfig.seventhExtraLocale.getLanguage() + CurrencyConfig.seventhExtraLocale.getCountry())) {
            locale = CurrencyConfig.seventhExtraLocale;
        } else if (appLocalLanguage.equalsIgnoreCase(CurrencyConfig.eighthExtraLocale.getLanguage() + CurrencyConfig.eighthExtraLocale.getCountry())) {
            locale = CurrencyConfig.eighthExtraLocale;
        } else if (appLocalLanguage.equalsIgnoreCase(CurrencyConfig.ninthExtraLocale.getLanguage() + CurrencyConfig.ninthExtraLocale.getCountry())) {
            locale = CurrencyConfig.ninthExtraLocale;
        }
        return locale;
    }

    public static boolean hasCustomCardReader() {
        // False for null or the stub; any other mapper counts as a custom reader.
        IntMapper handler = cardReaderHandler;
        return handler != null && !(handler instanceof StubIntMapper);
    }

    public static int resolveCardCode(int code) {
        // Compact mode maps every code to 14; otherwise the code is returned unchanged.
        return AppSettings.compactMode ? 14 : code;
    }

    public static int resolvePrecision(int precision) {
        return AppSettings.compactMode ? 4 : precision;
    }

    public static boolean isLocalOnlyCode(int code) {
        // The listed codes are local-only outright; any other code is local-only when it is a
        // serial-card code.
        if (code != 19 && code != 4 && code != 54 && code != -1169 && code != -1171 && code != -2003 && code != -2004
                && code != -2008 && code != -1668 && code != -1667 && code != -1669 && code != -2011 && code != -3222) {
            return isSerialCardCode(code);
        }

        return true;
    }

    public static synchronized void sendNetStatusBroadcast(DeviceEvent event) {
        // Does nothing while device status is disabled.
        if (!ManagerApp.deviceStatusEnabled) {
            return;
        }

        List<DeviceEvent> deviceEvents = RamStatic.deviceEvents;
        // Matches by equals: an equal event is replaced at its index, a new one goes to the front,
        // so the list stays newest-first without duplicates.
        int pos = deviceEvents.indexOf(event);
        AppLogger.info("sendNetStatusBroadcast pos = " + pos);
        if (pos > -1) {
            deviceEvents.set(pos, event);
        } else {
            deviceEvents.add(0, event);
        }
    }

    public static List<SdkCustomerPayMethod> filterPosScanMethods(List<SdkCustomerPayMethod> payMethods) {
        List<SdkCustomerPayMethod> mobilePayMethods = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : payMethods) {
            String name = payMethod.getName();
            // Keeps enabled, shown methods whose name contains posscanclient or InStore, then
            // sorts them by orderNum ascending.
            if ((name.contains("posscanclient")
                    || name.contains("InStore"))
                     && payMethod.getEnable() == 1
                    && payMethod.getShowInClient() == 1) {
                mobilePayMethods.add(payMethod);
            }
        }

        Collections.sort(mobilePayMethods, new Comparator<SdkCustomerPayMethod>() {
            @Override
            public int compare(SdkCustomerPayMethod o1, SdkCustomerPayMethod o2) {
                return o1.getOrderNum() - o2.getOrderNum();
            }
        });

        return mobilePayMethods;
    }

    /**
     * Mutable holder shared through couponInfo; writers overwrite the coupon and both ids
     * together.
     */
    public static class CouponInfo {
        public Coupon coupon;
        public long firstId;
        public long secondId;
    }

    /** The enabled pay methods that pay on a payment terminal (POS link), in customerPayMethods order. */
    public static List<SdkCustomerPayMethod> getPaymentTerminals() {
        // Follows customerPayMethods, so entries not at enable 1 and those with isPaxPosLink false
        // are left out.
        List<SdkCustomerPayMethod> terminals = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            if (payMethod.getEnable() == 1 && payMethod.isPaxPosLink()) {
                terminals.add(payMethod);
            }
        }
        return terminals;
    }

    /** The terminal pay methods (see getPaymentTerminals) that are shown to the customer. */
    public static List<SdkCustomerPayMethod> getDisplayAllInHKPayMethods() {
        List<SdkCustomerPayMethod> shown = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : getPaymentTerminals()) {
            if (payMethod.getShowInClient() == 1) {
                shown.add(payMethod);
            }
        }
        return shown;
    }

    // ---- kiosk ----
    /** The day (yyyy-MM-dd) and count of the kiosk's last mark number, and that number; nothing in the code keeps them yet. */
    public static String markNoDate;
    public static int markNoCount;
    public static String lastMarkNo = "0";
    // ---- kiosk (end) ----
}
