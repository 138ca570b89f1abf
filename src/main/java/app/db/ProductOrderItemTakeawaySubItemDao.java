package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;

/**
 * Takeaway sub-items of web order items (table productorderitemtakeawaysubitem), by order and item.
 */
public class ProductOrderItemTakeawaySubItemDao extends BaseDao {
    public static final ProductOrderItemTakeawaySubItemDao instance = new ProductOrderItemTakeawaySubItemDao();

    private ProductOrderItemTakeawaySubItemDao() {
        super();
        tableName = "productorderitemtakeawaysubitem";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productorderitemtakeawaysubitem (id INTEGER PRIMARY KEY AUTOINCREMENT, productOrderId INTEGER, productOrderItemId INTEGER)");
        return true;
    }

    public ArrayList<ProductOrderItemTakeawaySubItem> query(String where, String[] args) {
        return queryRows(ProductOrderItemTakeawaySubItem.class, where, args, null);
    }

    /** Stores the sub-item, in place of the row of the same order, item and id. */
    public synchronized long update(ProductOrderItemTakeawaySubItem subItem) {
        return RowMapper.save(db, tableName, subItem, new String[]{"productOrderId", "productOrderItemId", "uid"});
    }
}
