package app.db;

import java.util.List;

import cn.valririo.www.mo.VipTypeTerminalDevice;

/**
 * This terminal's binding to each paid service (table vipTypeTerminalDevice): one row a service
 * (vipType) with the device number, key and expiry the server gave.
 */
public class VipTypeTerminalDeviceDb extends BaseDao {
    private static final String[] KEY = {"vipType"};
    private static VipTypeTerminalDeviceDb instance;

    public static synchronized VipTypeTerminalDeviceDb getInstance() {
        if (instance == null) {
            instance = new VipTypeTerminalDeviceDb();
        }
        return instance;
    }

    private VipTypeTerminalDeviceDb() {
        super();
        tableName = "vipTypeTerminalDevice";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS vipTypeTerminalDevice (id INTEGER PRIMARY KEY AUTOINCREMENT, vipType INTEGER,"
                + " clientDeviceNo TEXT, expiredDateTime TEXT, key TEXT)");
        return true;
    }

    /** The binding of the service vipTypeNumber, or null. */
    public VipTypeTerminalDevice findByVipType(String vipTypeNumber) {
        List<VipTypeTerminalDevice> list = queryRows(VipTypeTerminalDevice.class, "vipType=?", new String[]{vipTypeNumber}, "id DESC");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the binding in place of the one of its service. */
    public synchronized long save(VipTypeTerminalDevice device) {
        return RowMapper.save(db, tableName, device, KEY);
    }

    /** Removes the binding of the service vipType. */
    public synchronized int deleteByVipType(String vipType) {
        return db.delete(tableName, "vipType=?", new String[]{vipType});
    }
}
