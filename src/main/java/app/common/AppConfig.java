/*
 * Holds process-wide printing state as public static fields that any class reads and writes
 * without locks. Until the setup copy overwrites them, the defaults apply, such as 80 paper, 9600
 * baud and 203 dpi labels. Many names repeat fields of AppSettings, but these are separate copies,
 * so a later change there reaches printing only when the copy runs again. Beside the statics, the
 * single instance keeps a list of order notices, which are added under the instance's lock.
 */
package app.common;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.display.AppState;
import ble.BleClient;
import app.printer.ImageRenderer;
import app.printer.PrintCallback;
import app.printer.PrintManager;
import cn.valririo.www.app.TerminalInfo;
import cn.valririo.www.mo.BleDeviceExt;
import cn.garravan.valririo.sync.entity.SyncClientPrintTemplate;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.SdkPrintSetting;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.vo.LocalClientPrinter;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkPrinterImage;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.SdkUserPrinter;

/**
 * What the printing code reads: printer addresses and kinds, paper and label geometry, and the
 * printer switches, copied from {@link AppSettings} and {@code PosSettings} when the printers are
 * set up ({@code PrinterInit.initPrinterConfig}), plus the printers found and the app context.
 */
public final class AppConfig {

    /**
     * Text fields start as empty strings rather than null, so string work on them needs no null
     * check until some code assigns null.
     */
    public static String account = "";
    public static boolean advancedRender;
    public static String adyenTerminalSn = "";
    public static String apiHost = "";
    public static int apiPort;
    /**
     * Points at the shared AppState singleton from class load onward.
     */
    public static AppState appState = AppState.INSTANCE;
    public static boolean appointmentItemMode;
    public static boolean asyncPrint;
    public static boolean autoCutPaper;
    public static String basePath = "";
    /**
     * This is the general serial baud rate. Label printing keeps its own labelBaudRate, also 9600
     * by default, so changing one leaves the other as it was.
     */
    public static int baudRate = 9600;
    /**
     * The lists start empty, not null, so callers can iterate them before any printer or device
     * has been found.
     */
    public static List<BleDeviceExt> bleDevices = new ArrayList<>();
    /**
     * Null until code opens a Bluetooth socket and stores it here.
     */
    public static BluetoothSocket btSocket;
    public static int businessType;
    public static boolean checkMaiDanPayCodes;
    public static int clientType;
    public static boolean cloudPrintEnabled;
    public static int cloudPrintInterval;
    public static int cloudPrintRetry;
    public static int cloudPrintTimeout;
    public static String company = "";
    /**
     * Null until assigned, so printing code that runs before the app stores a context has none to
     * use.
     */
    public static Context context;
    public static boolean customerConsumeLimit;
    /**
     * Printer references start null, unlike the lists, so each one must be checked before use.
     */
    public static LocalUserPrinter defaultKitchenPrinter;
    public static String defaultLabelPrinterAddress = "";
    public static boolean defaultLayoutEnabled;
    public static LocalUserPrinter defaultOrderPrinter;
    public static boolean deliveryNarrowPaper;
    public static String deliveryPrinterIpInfo = "";
    public static int density = 40;
    public static LocalUserPrinter generalKitchenPrinter;
    public static LocalUserPrinter generalUserPrinter;
    /**
     * One Gson instance shared by callers, instead of each building its own.
     */
    public static Gson gson = new Gson();
    public static boolean hangOrderRefundPrint;
    public static int headerWidth = 48;
    public static String hostAddress = "";
    public static boolean ignorePingFailure;
    public static String imageBaseUrl = "";
    public static String imageDir = "";
    public static String imagePath = "";
    public static boolean initCommandDisabled;
    public static String ipAddress = "";
    public static boolean isAp02Machine;
    public static boolean isBuiltInPrinterDevice;
    public static boolean isErpTerminal;
    public static boolean isF700Device;
    public static boolean isRkBoard;
    public static boolean isSelfRetail;
    public static boolean isWorkModeOne;
    public static boolean isWorkModeThree;
    public static boolean kdsEnabled;
    public static LocalUserPrinter kdsPrinter;
    public static int kdsVersion = 1;
    public static boolean kitchenPrintDefault;
    /**
     * There are four slots, 0 to 3. Each starts at -1 rather than 0, so a slot that was never set
     * stays distinct from one set to 0.
     */
    public static int kitchenPrinterDeviceType0 = -1;
    public static int kitchenPrinterDeviceType1 = -1;
    public static int kitchenPrinterDeviceType2 = -1;
    public static int kitchenPrinterDeviceType3 = -1;
    public static String kitchenPrinterIpInfo = "";
    public static String kitchenPrinterIpInfo1 = "";
    public static String kitchenPrinterIpInfo2 = "";
    public static String kitchenPrinterIpInfo3 = "";
    public static int kitchenPrinterUseType;
    public static boolean kitchenVoice;
    public static boolean labelBarcodeUseCmd;
    public static boolean labelBarcodeUseEan13;
    public static int labelBaudRate = 9600;
    public static int labelCopies = 1;
    public static int labelDensity = 8;
    public static int labelDirection;
    public static int labelFontScale;
    public static int labelGap = 2;
    public static int labelHeight = 30;
    public static int labelIndent;
    public static int labelLeftMargin;
    public static int labelOffsetX;
    public static int labelOffsetY;
    public static int labelPrintMode;
    /**
     * This is the label printer's resolution. 203 dots per inch divided by 25.4 mm per inch is
     * about 7.99, which matches the 8 held in pixelsPerMm, so a change to one calls for checking
     * the other.
     */
    public static int labelPrinterDpi = 203;
    public static boolean labelPrinterEnabled;
    public static String labelPrinterIpInfo = "";
    public static boolean labelPrinterPermission;
    public static List<SdkUserLabelPrinter> labelPrinters = new ArrayList<>();
    public static boolean labelSkipHeader;
    public static int labelSpeed = 4;
    public static int labelStartX;
    public static int labelStartY;
    /**
     * Null until a template is stored. Object fields here get no default, unlike the lists.
     */
    public static SdkLabelPrintingTemplate labelTemplate;
    public static int labelTemplateSize;
    public static int labelTopMargin;
    public static int labelWidth = 40;
    public static String language = "";
    public static int lineHeight = 24;
    public static int lineSpacing;
    public static List<LocalClientPrinter> localClientPrinters = new ArrayList<>();
    public static LocalUserPrinter localUserPrinter;
    public static List<LocalUserPrinter> localUserPrinters = new ArrayList<>();
    /**
     * locale and pageLanguage start with values, while language starts empty. Each of the three is
     * set on its own.
     */
    public static String locale = "zh_CN";
    public static boolean logErrors = true;
    /** The till's print settings, the default one, and its receipt styles (client print templates). */
    public static List<SdkPrintSetting> printSettings = new ArrayList<>();
    /**
     * Null until one is chosen, even when printSettings already has entries. The two are set
     * independently.
     */
    public static SdkPrintSetting defaultPrintSetting;
    public static List<SyncClientPrintTemplate> printStyles = new ArrayList<>();
    public static boolean logoEnabled;
    public static LocalUserPrinter mainUserPrinter;
    public static String markNoPrefix = "";
    public static int markNoType;
    public static boolean narrowPaperType1;
    public static boolean narrowPaperType2;
    public static boolean narrowPaperType3;
    public static int narrowWidth = 32;
    public static List<SdkUserLabelPrinter> netLabelPrinters = new ArrayList<>();
    public static boolean newPrintEngine;
    public static int newProductDays;
    public static boolean openDrawer;
    public static String orderChannel = "";
    public static List<LocalUserPrinter> orderPrinters = new ArrayList<>();
    public static boolean packageLabelAsImage;
    public static String packagePrinterIpInfo = "";
    public static String pageLanguage = "zh";
    /**
     * The same 80 paper is held three ways: paperSize as the text "80", paperWidth as the number
     * 80, and receiptPaperWidth as "80mm". Updating one does not update the others.
     */
    public static String paperSize = "80";
    public static int paperWidth = 80;
    public static String password = "";
    /** The app's print manager: printers are registered and jobs handed in here. */
    public static final PrintManager printManager = new PrintManager();
    /** The app's answers to the printing code (job kinds, header lines, ...), set by PrinterInit. */
    public static PrintCallback callback;
    /** The Bluetooth LE client BLE printers connect through; set when the app starts Bluetooth. */
    public static BleClient bleManager;
    /** Draws the picture lines of receipts; set by the app. */
    public static ImageRenderer imageRenderer;
    public static int pixelsPerMm = 8;
    public static boolean prepaidCardMode;
    public static String priceLabelPrinterIpInfo = "";
    public static LocalUserPrinter primaryUserPrinter;
    public static boolean printAdyenPayRes;
    public static boolean printAsImage;
    public static boolean printBalanceInfo;
    public static int printBufferKb = 4;
    public static boolean printCashierName;
    public static boolean printCustomerInfo;
    public static boolean printDoubleWidth;
    public static boolean printKitchenOnRefund;
    public static boolean printLogEnabled;
    public static boolean printLogVerbose;
    public static boolean printPointInfo;
    public static boolean printProductBarcode;
    public static boolean printProductRemark;
    public static boolean printQrCode;
    public static int printSpeed = Integer.MAX_VALUE;
    public static boolean printTableNumber;
    /**
     * Copy counts start at 1, as do receiptCopies, reprintTimes and labelCopies, so an unset count
     * is one rather than zero.
     */
    public static int printTimes = 1;
    public static boolean printerBeep;
    public static int printerFont;
    public static int printerFontSize;
    public static List<SdkPrinterImage> printerImages = new ArrayList<>();
    public static String printerIpInfo = "";
    public static boolean printerLogEnabled;
    public static int printerPageSize;
    public static String qrReplacement = "";
    public static int receiptCopies = 1;
    public static int receiptFontIndex;
    public static int receiptIndent;
    public static boolean receiptNarrowPaper;
    public static String receiptPaperWidth = "80mm";
    public static boolean receiptPrinterPermission;
    public static boolean receiptSkipHeader;
    /**
     * Starts empty, unlike AppSettings.receiptTemplate, which holds a built-in template. This
     * field holds text only once some code stores it.
     */
    public static String receiptTemplate = "";
    public static int receiptTopMargin;
    public static int reprintTimes = 1;
    public static boolean rfidEnabled;
    public static int selfCashieringDefault = 0;
    public static int selfServiceMode;
    public static boolean sequentialMarkNo;
    public static String serialLabelPrinterPort = "";
    public static String serialPrinterPort = "";
    public static boolean serialUsbPrinterEnabled;
    public static boolean shoppingCarCombined;
    public static boolean shoppingCardRetailOnly;
    public static boolean showPunchCouponOnDisplay;
    public static boolean skipPrinter;
    public static boolean tableNarrowPaper;
    public static String tablePrinterIpInfo3 = "";
    public static int tablePrinterUseType;
    public static boolean takeoutLabelPrint;
    public static boolean taxIncluded;
    public static TerminalInfo terminalInfo;
    public static boolean uploadPrintLog;
    public static List<SdkUsbInfo> usbInfos = new ArrayList<>();
    public static UsbManager usbManager;
    public static boolean useEncodedImage;
    public static boolean usePartialCut;
    public static boolean useRawAddress;
    public static boolean useSingleLineAddress;
    public static boolean useSnAsMarkNo;
    public static List<SdkUserLabelPrinter> userLabelPrinters = new ArrayList<>();
    public static boolean verboseLog;
    public static boolean webTemplateEnabled;
    /**
     * wideWidth and headerWidth both start at 48 and narrowWidth starts at 32. Each is its own
     * field.
     */
    public static int wideWidth = 48;
    /**
     * Starts at 4, the same as printBufferKb. The two are set separately.
     */
    public static int writeChunkKb = 4;

    /**
     * The constructor is private, so the instance field below is the only object this class
     * creates.
     */
    private AppConfig() {
    }

    /** The one instance, for the members kept per instance (the order notices). */
    public static final AppConfig instance = new AppConfig();
    /** Notices of web orders the cashier should look at (low-income take-out orders), newest last. */
    public final List<notice.OrderNotice> notices = new ArrayList<>();

    /**
     * Synchronized on the instance, so two threads adding at the same time each land in the list.
     * Code that reads or changes notices directly takes no lock unless it synchronizes on the
     * instance itself.
     */
    public synchronized void addNotice(notice.OrderNotice notice) {
        notices.add(notice);
    }

    /** Whether checkout reminds the cashier of a customer's buying cycle. */
    public static boolean isCycleReminderEnabled() {
        // Returns the public field below, which code may also set directly. It starts false.
        return cycleReminderEnabled;
    }

    /**
     * Declared after its getter, which Java allows because methods can refer to static fields
     * wherever they are declared.
     */
    public static boolean cycleReminderEnabled;
}
