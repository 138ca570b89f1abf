package app.db;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkUsbInfo;

/**
 * USB printers known to the till (table usbPrinter): one row a device (vendor, product, serial
 * number) with the printer type chosen for it.
 */
public class PrinterSettingsStore extends BaseDao {
    private static final String[] KEY = {"vendorId", "productId", "serialNumber"};
    private static PrinterSettingsStore instance;

    public static synchronized PrinterSettingsStore getInstance() {
        if (instance == null) {
            instance = new PrinterSettingsStore();
        }
        return instance;
    }

    private PrinterSettingsStore() {
        super();
        tableName = "usbPrinter";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS usbPrinter (id INTEGER PRIMARY KEY AUTOINCREMENT, vendorId INTEGER, productId INTEGER,"
                + " vendorName TEXT, productName TEXT, serialNumber TEXT, extraType INTEGER, protocolType INTEGER)");
        return true;
    }

    /** Devices matching where, in stored order. */
    public ArrayList<SdkUsbInfo> query(String where, String[] args) {
        return queryRows(SdkUsbInfo.class, where, args, null);
    }

    /** Stores the device in place of the row of the same vendor, product and serial number. */
    public synchronized long save(SdkUsbInfo info) {
        return RowMapper.save(db, tableName, info, KEY);
    }

    /** Same as save. */
    public synchronized long insert(SdkUsbInfo info) {
        return save(info);
    }

    /** The stored device that is this connected device (same ids and names, whatever its serial number), or null. */
    public SdkUsbInfo findByDevice(UsbDevice device) {
        List<SdkUsbInfo> stored = query("vendorId=? AND productId=?",
                new String[]{String.valueOf(device.getVendorId()), String.valueOf(device.getProductId())});
        for (SdkUsbInfo info : stored) {
            if (info.isSameDeviceWithoutSerial(device)) {
                return info;
            }
        }
        return null;
    }
}
