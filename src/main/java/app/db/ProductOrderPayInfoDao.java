package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.OrderPayInfo;

/**
 * Pay infos of web orders (table productorderpayinfo), keyed by productOrderId.
 */
public class ProductOrderPayInfoDao extends BaseDao {
    private static ProductOrderPayInfoDao instance;

    public static synchronized ProductOrderPayInfoDao getInstance() {
        if (instance == null) {
            instance = new ProductOrderPayInfoDao();
        }
        return instance;
    }

    private ProductOrderPayInfoDao() {
        super();
        tableName = "productorderpayinfo";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productorderpayinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, productOrderId INTEGER, uid INTEGER)");
        return true;
    }

    public ArrayList<OrderPayInfo> queryByOrderId(String where, String[] args) {
        return queryRows(OrderPayInfo.class, where, args, null);
    }

    public synchronized long insert(OrderPayInfo payInfo) {
        return RowMapper.save(db, tableName, payInfo, new String[0]);
    }

    /** Stores the pay info in place of the row of the same order and uid; the rows written. */
    public synchronized int update(OrderPayInfo payInfo) {
        return RowMapper.save(db, tableName, payInfo, new String[]{"productOrderId", "uid"}) >= 0 ? 1 : 0;
    }
}
