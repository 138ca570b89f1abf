/*
 * Bridges the app's saved settings, login state and device lists into the static AppConfig and
 * AppState hooks that the printing classes read. refreshUsbDevices rebuilds RamStatic.usbInfos
 * from the stored USB printer entries plus any connected devices not yet stored. initPrinterConfig
 * copies many preference values into AppConfig, installs the callback, data, event, file, image,
 * logging and bitmap hook objects on the first call, and then calls PrinterSetup.registerPrinters.
 * AppConfig.usbInfos is taken from RamStatic.usbInfos by reference, and refreshUsbDevices swaps in
 * a new list, so running refreshUsbDevices before initPrinterConfig is what makes AppConfig see
 * the current USB devices.
 */
package app.common;

import app.config.ApiConfig;
import app.config.BackgroundExecutor;
import db.BleDeviceDao;
import app.db.ClientPrinterDao;
import app.db.CloudPrinterDao;
import app.db.PrintSettingDao;
import app.db.PrintTemplateDao;
import app.db.PrinterJobDao;
import app.db.PrinterSettingsStore;
import app.belriza.print.BelriZaDayEndPrint;
import app.belriza.print.BelriZaInOrderPrint;
import app.belriza.print.BelriZaOutOrderPrint;
import app.belriza.print.BelriZaSettlementPrint;
import app.belriza.print.ProduceOrderPrint;
import app.belriza.print.ProductionPreparationPrint;
import app.display.AppState;
import app.display.FileHelper;
import app.display.ImageProcessor;
import app.display.Logger;
import app.display.AppLogger;
import app.display.PrintBitmapSource;
import app.display.PrinterDataProvider;
import app.display.PrinterEventHandler;
import app.hang.CompressOptions;
import app.hang.PosSettings;
import app.hang.PrinterPrefs;
import app.image.BitmapConverter;
import app.image.BitmapEncoder;
import app.raltalix.RaltaLixLog;
import app.printer.AdyenReceiptJob;
import app.printer.BasePrinter;
import app.printer.BusinessPeriodReportJob;
import app.printer.DeliveryTimeChangePrintJob;
import app.printer.LabelPricePrinter;
import app.printer.OrderNoticePrintJob;
import app.printer.PrintLayout;
import app.printer.ProductReceiptPrinter;
import app.printer.PromotionGroupReportPrinter;
import app.printer.RemarkChangePrintJob;
import app.printer.ReservationPrintJob;
import app.printer.RfidBluetoothLabelPrinter;
import app.printer.StockFlowPrinter;
import app.printer.PrintJobKey;
import app.printer.PrintCallback;
import app.printer.PrinterSetup;
import cn.valririo.www.android_phone_pos.valririo.R;
import app.track.TrackReporter;
import app.upload.PrintHistoryUploader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garravan.valririo.sync.entity.SyncClientPrintTemplate;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.AllocationTaskPrintJob;
import cn.valririo.www.hardware.printer.oject.CashierReceiptPrintJob;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob;
import cn.valririo.www.hardware.printer.oject.CustomerRechargeReceipt;
import cn.valririo.www.hardware.printer.oject.DailySummaryPrinter;
import cn.valririo.www.hardware.printer.oject.DailySummaryPrinter2;
import cn.valririo.www.hardware.printer.oject.DepositPrintJob;
import cn.valririo.www.hardware.printer.oject.EnterpriseRequestPrinter;
import cn.valririo.www.hardware.printer.oject.ExternalTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.GiftPackagePrinter;
import cn.valririo.www.hardware.printer.oject.HandoverJob;
import cn.valririo.www.hardware.printer.oject.KitchenCompletePrinter;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrinter;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrinter;
import cn.valririo.www.hardware.printer.oject.OrderInfoPrinter;
import cn.valririo.www.hardware.printer.oject.OrderVoucherTemplateJob;
import cn.valririo.www.hardware.printer.oject.OutboundReceiptPrinter;
import cn.valririo.www.hardware.printer.oject.PackageLabelPrintJob;
import cn.valririo.www.hardware.printer.oject.PassProductPrintJob;
import cn.valririo.www.hardware.printer.oject.PendingOrderTicketPrinter;
import cn.valririo.www.hardware.printer.oject.PetProtocolPrintJob;
import cn.valririo.www.hardware.printer.oject.PlainTextPrintObject;
import cn.valririo.www.hardware.printer.oject.PlainTextPrinter;
import cn.valririo.www.hardware.printer.oject.PreOrderPrintObject;
import cn.valririo.www.hardware.printer.oject.PrepaidCardReceipt;
import cn.valririo.www.hardware.printer.oject.LabelPrinter;
import cn.valririo.www.hardware.printer.oject.DailySummaryPrintJob;
import cn.valririo.www.hardware.printer.oject.DotMatrixReceiptJob;
import cn.valririo.www.hardware.printer.oject.PassProductJob;
import cn.valririo.www.hardware.printer.oject.ReceiptJob;
import core.app.common.job.receipt.passproduct.PassProductPayment;
import cn.valririo.www.hardware.printer.oject.PriceLabelPrinter;
import cn.valririo.www.hardware.printer.oject.PrintReceiptTask;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrinterTestJob;
import cn.valririo.www.hardware.printer.oject.ProduceReceiptPrinter;
import cn.valririo.www.hardware.printer.oject.ProductDiscardReceipt;
import cn.valririo.www.hardware.printer.oject.ProductLabelPrinter;
import cn.valririo.www.hardware.printer.oject.ProductLabelPrinter2;
import cn.valririo.www.hardware.printer.oject.ProductRequestPrintJob;
import cn.valririo.www.hardware.printer.oject.ProductRequestPrinter;
import cn.valririo.www.hardware.printer.oject.ProductTicketPrinter;
import cn.valririo.www.hardware.printer.oject.PromotionCouponReceipt;
import cn.valririo.www.hardware.printer.oject.QueuePrintJob;
import cn.valririo.www.hardware.printer.oject.ReceiptPrintFormatter;
import cn.valririo.www.hardware.printer.oject.RechargeInvoicePrinter;
import cn.valririo.www.hardware.printer.oject.SalesStatisticsPrinter;
import cn.valririo.www.hardware.printer.oject.SeparateProductJob;
import cn.valririo.www.hardware.printer.oject.ServiceRecordPrinter;
import cn.valririo.www.hardware.printer.oject.SmartLabelTemplateJob;
import cn.valririo.www.hardware.printer.oject.StockCheckPrinter;
import cn.valririo.www.hardware.printer.oject.StockFlowCheckPrintJob;
import cn.valririo.www.hardware.printer.oject.StockFlowPrintObject;
import cn.valririo.www.hardware.printer.oject.StoreNotificationPrintJob;
import cn.valririo.www.hardware.printer.oject.TableExchangePrinter;
import cn.valririo.www.hardware.printer.oject.TableOrderPrinter;
import cn.valririo.www.hardware.printer.oject.TableOrderQrJob;
import cn.valririo.www.hardware.printer.oject.TestPrintJobTemplate;
import cn.valririo.www.hardware.printer.oject.TestPrinter;
import cn.valririo.www.hardware.printer.oject.TextTemplatePrintJob;
import cn.valririo.www.hardware.printer.oject.TicketPrintDispatcher;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.hardware.printer.oject.WebOrderTicketPrinter;
import cn.valririo.www.hardware.printer.oject.WeighingLabelPrinter;
import cn.valririo.www.mo.BleDeviceExt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.mo.SdkPrinterJob;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.OpenDrawerEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.util.AddressUtils;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ImageUtil;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.UsbDeviceUtil;
import cn.valririo.www.vo.LocalClientPrinter;
import cn.valririo.www.vo.SdkUser;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.google.zxing.client.android.encode.QuickEANEncoder;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, and its state lives in AppConfig, AppState and RamStatic. Calling
 * either method again overwrites the values set by the previous call instead of keeping a second
 * copy.
 */
