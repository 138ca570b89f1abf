package printer;

import java.util.List;

import cn.valririo.www.mo.BleDeviceExt;
import db.BleDeviceDao;

/**
 * Addresses of printers reached over Bluetooth: the address of the device paired with a printer
 * (table bleDevice, by the printer's uid).
 */
public final class PrinterAddressUtil {

    private PrinterAddressUtil() {
    }

    /** The Bluetooth address paired with the printer of this uid (the latest pairing), or null. */
    public static String getAddress(long printerUid) {
        List<BleDeviceExt> devices = BleDeviceDao.INSTANCE.query("targetUid=?", new String[]{String.valueOf(printerUid)});
        for (int i = devices.size() - 1; i >= 0; i--) {
            String address = devices.get(i).getMacAddress();
            if (address != null && !address.isEmpty()) {
                return address;
            }
        }
        return null;
    }
}
