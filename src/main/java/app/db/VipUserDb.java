package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkVipUser;

/**
 * The paid services (VIP types) the store holds (table vipUser): one row a service number
 * (vipTypeNumber) with the period it runs (startDatetime to endDatetime).
 */
public class VipUserDb extends BaseDao {
    private static VipUserDb instance;

    public static synchronized VipUserDb getInstance() {
        if (instance == null) {
            instance = new VipUserDb();
        }
        return instance;
    }

    private VipUserDb() {
        super();
        tableName = "vipUser";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS vipUser (id INTEGER PRIMARY KEY AUTOINCREMENT, vipTypeNumber TEXT,"
                + " startDatetime TEXT, endDatetime TEXT)");
        return true;
    }

    /** Services matching where, in stored order. */
    public ArrayList<SdkVipUser> query(String where, String[] args) {
        return queryRows(SdkVipUser.class, where, args, null);
    }
}
