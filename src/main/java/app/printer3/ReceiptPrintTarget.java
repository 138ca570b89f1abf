/*
 * Defines a receipt print target described by five values: template type, printer uid, a USB or
 * network address, printer type, and an extra number. getAddress and setAddress carry these values
 * to and from one pipe-separated string. The paper size index comes from the global paper size
 * when the uid is 90000, and from printerType otherwise; the font size and the base class's image
 * URL are built on that index. buildPrintTargets picks one adapter from the address form: a
 * network-driver address, a USB pid/vid address matched against registered printers, or a plain
 * network adapter. It returns an empty list when no printer can be reached.
 */
package app.printer3;

import android.text.TextUtils;

import app.common.AppConfig;
import app.display.AppState;
import app.printer.BasePrinter;
import printdriver.NetworkPrinterDriver;
import printdriver.SyncEntityBase;
import printdriver.UsbPrintAdapter;
import app.print.PrintAction;
import printjob.PrintAdapter;
import printnet.NetworkAdapter;
import usbprint.IdentifiedPrinter;
import usbprint.UsbPrinter;
import printsupport.PrintLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 小票打印目标配置
 */
public class ReceiptPrintTarget extends BasePrintTarget {
    private int templateType;
    private long printerUid;
    private String usbAddress;
    private int printerType;
    private int extra;

    public ReceiptPrintTarget(int templateType, long printerUid, String usbAddress, int printerType) {
        // The four-argument form fixes extra at 0, which is the same value setAddress falls back
        // to.
        this.extra = 0;
        this.templateType = templateType;
        this.printerUid = printerUid;
        this.usbAddress = usbAddress;
        this.printerType = printerType;
    }

    public ReceiptPrintTarget(int templateType, long printerUid, String usbAddress, int printerType, int extra) {
        this.templateType = templateType;
        this.printerUid = printerUid;
        this.usbAddress = usbAddress;
        this.printerType = printerType;
        this.extra = extra;
    }

    @Override
    public void setAddress(String printableContent) {
        if (TextUtils.isEmpty(printableContent)) {
            return;
        }
        // The -1 limit keeps trailing empty fields. For example, "1|42|addr|0|7" sets templateType
        // 1, printerUid 42, usbAddress "addr", printerType 0 and extra 7, while "1|42||" yields
        // four parts and leaves extra unchanged.
        String[] parts = printableContent.split("\\|", -1);
        if (parts.length > 0) {
            // An unparseable template type keeps the current value, but the other numeric fields
            // reset to 0, -1 and 0.
            templateType = parseIntOr(parts[0], templateType);
        }
        if (parts.length > 1) {
            printerUid = parseLongOr(parts[1], 0L);
        }
        if (parts.length > 2) {
            usbAddress = parts[2];
        }
        if (parts.length > 3) {
            printerType = parseIntOr(parts[3], -1);
        }
        if (parts.length > 4) {
            extra = parseIntOr(parts[4], 0);
        }
        super.setAddress(printableContent);
    }

    @Override
    protected int getPrintSize2() {
        // Uid 90000 follows the global paper size: "58mm" gives 0, "110mm" gives 2, and any other
        // value, null included, gives 1.
        if (printerUid == 90000L) {
            String paperSize = AppConfig.paperSize;
            if ("58mm".equals(paperSize)) {
                return 0;
            }
            return "110mm".equals(paperSize) ? 2 : 1;
        }
        // Printer types 0 to 2 pass through unchanged; any other value, such as the -1 that
        // setAddress falls back to, becomes 1.
        if (printerType >= 0 && printerType <= 2) {
            return printerType;
        }
        return 1;
    }

    @Override
    protected int getLineWidthType() {
        return templateType;
    }

    @Override
    public String getAddress() {
        // Produces the format setAddress parses. A null usbAddress is written as an empty field,
        // so it reads back as "" rather than null.
        return templateType + "|" + printerUid + "|" + (usbAddress != null ? usbAddress : "") + "|" + printerType + "|" + extra;
    }

