package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.mo.BleDeviceExt;

/**
 * Bluetooth devices paired with the printers (table bleDevice), by the printer (targetUid).
 */
public class BleDeviceDao extends BaseDao {
    public static final BleDeviceDao INSTANCE = new BleDeviceDao();

    private BleDeviceDao() {
        super();
        tableName = "bleDevice";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS bleDevice (id INTEGER PRIMARY KEY AUTOINCREMENT, targetUid INTEGER, macAddress TEXT, isVersion3 INTEGER DEFAULT 0)");
        return true;
    }

    public ArrayList<BleDeviceExt> query(String where, String[] args) {
        return queryRows(BleDeviceExt.class, where, args, null);
    }

    /** Stores the device, in place of the row of the same printer (targetUid) and address. */
    public synchronized long save(BleDeviceExt device) {
        db.delete(tableName, "targetUid=? AND macAddress=?", new String[]{String.valueOf(device.getTargetUid()), device.getMacAddress()});
        return saveRow(device);
    }
}
