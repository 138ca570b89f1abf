/*
 * Stores links between a case product and the item product it contains, with the item quantity
 * kept as an exact decimal, and answers lookups in both directions. Every query passes its cursor
 * to readCursor, which reads the base columns by position and the optional stock column by name.
 * Only the joined lookup by case product gets a real stock value. hasCaseProductFlagged also calls
 * ProductTable to inspect each enclosing case product. The db handle and tableName are BaseDao
 * fields, set here in the constructor and createTable.
 */
package app.db;

import android.database.Cursor;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 大小包关联关系表
 */
public class CaseProductItemTable extends BaseDao {
    private static CaseProductItemTable instance;

    public static synchronized CaseProductItemTable getInstance() {
        if (instance == null) {
            instance = new CaseProductItemTable();
        }
        return instance;
    }

    /**
     * tableName is fixed here, and every statement below builds on it.
     */
    private CaseProductItemTable() {
        super();
        tableName = "caseProductItemForRetail";
    }

    @Override
    public boolean createTable() {
        db = DbHelper.getDatabase();
        // UNIQUE(uid) keeps one row per link uid. The column order here is what readCursor's
        // positional reads expect.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,uid INTEGER,caseProductUid INTEGER,caseProductUnitUid INTEGER,"
                + "caseItemProductUid INTEGER,caseItemProductUnitUid INTEGER,caseItemProductQuantity decimal(10,5),"
                + "UNIQUE(uid));";
        db.execSQL(sql);
        return true;
    }

    /**
     * Passes the clause and args straight to delete; as with SQLiteDatabase.delete, a null
     * whereClause removes every row.
     */
    public synchronized void deleteWhere(String whereClause, String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    public SdkCaseProductItemForRetail findByCaseProductUid(long caseProductUid) {
        List<SdkCaseProductItemForRetail> items = new LinkedList<>();

        // The inner join with product adds the item's stock but drops links whose item product has
        // no product row. If several links share the case product, only the first row returned is
        // used, and null is returned when there is none.
        String sql = "caseProductItemForRetail INNER JOIN product p ON p.uid = caseProductItemForRetail.caseItemProductUid";
        // Selecting caseProductItemForRetail.* keeps the table's column order, so positions 0–7
        // still line up; the extra stock column follows them and is found by name.
        Cursor cursor = db.query(sql, new String[] {"caseProductItemForRetail.*,p.stock"}, "caseProductItemForRetail.caseProductUid=?", new String[] {caseProductUid + ""}, null, null, null);
        readCursor(items, cursor);
        if (items.size() > 0) {
            return items.get(0);
        }

        return null;
    }

    public List<SdkCaseProductItemForRetail> listByItemProduct(SdkProduct product) {
        return queryWhere("caseItemProductUid=?", new String[] {product.getUid() + ""});
    }

    /**
     * 包含该商品的大包商品中，是否有附加属性9为"5"的商品
     */
    public boolean hasCaseProductFlagged(SdkProduct product) {
        // Walks every case product that contains this item and stops at the first enabled one that
        // matches. Case products that findEnabledByUid does not return are skipped, so no match
        // yields false.
        List<SdkCaseProductItemForRetail> siList = listByItemProduct(product);
        for (SdkCaseProductItemForRetail item : siList) {
            long caseProductUid = item.getCaseProductUid();
            ProductTable productRepository = ProductTable.getInstance();
            SdkProduct caseProduct = productRepository.findEnabledByUid(caseProductUid);
            if (caseProduct != null) {
                String attribute9 = caseProduct.getAttribute9();
                if (attribute9 != null && "5".equals(attribute9)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasCaseItemProduct(Product product) {
        if (product == null) {
            return false;
        }

        boolean result = false;

        // Only the row count matters, so just id is selected. product.getSdkProduct() must be
        // non-null here.
        Cursor cursor = db.query(tableName, new String[] {"id"}, "caseItemProductUid=?", new String[] {product.getSdkProduct().getUid() + ""}, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * The null projection has no stock column, so every item returned here carries stock zero.
     */
    public List<SdkCaseProductItemForRetail> queryWithOrder(String searchKeywords, String[] values, String orderBy) {
        List<SdkCaseProductItemForRetail> result = new LinkedList<>();

        Cursor cursor = db.query(tableName, null, searchKeywords, values, null, null, null, orderBy);
        readCursor(result, cursor);

        return result;
    }

    public List<SdkCaseProductItemForRetail> queryWhere(String searchKeywords, String[] values) {
        return queryWithOrder(searchKeywords, values, null);
    }


    /**
     * Reads columns 0–7 in CREATE TABLE order. stock is looked up by name because only the joined
     * query selects it, and when it is absent the value is BigDecimal.ZERO. The cursor is closed
     * here, not by callers.
     */
    private void readCursor(List<SdkCaseProductItemForRetail> result, Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long caseProductUid = cursor.getLong(3);
                    long caseProductUnitUid = cursor.getLong(4);
                    long caseItemProductUid = cursor.getLong(5);
                    long caseItemProductUnitUid = cursor.getLong(6);
                    // The quantity is rebuilt from its text form, so a value such as 2.5 stays
                    // exact instead of passing through a double.
                    BigDecimal caseItemProductQuantity = new BigDecimal(cursor.getString(7));

                    int stockIndex = cursor.getColumnIndex("stock");
                    BigDecimal stock = BigDecimal.ZERO;
                    if (stockIndex != -1) {
                        stock = MoneyUtil.parseMoney(cursor.getString(stockIndex));
                    }

                    SdkCaseProductItemForRetail item = new SdkCaseProductItemForRetail(id, userId, uid, caseProductUid, caseProductUnitUid, caseItemProductUid, caseItemProductUnitUid, caseItemProductQuantity, stock);

                    result.add(item);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
    }
}