public class PrinterInit {
    /**
     * With a correct login, the method first stores each newly seen USB device, then reloads the
     * stored list into a new RamStatic.usbInfos, then appends connected devices that the stored
     * list lacks. Without a correct login, it only builds the list the first time, while
     * RamStatic.usbInfos is still null.
     */
    public static void refreshUsbDevices() {
        // This snapshot of connected devices is taken before the inserts below. Devices stored by
        // those inserts then appear in localUsbInfos too, so the contains check filters them out
        // and they are not added twice.
        List<SdkUsbInfo> usbDevices = ManagerApp.usbDeviceManager.getUsbInfos();
        ValririoAccount loginAccount = RamStatic.loginAccount;
        if (loginAccount != null && loginAccount.isCorrect()) {
            // Each new device is inserted into the settings store before the read-back at 171, so
            // the read-back includes whatever this refresh has just saved.
            for (SdkUsbInfo sdkUsbInfo : ManagerApp.usbDeviceManager.getNewUsbInfos()) {
                PrinterSettingsStore.getInstance().insert(sdkUsbInfo);
            }
            // The stored entries come first in the rebuilt list, and connected-only devices are
            // appended after them.
            List<SdkUsbInfo> localUsbInfos = PrinterSettingsStore.getInstance().query(null, null);
            // A new list replaces the old reference instead of clearing it. Anyone still holding
            // the previous list, such as AppConfig.usbInfos from an earlier initPrinterConfig
            // call, keeps the old contents until initPrinterConfig runs again.
            RamStatic.usbInfos = new ArrayList<>();
            RamStatic.usbInfos.addAll(localUsbInfos);
            // With no connected devices, the list holds only the stored entries.
            if (ListUtils.isNotEmpty(usbDevices)) {
                if (ListUtils.isNotEmpty(localUsbInfos)) {
                    // This relies on SdkUsbInfo.equals through List.contains. For example, stored
                    // [A, B] and connected [B, C] give usbInfos [A, B, C] when the connected B
                    // equals the stored B.
                    for (SdkUsbInfo sdkDevice : usbDevices) {
                        // add only the connected devices that are not stored yet
                        if (!localUsbInfos.contains(sdkDevice)) {
                            RamStatic.usbInfos.add(sdkDevice);
                        }
                    }
                } else {
                    // Nothing is stored yet, so every connected device is listed as is.
                    RamStatic.usbInfos.addAll(usbDevices);
                }
            }
        } else {
            // Without a valid login the list is built once and then left alone, so later USB
            // changes are not picked up here until a logged-in refresh replaces it.
            if (RamStatic.usbInfos == null) {
                RamStatic.usbInfos = new ArrayList<>();
                if (ManagerApp.usbDeviceManager.getUsbInfos() != null) {
                    // The devices added are the snapshot taken at the top of the method.
                    RamStatic.usbInfos.addAll(usbDevices);
                }
            }
        }
    }
    /**
     * The context and Gson are set on every call, while every other setting and hook depends on a
     * correct login. On repeat calls the values are refreshed, the hook objects from the first
     * call are kept, and printers are registered again.
     */
    public static void initPrinterConfig() {
        AppConfig.context = ManagerApp.getInstance();
        AppConfig.gson = JsonUtil.getGson();
        ValririoAccount loginAccount = RamStatic.loginAccount;
        // If no correct account is logged in, AppConfig keeps whatever settings an earlier call
        // left, and no hooks are installed or printers registered by this call.
        if (loginAccount != null && loginAccount.isCorrect()) {
            // The print settings, default setting, templates and client printers are re-read from
            // their DAOs on each call, so hooks that read AppConfig later see these fresh lists.
            AppConfig.printSettings = PrintSettingDao.getInstance().queryAll();
            AppConfig.defaultPrintSetting = PrintSettingDao.getInstance().queryDefault();
            AppConfig.printStyles = PrintTemplateDao.INSTANCE.query(null, null);
            AppConfig.localClientPrinters = ClientPrinterDao.INSTANCE.queryPrinters(null, null);
            AppConfig.terminalInfo = ManagerApp.terminalInfo;
            AppConfig.btSocket = RamStatic.bluetoothSocket;
            AppConfig.account = RamStatic.loginAccount.getAccount();
            AppConfig.password = RamStatic.loginAccount.getPassword();
            AppConfig.basePath = CompressOptions.basePath;
            AppConfig.imagePath = CompressOptions.imagePath;
            AppConfig.language = AppSettings.language;
            AppConfig.apiHost = ApiConfig.baseUrl;
            AppConfig.apiPort = ApiConfig.apiPort;
            // Position 0 stands for the size 8, and any other position is used directly as the
            // page size. For example, position 0 gives 8 and position 3 gives 3.
            int printerSizePosition = PosSettings.getPrinterPageSizePosition();
            if (printerSizePosition == 0) {
                AppConfig.printerPageSize = 8;
            } else {
                AppConfig.printerPageSize = printerSizePosition;
            }
            int printerSpeedPosition = PosSettings.getPrinterSpeedPosition();
            // The saved speed position indexes the printer_speeds string array. A position outside
            // the array throws ArrayIndexOutOfBoundsException and stops the rest of the setup.
            String[] printerspeeds = ManagerApp.getInstance().getResources().getStringArray(R.array.printer_speeds);
            String speedStr = printerspeeds[printerSpeedPosition];
            // The entry equal to the no_speed_limit string becomes Integer.MAX_VALUE, so no cap
            // applies. Any other entry must parse as an int, or NumberFormatException ends the
            // method before the hooks are installed.
            if (ManagerApp.getInstance().getString(R.string.no_speed_limit).equals(speedStr)) {
                AppConfig.printSpeed = Integer.MAX_VALUE;
            } else {
                AppConfig.printSpeed = Integer.parseInt(speedStr);
            }
            // The receipt and label baud positions index the same baudrate_values array, and each
            // entry is parsed as an int, so both settings share one list of choices.
            String[] baudrates = ManagerApp.getInstance().getResources().getStringArray(R.array.baudrate_values);
            int baudratePosition = PosSettings.getBaudrate();
            int labelBaudratePosition = PosSettings.getLabelBaudrate();
            AppConfig.baudRate = Integer.parseInt(baudrates[baudratePosition]);
            AppConfig.labelBaudRate = Integer.parseInt(baudrates[labelBaudratePosition]);
            AppConfig.usbManager = ManagerApp.usbDeviceManager.getUsbManager();
            // This model string is reused by the RK board, built-in printer and F700 checks below.
            // It is also captured by hasBuiltInCashBox, which keeps the value from the call that
            // created the event handler.
            String brand = ClickGuard.getDeviceModel();
            // The company must equal "sunmi" exactly, while the model is compared ignoring case.
            // When this flag is true, onPrinterStatusChanged posts no device events.
            AppConfig.isRkBoard = AppSettings.company.equals("sunmi") && ("rk3368".equalsIgnoreCase(brand) || "rk3288".equalsIgnoreCase(brand));
            AppConfig.isWorkModeThree = AppSettings.workMode == 3;
            // The flag is true if any of three conditions holds: the work mode is neither 0 nor 4;
            // the kitchen print mode is 0 without local kitchen printing; or the kitchen printer
            // use type is 0. For example, work mode 4, kitchen print mode 1 and use type 2 give
            // false.
            AppConfig.kitchenPrintDefault = (AppSettings.workMode != 0 && AppSettings.workMode != 4)
                    || (AppSettings.kitchenPrintMode == 0 && !AppSettings.kitchenPrintLocal)
                    || PosSettings.getKitchenPrinterUseType() == 0;
            // Both conditions must hold, and the company comparison here is case-sensitive.
            AppConfig.isErpTerminal = AppSettings.erpDevice && AppSettings.company.equals("landiERP");
            AppConfig.isWorkModeOne = AppSettings.workMode == 1;
            AppConfig.printerIpInfo = PosSettings.getPrinterIpInfo();

            AppConfig.receiptPrinterPermission = PrinterPrefs.getReceiptPrinterPermission();
            AppConfig.deliveryPrinterIpInfo = PosSettings.getDeliveryPrinterIpInfo();
            AppConfig.packagePrinterIpInfo = PosSettings.getPackagePrinterIpInfo();
            AppConfig.labelPrinterEnabled = AppSettings.labelPrinterEnabled;
            AppConfig.labelPrinterIpInfo = PosSettings.getLabelPrinterIpInfo();
            AppConfig.serialPrinterPort = PosSettings.getSerialPrinterPort();
            AppConfig.serialLabelPrinterPort = PosSettings.getSerialLabelPrinterPort();

            AppConfig.priceLabelPrinterIpInfo = PosSettings.getPriceLabelPrinterIpInfo();

            AppConfig.tablePrinterUseType = PosSettings.getTablePrinterUseType();
            AppConfig.tablePrinterIpInfo3 = PosSettings.getTablePrinterIpInfo3();
            AppConfig.kitchenPrinterIpInfo = PosSettings.getKitchenPrinterIpInfo();
            AppConfig.kitchenPrinterIpInfo1 = PosSettings.getKitchenPrinterIpInfo1();
            AppConfig.kitchenPrinterIpInfo2 = PosSettings.getKitchenPrinterIpInfo2();
            AppConfig.kitchenPrinterIpInfo3 = PosSettings.getKitchenPrinterIpInfo3();
            AppConfig.kitchenPrinterDeviceType0 = PosSettings.getKitchenPrinterDeviceType(0);
            AppConfig.kitchenPrinterDeviceType1 = PosSettings.getKitchenPrinterDeviceType(1);
            AppConfig.kitchenPrinterDeviceType2 = PosSettings.getKitchenPrinterDeviceType(2);
            AppConfig.kitchenPrinterDeviceType3 = PosSettings.getKitchenPrinterDeviceType(3);
            AppConfig.kitchenPrinterUseType = PosSettings.getKitchenPrinterUseType();
            AppConfig.autoCutPaper = AppSettings.autoCutPaper;
            AppConfig.uploadPrintLog = AppSettings.uploadPrintLog;
            AppConfig.printLogVerbose = AppSettings.printLogVerbose;
            AppConfig.printerLogEnabled = AppSettings.printerLogEnabled;
            AppConfig.printQrCode = AppSettings.printQrCode;
            AppConfig.labelPrinterPermission = PrinterPrefs.getLabelPrinterPermission();
            AppConfig.printerBeep = AppSettings.printerBeep;
            AppConfig.printDoubleWidth = AppSettings.printDoubleWidth;
            AppConfig.kitchenVoice = AppSettings.kitchenVoice;

            AppConfig.newPrintEngine = FeatureSwitch.isNewPrintEngine();
            AppConfig.printProductBarcode = AppSettings.printProductBarcode;
            AppConfig.printProductRemark = AppSettings.printProductRemark;
            AppConfig.printCustomerInfo = AppSettings.printCustomerInfo;
            AppConfig.printPointInfo = AppSettings.printPointInfo;
            AppConfig.printBalanceInfo = AppSettings.printBalanceInfo;
            AppConfig.printCashierName = AppSettings.printCashierName;

            AppConfig.usbInfos = RamStatic.usbInfos;
            AppConfig.bleDevices = RamStatic.bleDevices;
            AppConfig.printTableNumber = AppSettings.printTableNumber;
            // The stored value is a zero-based list index, so index 0 means one copy and index 2
            // means three.
            AppConfig.receiptCopies = PrinterPrefs.getReceiptCopiesIndex() + 1;
            AppConfig.printerFont = AppSettings.printerFont;
            AppConfig.printerFontSize = AppSettings.printerFontSize;
            AppConfig.receiptFontIndex = PrinterPrefs.getReceiptFontSize();
            AppConfig.serialUsbPrinterEnabled = AppSettings.serialUsbPrinterEnabled;

            // The label copy count uses the same rule: index plus one.
            AppConfig.labelCopies = AppSettings.labelCopiesIndex + 1;
            AppConfig.labelWidth = AppSettings.labelWidth;
            AppConfig.labelHeight = AppSettings.labelHeight;
            AppConfig.labelGap = AppSettings.labelGap;
            AppConfig.labelOffsetX = AppSettings.labelOffsetX;
            AppConfig.labelOffsetY = AppSettings.labelOffsetY;
            AppConfig.labelDirection = AppSettings.labelDirection;
            AppConfig.labelPrinterDpi = AppSettings.labelPrinterDpi;
            AppConfig.labelDensity = AppSettings.labelDensity;
            AppConfig.labelSpeed = AppSettings.labelSpeed;

            AppConfig.labelTemplate = AppSettings.labelTemplate;
            AppConfig.labelTemplateSize = AppSettings.labelTemplateSize;
            AppConfig.labelFontScale = AppSettings.labelFontScale;

            AppConfig.labelPrinterDpi = AppSettings.labelPrinterDpi;
            AppConfig.labelDensity = AppSettings.labelDensity;
            AppConfig.labelSpeed = AppSettings.labelSpeed;

            AppConfig.printerImages = RamStatic.printerImages;
            // The company name comparisons from here on ignore case unless they use equals or
            // startsWith.
            AppConfig.isAp02Machine = "iMachineAP02".equalsIgnoreCase(AppSettings.company);
            // The flag is set when the company matches any one of these six names.
            AppConfig.isSelfRetail = "selfRetail".equalsIgnoreCase(AppSettings.company)
                    || "abcpSelfRetail".equalsIgnoreCase(AppSettings.company)
                    || "zspotSelfRetail".equalsIgnoreCase(AppSettings.company)
                    || "guoquanSelfRetail".equalsIgnoreCase(AppSettings.company)
                    || "elc".equalsIgnoreCase(AppSettings.company)
                    || "selfhelpH5".equalsIgnoreCase(AppSettings.company);
            AppConfig.selfServiceMode = AppSettings.selfServiceMode;
            // The SDK level check applies only to the kybiopos company. The other conditions are
            // the manufacturer, the model or company named imin, the yimin company, company names
            // starting with valririoYimin, or a built-in printer build flavor.
            AppConfig.isBuiltInPrinterDevice = Build.MANUFACTURER.equalsIgnoreCase("neostra")
                    || (android.os.Build.VERSION.SDK_INT >= 30
                    && AppSettings.company.equalsIgnoreCase("kybiopos"))
                    || brand.equalsIgnoreCase("imin")
                    || AppSettings.company.equalsIgnoreCase("imin")
                    || AppSettings.company.equalsIgnoreCase("yimin")
                    || AppSettings.company.startsWith("valririoYimin")
                    || AppSettings.isBuiltInPrinterFlavor();
            // The model check uses contains, which is case-sensitive, so a model reading "f700"
            // would not match.
            AppConfig.isF700Device = brand.contains("F700")
                    || AppSettings.company.equalsIgnoreCase("ejtone");
            AppConfig.asyncPrint = FeatureSwitch.isAsyncPrint();
            AppConfig.cloudPrintEnabled = AppSettings.cloudPrintEnabled;
            AppConfig.cloudPrintInterval = AppSettings.cloudPrintInterval;
            AppConfig.cloudPrintTimeout = AppSettings.cloudPrintTimeout;
            AppConfig.webTemplateEnabled = AppSettings.webTemplateEnabled;
            AppConfig.cloudPrintRetry = AppSettings.cloudPrintRetry;
            AppConfig.labelBarcodeUseCmd = PosSettings.isLabelPrintBarcodeUseCmd();
            AppConfig.labelBarcodeUseEan13 = PosSettings.isLabelPrintBarcodeUseEan13();
            AppConfig.labelPrintMode = AppSettings.labelPrintMode;
            // Once a callback exists, the hook objects are not rebuilt. They read AppConfig and
            // RamStatic when called, so they follow the values refreshed above. Printers are still
            // re-registered so that they pick up the new settings.
            if (AppConfig.callback != null) {
                PrinterSetup.registerPrinters();
                return;
            }
            // Maps each printer to the job keys it accepts, and maps each job request to the keys
            // it targets. It also supplies the store's receipt header and footer text and the BLE
            // device storage.
            AppConfig.callback = new PrintCallback() {
                /**
                 * @param uid printer uid
                 * @return whether a configured client printer has this uid
                 */
                private boolean isPrinterUid(long uid){
                    // This reads AppConfig.localClientPrinters at call time, so it follows the list
                    // loaded on the latest call. A uid of 0 or less never matches, and null
                    // entries or entries without a client printer are skipped.
                    List<LocalClientPrinter> localClientPrinters = AppConfig.localClientPrinters;
                    if (uid > 0 && !ListUtils.isEmpty(localClientPrinters)) {
                        for (LocalClientPrinter localClientPrinter : localClientPrinters) {
                            if (localClientPrinter == null || localClientPrinter.getClientPrinter() == null) continue;
                            if (localClientPrinter.getClientPrinter().getUid() == uid) return true;
                        }
                    }
                    return false;
                }
                @Nullable
                @Override
                public List<PrintJobKey> getPrinterJobTypes(BasePrinter p, long uid, int printerUseType) {
                    List<PrintJobKey> portList = new ArrayList<>(16);
                    long portUid = 0L;
                    if (p.mode == 0) {
                        // Only kitchen printers, use type 3, keep their own uid, so kitchen jobs
                        // can be told apart per printer.
                        if(printerUseType == 3) {
                            portUid = uid;
                        }
                        // a configured client printer gets only this fixed set of jobs
                        if (printerUseType == 0 && isPrinterUid(uid)) {
                            portList.add(new PrintJobKey(TicketReceiptRenderer.class, portUid));
                            // the sale receipt under the names TicketUtil queues it by (ReceiptPrintJob here in the first commit)
                            portList.add(new PrintJobKey(ReceiptJob.class, portUid));
                            portList.add(new PrintJobKey(DotMatrixReceiptJob.class, portUid));
                            portList.add(new PrintJobKey(WebOrderTicketPrinter.class, portUid));
                            portList.add(new PrintJobKey(PreOrderPrintObject.class, portUid));
                            portList.add(new PrintJobKey(OrderVoucherTemplateJob.class, portUid));
                            portList.add(new PrintJobKey(PrintReceiptTask.class, portUid));
                            portList.add(new PrintJobKey(PendingOrderTicketPrinter.class, portUid));
                            return portList;
                        } else {
                            // Here portUid is 0 for every case except 3.
                            switch (printerUseType) {
                                case 1:
                                    portList.add(new PrintJobKey(PrintReceiptTask.class, portUid));
                                    break;
                                case 2:
                                    portList.add(new PrintJobKey(WebOrderTicketPrinter.class, portUid));
                                    break;
                                case 3:
                                    portList.add(new PrintJobKey(KitchenTicketPrinter.class, portUid));
                                    portList.add(new PrintJobKey(TableExchangePrinter.class, portUid));
                                    portList.add(new PrintJobKey(TableOrderPrinter.class, portUid));
                                    break;
                                // Use type 5 gets no job keys from this method. Only
                                // appendPortClasses could add some.
                                case 5:
                                    break;
                                // This branch covers every other use type, such as 0 for a printer
                                // that is not a configured client printer, or 4. Since use type 3
                                // has its own case, portUid is 0 here, so the keys written with 0L
                                // carry the same uid as the rest.
                                default:
                                    portList.add(new PrintJobKey(StockCheckPrinter.class, portUid));
                                    portList.add(new PrintJobKey(ProductRequestPrinter.class, portUid));
                                    portList.add(new PrintJobKey(TicketReceiptRenderer.class, portUid));
                                    // the sale receipt under the names TicketUtil queues it by (ReceiptPrintJob here in the first commit)
                                    portList.add(new PrintJobKey(ReceiptJob.class, portUid));
                                    portList.add(new PrintJobKey(DotMatrixReceiptJob.class, portUid));
                                    portList.add(new PrintJobKey(ProductTicketPrinter.class, portUid));
                                    portList.add(new PrintJobKey(OpenDrawerPrinter.class, portUid));
                                    portList.add(new PrintJobKey(PassProductPrintJob.class, portUid));
                                    // the pass-card refund's receipt (a PassProductPrintJob under its callers' name)
                                    portList.add(new PrintJobKey(PassProductPayment.class, portUid));
                                    // the pass-card slip of a sale (TicketUtil)
                                    portList.add(new PrintJobKey(PassProductJob.class, portUid));
                                    portList.add(new PrintJobKey(SalesStatisticsPrinter.class, portUid));
                                    portList.add(new PrintJobKey(StockFlowPrintObject.class, portUid));
                                    portList.add(new PrintJobKey(ProductDiscardReceipt.class, portUid));
                                    portList.add(new PrintJobKey(PromotionCouponReceipt.class, portUid));
                                    portList.add(new PrintJobKey(DepositPrintJob.class, portUid));
                                    portList.add(new PrintJobKey(ReceiptPrintFormatter.class, portUid));
                                    portList.add(new PrintJobKey(CouponPrintJob.class, portUid));
                                    portList.add(new PrintJobKey(PetProtocolPrintJob.class, portUid));
                                    portList.add(new PrintJobKey(PrepaidCardReceipt.class, portUid));
                                    portList.add(new PrintJobKey(QueuePrintJob.class, portUid));
                                    portList.add(new PrintJobKey(PreOrderPrintObject.class, portUid));
                                    portList.add(new PrintJobKey(OrderVoucherTemplateJob.class, portUid));
                                    portList.add(new PrintJobKey(ProduceReceiptPrinter.class, portUid));
                                    portList.add(new PrintJobKey(ServiceRecordPrinter.class, portUid));
                                    portList.add(new PrintJobKey(PlainTextPrintObject.class, portUid));
                                    portList.add(new PrintJobKey(CustomerRechargeReceipt.class, portUid));
                                    portList.add(new PrintJobKey(GiftPackagePrinter.class, portUid));
                                    portList.add(new PrintJobKey(ExternalTicketPrintJob.class, portUid));
                                    portList.add(new PrintJobKey(StoreNotificationPrintJob.class, portUid));
                                    portList.add(new PrintJobKey(AllocationTaskPrintJob.class, portUid));
                                    portList.add(new PrintJobKey(TestPrinter.class, portUid));
                                    portList.add(new PrintJobKey(OutboundReceiptPrinter.class, portUid));
                                    portList.add(new PrintJobKey(SeparateProductJob.class, portUid));
                                    portList.add(new PrintJobKey(RechargeInvoicePrinter.class, portUid));
                                    portList.add(new PrintJobKey(BelriZaOutOrderPrint.class, portUid));
                                    portList.add(new PrintJobKey(BelriZaInOrderPrint.class, portUid));
                                    portList.add(new PrintJobKey(ProduceOrderPrint.class, portUid));
                                    portList.add(new PrintJobKey(BelriZaSettlementPrint.class, portUid));
                                    portList.add(new PrintJobKey(BelriZaDayEndPrint.class, portUid));
                                    portList.add(new PrintJobKey(ProductionPreparationPrint.class, portUid));
                                    portList.add(new PrintJobKey(AdyenReceiptJob.class, portUid));
                                    portList.add(new PrintJobKey(KitchenCompletePrinter.class, portUid));
                                    portList.add(new PrintJobKey(StockFlowPrinter.class, portUid));
                                    portList.add(new PrintJobKey(PlainTextPrinter.class, portUid));
                                    portList.add(new PrintJobKey(EnterpriseRequestPrinter.class, portUid));
                                    portList.add(new PrintJobKey(TextTemplatePrintJob.class, portUid));
                                    portList.add(new PrintJobKey(PendingOrderTicketPrinter.class, portUid));
                                    portList.add(new PrintJobKey(OrderNoticePrintJob.class, portUid));
                                    portList.add(new PrintJobKey(ReservationPrintJob.class, portUid));
                                    portList.add(new PrintJobKey(DeliveryTimeChangePrintJob.class, portUid));
                                    portList.add(new PrintJobKey(RemarkChangePrintJob.class, portUid));
                                    portList.add(new PrintJobKey(BusinessPeriodReportJob.class, 0L));
                                    portList.add(new PrintJobKey(PromotionGroupReportPrinter.class, 0L));
                                    portList.add(new PrintJobKey(HandoverJob.class, 0L));
                                    portList.add(new PrintJobKey(CashierReceiptPrintJob.class, 0L));
                                    portList.add(new PrintJobKey(DailySummaryPrinter.class, 0L));
                                    portList.add(new PrintJobKey(DailySummaryPrinter2.class, 0L));
                                    // the cashier's daily statement, printed when it is committed
                                    portList.add(new PrintJobKey(DailySummaryPrintJob.class, 0L));
                                    portList.add(new PrintJobKey(TableOrderQrJob.class, 0L));
                                    portList.add(new PrintJobKey(HandoverJob.class, 0L));
                                    portList.add(new PrintJobKey(CashierReceiptPrintJob.class, 0L));
                                    portList.add(new PrintJobKey(DailySummaryPrinter.class, 0L));
                                    // This printer also takes the table receipt task only while
                                    // the table printer use type setting is 0.
                                    if (AppConfig.tablePrinterUseType == 0) {
                                        portList.add(new PrintJobKey(PrintReceiptTask.class, portUid));
                                    }
                                    // With kitchen printer use type 0, this printer also takes the
                                    // kitchen jobs, keyed with the fixed uid 10000 instead of 0.
                                    if (AppConfig.kitchenPrinterUseType == 0) {
                                        portList.add(new PrintJobKey(KitchenTicketPrinter.class, 10000L));
                                        portList.add(new PrintJobKey(TableExchangePrinter.class, 10000L));
                                        portList.add(new PrintJobKey(TableOrderPrinter.class, 10000L));
                                    }
                            }
                        }
                    } else {
                        // For non-receipt printers, uid 3 is treated as 0, both in the keys below
                        // and in the portUid passed to the hook. For example, uid 3 yields keys
                        // with uid 0, while uid 5 keeps 5.
                        if (uid == 3L) {
                            uid = 0L;
                        }
                        // label printers
                        if (p instanceof LabelPricePrinter) {
                            portList.add(new PrintJobKey(PriceLabelPrinter.class, uid));
                        } else if (p instanceof RfidBluetoothLabelPrinter) {
                            portList.add(new PrintJobKey(LabelPrinter.class, uid));
                        } else {
                            portList.add(new PrintJobKey(ProductLabelPrinter.class, uid));
                            portList.add(new PrintJobKey(TicketPrintDispatcher.class, uid));
                            portList.add(new PrintJobKey(LabelPrinter.class, uid));
                            portList.add(new PrintJobKey(PackageLabelPrintJob.class, uid));
                            portList.add(new PrintJobKey(ProductLabelPrinter2.class, uid));
                            portList.add(new PrintJobKey(SmartLabelTemplateJob.class, uid));
                            portList.add(new PrintJobKey(PriceLabelPrinter.class, uid));
                            portList.add(new PrintJobKey(TestPrintJobTemplate.class, uid));
                            portList.add(new PrintJobKey(StockFlowCheckPrintJob.class, uid));
                            portList.add(new PrintJobKey(ProductReceiptPrinter.class, uid));
                            portList.add(new PrintJobKey(WeighingLabelPrinter.class , uid));
                            portList.add(new PrintJobKey(PrinterTestJob.class , uid));
                            portList.add(new PrintJobKey(ProductRequestPrintJob.class , uid));
                            portList.add(new PrintJobKey(OrderInfoPrinter.class , uid));
                            portList.add(new PrintJobKey(ProductRequestPrintJob.class , uid));
                        }
                        // The hook receives the remapped uid, so a label printer with uid 3 is
                        // passed on with 0.
                        portUid = uid;
                    }
                    // This runs for every path except the client printer early return, and it
                    // receives the list already filled.
                    appendPortClasses(portList, p, portUid, printerUseType);
                    return portList;
                }

                @Nullable
                @Override
                public List<PrintJobKey> getJobTypes(int jobId, int printerType, int model, long specificPrinterId) {
                    List<PrintJobKey> jobList = new ArrayList<>(4);
                    long jobUid = specificPrinterId;
                    if (jobId == 0) {
                        if (model != 3)
                            jobUid = 0L;
                        switch (model) {
                            case 1: jobList.add(new PrintJobKey(PrintReceiptTask.class, jobUid)); break;
                            case 2: jobList.add(new PrintJobKey(WebOrderTicketPrinter.class, jobUid)); break;
                            case 3:
                                // Printer type 1 targets the KitchenOrder key instead of the three
                                // kitchen ticket classes.
                                if (printerType != 1) {
                                    jobList.add(new PrintJobKey(KitchenTicketPrinter.class, jobUid));
                                    jobList.add(new PrintJobKey(TableExchangePrinter.class, jobUid));
                                    jobList.add(new PrintJobKey(TableOrderPrinter.class, jobUid));
                                } else {
                                    jobList.add(new PrintJobKey(KitchenOrder.class, jobUid));
                                }
                                break;
                            case 5: break;
                            // Models 4 and above, and 0, add no key for jobId 0.
                            default:
                        }
                    } else if (!(jobId == 1 || jobId == 2 || jobId == 3)) {
                    } else {
                        // Among jobIds 1 to 3, only model 4 adds a key: a price label key that
                        // keeps the specific printer id. Any jobId outside 0 to 3 gets keys only
                        // from appendJobClasses.
                        if (model != 4) {
                        } else {
                            jobList.add(new PrintJobKey(PriceLabelPrinter.class, jobUid));
                        }
                    }
                    // The hook receives jobUid after the possible reset to 0, not the original
                    // specific printer id.
                    appendJobClasses(jobList, jobId, printerType, model, jobUid);
                    return jobList;
                }

                @Override
                public ArrayList<String> getReceiptFooterLines(PrintLayout printLayout, boolean withAddress) {
                    ArrayList<String> address = new ArrayList<>();
                    SdkUser sdkUser = RamStatic.sdkUser;
                    if (sdkUser != null) {
                        // withAddress decides whether the formatted address is printed; the phone line is
                        // added either way.
                        if (withAddress) {
                            String temp = AddressUtils.format(sdkUser.getAddress());
                            // A null or empty formatted address adds nothing.
                            if (temp != null && !temp.equals("")) {
                                address.addAll(printLayout.wrapText(ManagerApp.getInstance().getString(R.string.address) + "：" + temp));
                            }
                        }
                        String tel = sdkUser.getTel();
                        if (tel != null && !tel.equals("")) {
                            address.addAll(printLayout.wrapText(ManagerApp.getInstance().getString(R.string.tel) + "：" + tel));
                        }
                    }
                    // With no logged-in user, or one with no address or phone, no separator is
                    // printed and the footer is just the message or the welcome.
                    if (address.size() > 0) {
                        address.add(printLayout.solidLine());
                    }
                    String welcome = ManagerApp.getInstance().getString(R.string.welcome);
                    SyncUserOption userOption = RamStatic.userOption;
                    String message;
                    // A missing user option is treated as an empty message, so the welcome text is
                    // printed.
                    if (userOption == null) {
                        message = "";
                    } else {
                        message = userOption.getTicketReceiptMessage();
                    }
                    if (message != null && !message.equals("")) {
                        address.addAll(printLayout.wrapText(message));
                    } else {
                        address.addAll(printLayout.centerText(welcome));
                    }
                    return address;
                }

                @Override
                public ArrayList<String> getCompanyLines(PrintLayout printLayout) {
                    SdkUser sdkUser = RamStatic.sdkUser;
                    if (sdkUser != null) {
                        return printLayout.centerText(sdkUser.getCompany());
                    }
                    return printLayout.centerText("");
                }

                @Override
                public ArrayList<BleDeviceExt> queryBleDevices(long uid, boolean isVersion3) {
                    return BleDeviceDao.INSTANCE.query("targetUid=? AND isVersion3=?", new String[]{String.valueOf(uid), isVersion3 ? "1" : "0"});
                }

                @Override
                public int getKitchenPrinterDeviceType(long uid) {
                    return PosSettings.getKitchenPrinterDeviceType(uid);
                }

                @Override
                public String formatText(String json) {
                    return ItemAmountUtil.format(json);
                }

                @Override
                public void saveBleDevice(BleDeviceExt bleDeviceExt) {
                    BleDeviceDao.INSTANCE.save(bleDeviceExt);
                }
            };
            // Gives the printing code access to templates, serial port names and stored job and
            // cloud printer records. It also turns job lifecycle callbacks into log entries and
            // history uploads.
            AppState.dataProvider = new PrinterDataProvider() {
                @Override
                public String getTemplateJson(int templateType, int templateSize) {
                    List<SyncClientPrintTemplate> templates = PrintTemplateDao.INSTANCE.query("templateType=? and templateSize=? and enable=1",
                            new String[]{Integer.toString(templateType), Integer.toString(templateSize)});
                    if (templates != null && templates.size() > 0) {
                        return templates.get(0).getJsonData();
                    }
                    return null;
                }

                @Override
                public List<String> getSerialPorts() {
                    ArrayList<String> ports = new ArrayList<>(4);
                    if ("SUNMI".equals(Build.BRAND)) {
                        String model = Build.MODEL;
                        if (model != null && model.contains("D3")) {
                            ports.add("/dev/ttyHS1");
                        }
                    }
                    return ports;
                }

                @Override
                public void onJobCreated(BasePrintJob job, BasePrinter printer) {
                    RaltaLixLog.recordTaskResult(job, printer, -1, 0, "\u521b\u5efa\u53a8\u6253\u4efb\u52a1");
                    if (job.allowUploadHistory()) {
                        PrintHistoryUploader.uploadJobCreated(job, printer);
                    }
                }

                @Override
                public void onJobResult(BasePrintJob job, BasePrinter printer, int status, int code, String msg) {
                    RaltaLixLog.recordTaskResult(job, printer, status, code, msg);
                    if (job.allowUploadHistory()) {
                        PrintHistoryUploader.uploadJobResult(job, printer, status, code, msg);
                    }
                }

                @Override
                public void onQueueChanged(int count) {}

                @Override
                public void onQueueEmpty() {}

                @Override
                public void clearPrinterJobs() {
                    PrinterJobDao.getInstance().clear();
                }

                @Override
                public void savePrinterJob(SdkPrinterJob job) {
                    PrinterJobDao.getInstance().insert(job);
                }

                @Override
                public void saveCloudPrinter(SdkCloudPrinter printer) {
                    CloudPrinterDao.getInstance().save(printer);
                }

                @Override
                public String getUsbDeviceKey(UsbDevice device) {
                    return UsbDeviceUtil.getDeviceKey(device);
                }

                @Override
                public void updatePrinterJob(SdkPrinterJob job) {
                    PrinterJobDao.getInstance().update(job);
                }

                @Override
                public ArrayList<SdkCloudPrinter> queryCloudPrinters(String selection, String[] selectionArgs) {
                    return CloudPrinterDao.getInstance().query(selection, selectionArgs);
                }

                @Override
                public List<SdkPrinterJob> queryPrinterJobs(String selection, String[] selectionArgs) {
                    return PrinterJobDao.getInstance().query(selection, selectionArgs);
                }
            };
            // Turns printer library events into event bus posts, app broadcasts and
            // device-specific answers.
            AppState.eventHandler = new PrinterEventHandler() {

                @Override
                public void postSettingEvent(int event, long uid, int status) {
                    SettingEvent settingEvent = new SettingEvent();
                    settingEvent.setType(event);
                    settingEvent.setUid(uid);
                    settingEvent.setValueInt(status);
                    BusProvider.getInstance().post(settingEvent);
                }

                @Override
                public Point getPreviewSize() {
                    int width, height;
                    if (!"elc".equalsIgnoreCase(AppSettings.company) && !"selfhelpH5".equalsIgnoreCase(AppSettings.company)) {
                        width = 300;
                        height = 300;
                    } else {
                        width = 700;
                        height = 400;
                    }
                    return new Point(width, height);
                }

                @Override
                public void openDrawer() {
                    AppLogger.getInstance().info("PrinterConfigManager openDrawerEvent()");
                    BusProvider.getInstance().post(new OpenDrawerEvent());
                }

                @Override
                public void requestInit() {
                    InitEvent initEvent = new InitEvent();
                    initEvent.setType(0);
                    ManagerApp.getInstance().getHandler().post(() -> dispatchInitEvent(initEvent));
                }

                private static void dispatchInitEvent(InitEvent event) {
                    BusProvider.getInstance().post(event);
                }

                @Override
                public boolean onPrinterStatusChanged(BasePrinter basePrinter, int status, String msg) {
                    if (AppConfig.isRkBoard) {
                        return false;
                    }
                    DeviceEvent event = new DeviceEvent();
                    event.setDevice(0);
                    event.setDeviceName(basePrinter.getPrinterName());
                    event.setType(status);
                    event.setIndex(basePrinter.getJobId());
                    event.setMsg(msg);
                    event.setShowName(basePrinter.getDisplayName());
                    RamStatic.sendNetStatusBroadcast(event);
                    post(event);
                    return true;
                }

                @Override
                public void showToast(int event, int timeout) {
                    ToastEvent toastEvent = new ToastEvent(1);
                    toastEvent.setData1(timeout + "");
                    toastEvent.setData2(event + "");
                    BusProvider.getInstance().post(toastEvent);
                }

                @Override
                public void post(Object obj) {
                    BusProvider.getInstance().post(obj);
                }

                @Override
                public void sendBroadcast(Intent intent) {
                    ManagerApp.getInstance().sendBroadcast(intent);
                }

                @Override
                public boolean hasBuiltInCashBox() {
                    if (brand.equalsIgnoreCase("HT326") || AppSettings.company.equals("HcdPosCashBox")) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void runInBackground(Runnable runnable) {
                    BackgroundExecutor.getInstance().execute(runnable);

                }
            };
            AppState.fileHelper = new FileHelper() {
                @Override
                public boolean exists(String fileName) {
                    return CompressOptions.exists(fileName);
                }

                @Override
                public void saveBitmap(Bitmap bitmap, String fileName) {
                    // a file name alone is kept in the app's own directory
                    ImageUtil.saveBitmap(bitmap, new java.io.File(cn.valririo.www.util.FileStorageUtil.getRootDir(), fileName).getPath());
                }
            };
            // Encoding and scaling of bitmaps are delegated to app image utilities.
            AppState.imageProcessor = new ImageProcessor() {
                @Override
                @NonNull
                public byte[] toBytes(Bitmap bitmap, int imageCompressType, String lablel) {
                    return BitmapEncoder.encode(bitmap);
                }

                @Override
                public Bitmap loadBitmap(String url, int width, int height) {
                    return ImageUtil.loadBitmap(url, width, height);
                }

                @Override
                @NonNull
                public Bitmap convertBitmap(Bitmap bitmap) {
                    return BitmapConverter.convert(bitmap);
                }
            };
            // Routes printer library logs by the printer log setting, which is read on each call,
            // so changing it takes effect after the next initPrinterConfig without rebuilding this
            // object.
            AppState.logger = new Logger() {
                // Checks each argument's String.valueOf text for "JPW_USB". A null array returns
                // false and null arguments are skipped.
                private boolean isJpwUsb(Object... args) {
                    if (args == null) return false;
                    for (Object arg : args) {
                        if (arg == null) continue;
                        if (String.valueOf(arg).contains("JPW_USB")) return true;
                    }
                    return false;
                }
                @Override
                public void debug(Object... args) {
                    // When printer logging is off, debug output goes only to AppLogger.log instead
                    // of the logger instance.
                    if (AppConfig.printerLogEnabled) {
                        AppLogger.getInstance().debug(args);
                    } else {
                        AppLogger.log(args);
                    }
                }

                @Override
                public void info(Object... args) {
                    // Messages mentioning JPW_USB are promoted even when printer logging is off.
                    // For example, info("open", "JPW_USB-1") reaches the info log.
                    if (AppConfig.printerLogEnabled || isJpwUsb(args)) {
                        AppLogger.getInstance().info(args);
                    } else {
                        AppLogger.log(args);
                    }
                }

                @Override
                public void error(Object... args) {
                    // Errors reach the logger instance regardless of the logging setting.
                    AppLogger.getInstance().error(args);
                }

                @Override
                public void verbose(Object... args) {
                    AppLogger.log(args);
                }

                @Override
                public void report(String msg) {
                    AppLogger.report(msg);
                }

                @Override
                public void reportDeviceInfo() {
                    AppLogger.reportDeviceInfo(ClickGuard.getDeviceInfo());
                }

                @Override
                public void countEvent() {
                    // A fixed tracking id is counted with no extra attributes.
                    TrackReporter.getInstance().trackCounter(11000013L, null);
                }

                @Override
                public void recordDuration(int time) {
                    // The duration is reported under its own fixed tracking id, again with no
                    // extra attributes.
                    TrackReporter.getInstance().trackDuration(11000014L, time, null);
                }
            };
            // Supplies QR, barcode, scaled image and text bitmaps to the printing code.
            AppState.bitmapSource = new PrintBitmapSource() {
                @Override
                public Bitmap getBitmapByHeight(String markInfo, int height) {
                    try {
                        // Builds a QR code with error correction level L, sized by the requested
                        // height.
                        return new QRCodeEncoder(markInfo, height, BarcodeFormat.QR_CODE, ErrorCorrectionLevel.L, 0).encodeAsBitmap();
                    } catch (WriterException e2) {
                        // An encoding failure is printed and null is returned, so callers must
                        // handle a null bitmap.
                        e2.printStackTrace();
                        return null;
                    }
                }

                @Override
                public Bitmap getBitmap(String barcode) {
                    return QuickEANEncoder.a(barcode);
                }

                @Override
                public Bitmap getScaledBitmap(String url, int desWidth, int desHeight, boolean flag) {
                    return QuickEANEncoder.c(url, desWidth, desHeight, flag);
                }

                @Override
                public Bitmap getTextBitmap(String text, int desWidth, int desHeight, boolean flag, TextPaint mTextPaint) {
                    return QuickEANEncoder.d(text, desWidth, desHeight, flag, mTextPaint);
                }

                @Override
                public Bitmap getBitmapByWidth(String markInfo, int width) {
                    return QuickQRcodeEncoder.a(markInfo, width);
                }

                @Override
                public int getMaxWidth() {
                    return QuickQRcodeEncoder.b();
                }

                @Override
                public int getMaxHeight() {
                    return QuickQRcodeEncoder.c();
                }

                @Override
                public boolean hasBitmap(String file) {
                    return QuickEANEncoder.e(file);
                }
            };
            // Registration runs only after every hook above is set, so printers set up here can
            // already reach the callback, data provider and event handler.
            PrinterSetup.registerPrinters();
        }
    }

    /**
     * Hook for adding further job types supported by a printer.
     */
    private static void appendPortClasses(List<PrintJobKey> portList, BasePrinter basePrinter, long specificPrinterId, int printerUseType) {

    }

    /**
     * Hook for adding further job types for a job request.
     */
    private static void appendJobClasses(List<PrintJobKey> jobList, int jobId, int printerType, int model, long specificPrinterId) {

    }
}
