/*
 * Reads the options chosen on order lines, one row per chosen attribute with its group, name and
 * value, tied to its line by productOrderItemId. The table has no unique constraint, so a line may
 * have any number of rows. getInstance builds the single instance on the first call under the
 * class lock.
 */
package app.db;

import java.util.List;

import cn.valririo.www.vo.ItemAttribute;

/**
 * Attributes (options) chosen on the lines of web and self-service orders (table
 * productOrderItemAttribute), by the line's id (productOrderItemId).
 */
public class ProductOrderItemAttributeDao extends BaseDao {
    private static ProductOrderItemAttributeDao instance;

    public static synchronized ProductOrderItemAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductOrderItemAttributeDao();
        }
        return instance;
    }

    private ProductOrderItemAttributeDao() {
        super();
        tableName = "productOrderItemAttribute";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productOrderItemAttribute (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " productOrderItemId INTEGER, productAttributeUid INTEGER, attributeGroup TEXT, attributeName TEXT,"
                + " attributeValue TEXT)");
        return true;
    }

    /**
     * Rows are mapped to ItemAttribute, and no sort order is passed to queryRows.
     */
    public List<ItemAttribute> query(String where, String[] args) {
        return queryRows(ItemAttribute.class, where, args, null);
    }
}
