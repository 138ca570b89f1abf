/*
 * Stores items of an allocation task, each tying a task uid to an order item id, and reads them
 * back as model objects for a caller's where clause.
 */
package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.ProductorderAllocationTaskItem;

/**
 * Items of a web order's allocation task (table productorderallocationtaskitem).
 */
public class ProductorderAllocationTaskItemDao extends BaseDao {
    /**
     * Created eagerly when the class loads, so unlike the other DAOs there is no synchronized
     * accessor; callers read this field directly.
     */
    public static final ProductorderAllocationTaskItemDao instance = new ProductorderAllocationTaskItemDao();

    private ProductorderAllocationTaskItemDao() {
        super();
        tableName = "productorderallocationtaskitem";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productorderallocationtaskitem (id INTEGER PRIMARY KEY AUTOINCREMENT, productorderallocationtaskUid INTEGER, productOrderItemId INTEGER)");
        return true;
    }

    public ArrayList<ProductorderAllocationTaskItem> query(String where, String[] args) {
        return queryRows(ProductorderAllocationTaskItem.class, where, args, null);
    }
}
