package app.db;

import cn.valririo.www.mo.SdkCaseProductRequest;

/**
 * The case unpack records made on this device (table caseProductRequest): which case rule was
 * unpacked into which item product, and when; kept under the unpack uid.
 */
public class DeviceTypeUtil extends BaseDao {
    private static DeviceTypeUtil instance;

    public static synchronized DeviceTypeUtil getInstance() {
        if (instance == null) {
            instance = new DeviceTypeUtil();
        }
        return instance;
    }

    private DeviceTypeUtil() {
        super();
        tableName = "caseProductRequest";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS caseProductRequest (id INTEGER PRIMARY KEY AUTOINCREMENT, unPackUid INTEGER,"
                + " caseItemProductUid INTEGER, caseProductItemRuleUId INTEGER, atLeastNeedCaseItemProductStock TEXT,"
                + " createTime TEXT, UNIQUE(unPackUid))");
        return true;
    }

    public synchronized long saveRequest(SdkCaseProductRequest request) {
        return RowMapper.save(db, tableName, request, new String[]{"unPackUid"});
    }
}
