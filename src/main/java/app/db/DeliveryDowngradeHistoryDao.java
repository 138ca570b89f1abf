package app.db;

import java.util.List;

import cn.valririo.www.vo.SdkOrderDeliveryDowngradeHistory;

/**
 * Delivery downgrade history of web orders (table deliverydowngradehistory), by orderNo.
 */
public class DeliveryDowngradeHistoryDao extends BaseDao {
    public static final DeliveryDowngradeHistoryDao instance = new DeliveryDowngradeHistoryDao();

    private DeliveryDowngradeHistoryDao() {
        super();
        tableName = "deliverydowngradehistory";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS deliverydowngradehistory (id INTEGER PRIMARY KEY AUTOINCREMENT, orderNo TEXT)");
        return true;
    }

    /** The latest history stored for the order, or null. */
    public SdkOrderDeliveryDowngradeHistory findByOrderNo(String orderNo) {
        List<SdkOrderDeliveryDowngradeHistory> list = queryRows(SdkOrderDeliveryDowngradeHistory.class, "orderNo=?",
                new String[]{orderNo}, "id DESC");
        return list.isEmpty() ? null : list.get(0);
    }
}