    @Override
    public List<PrintAdapter> buildPrintTargets(PrintAction action, Object printableContent) {
        // Both a positive uid and a non-empty address are required. The checks then run in order:
        // network-driver address first, then the pid/vid USB form, then the plain network
        // fallback.
        if (printerUid > 0L && !TextUtils.isEmpty(usbAddress)) {
            String address = usbAddress;
            if (NetworkPrinterDriver.isNetworkAddress(address)) {
                return Arrays.asList(NetworkPrinterDriver.createNetworkAdapter(address));
            }
            if (isUsbAddress(address)) {
                UsbPrinter printer = findUsbWriter(address);
                if (printer == null) {
                    PrintLogger.getInstance().log(String.format("[ReceiptPrintDataProvider] usb writer not found, action:%s, templateType:%d, printerUid:%d, usbAddress:%s", action, templateType, printerUid, address));
                    // A USB address with no matching registered printer is logged and gives an
                    // empty list rather than a fallback adapter.
                    return new ArrayList<>();
                }
                return Arrays.asList(new UsbPrintAdapter(printer));
            }
            // Any address that is neither a network-driver address nor a USB address is treated as
            // a raw network address and trimmed first.
            NetworkAdapter networkAdapter = new SyncEntityBase();
            networkAdapter.setAddress(address.trim());
            return Arrays.asList(networkAdapter);
        }
        PrintLogger.Writer logger = PrintLogger.getInstance();
        Object[] args = new Object[4];
        args[0] = action;
        args[1] = templateType;
        args[2] = printerUid;
        args[3] = usbAddress != null ? usbAddress : "";
        logger.log(String.format("[ReceiptPrintDataProvider] no target printer, action:%s, templateType:%d, printerUid:%d, printerAddress:%s", args));
        return new ArrayList<>();
    }

    @Override
    public int getFontSize() {
        // Index 0 gives 32, index 2 gives 64, and index 1 or anything else gives 48.
        int paperSizeIndex = getPrintSize2();
        if (paperSizeIndex == 0) {
            return 32;
        }
        return paperSizeIndex == 2 ? 64 : 48;
    }

    private UsbPrinter findUsbWriter(String usbAddress) {
        // Logs the cause and returns null when the print manager or the address is missing, or
        // when no printers are registered.
        if (AppConfig.printManager == null || TextUtils.isEmpty(usbAddress)) {
            PrintLogger.getInstance().log(String.format("[ReceiptPrintDataProvider] cannot find usb writer, printer manager or address is empty, usbAddress:%s", usbAddress != null ? usbAddress : ""));
            return null;
        }
        List<BasePrinter> printers = AppConfig.printManager.getPrinters();
        if (printers == null || printers.isEmpty()) {
            PrintLogger.getInstance().log(String.format("[ReceiptPrintDataProvider] cannot find usb writer, registered printers is empty, usbAddress:%s", usbAddress));
            return null;
        }
        for (BasePrinter printer : printers) {
            // Returns the first printer that has mode 0, is a UsbPrinter and whose device id maps
            // to the same address; later matches are ignored.
            if (printer.mode == 0 && printer instanceof UsbPrinter && matchesUsbAddress(printer, usbAddress)) {
                return (UsbPrinter) printer;
            }
        }
        return null;
    }

    /**
     * An empty string or any parse failure, such as "x" or a value beyond int range, returns the
     * fallback.
     */
    private int parseIntOr(String value, int fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private long parseLongOr(String value, long fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private boolean isUsbAddress(String address) {
        // Both the "pid=" and the "vid=" substrings must be present, in any order.
        return !TextUtils.isEmpty(address) && address.contains("pid=") && address.contains("vid=");
    }

    private boolean matchesUsbAddress(BasePrinter printer, String usbAddress) {
        if (!(printer instanceof IdentifiedPrinter)) {
            return false;
        }
        try {
            // The address is looked up from the printer's device id in the settings, and any
            // exception during the lookup counts as no match.
            String usbAddressById = AppState.printerSettings.getUsbAddressById(((IdentifiedPrinter) printer).getDeviceId());
            return TextUtils.equals(usbAddress, usbAddressById);
        } catch (Exception ignored) {
            return false;
        }
    }
}
