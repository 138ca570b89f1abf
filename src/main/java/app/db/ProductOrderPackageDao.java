/*
 * Stores the packages of a web order, one row each with the order's id, its number and a product
 * total, and adds them up as the order's package fee. The single instance is created when the
 * class loads.
 */
package app.db;

import java.math.BigDecimal;
import java.util.ArrayList;

import cn.valririo.www.vo.SdkProductOrderPackage;

/**
 * Packages (bags, boxes) of a web order (table productorderpackage).
 */
public class ProductOrderPackageDao extends BaseDao {
    public static final ProductOrderPackageDao instance = new ProductOrderPackageDao();

    private ProductOrderPackageDao() {
        super();
        tableName = "productorderpackage";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productorderpackage (id INTEGER PRIMARY KEY AUTOINCREMENT, productOrderId INTEGER, orderNo TEXT, productTotalAmount TEXT)");
        return true;
    }

    public ArrayList<SdkProductOrderPackage> query(String where, String[] args) {
        return queryRows(SdkProductOrderPackage.class, where, args, null);
    }

    public synchronized long insert(SdkProductOrderPackage orderPackage) {
        // The key array is empty, so RowMapper.save gets no columns to match an existing row by.
        return RowMapper.save(db, tableName, orderPackage, new String[0]);
    }

    /** The package fee of the web order: the sum of its packages' totals (0 with none). */
    public BigDecimal getPackageFee(String orderNo) {
        // Adds the totals as BigDecimal, skipping null ones. For example, packages of 2.50, 1.00
        // and null give 3.50, and an order number with no packages gives 0.
        BigDecimal fee = BigDecimal.ZERO;
        for (SdkProductOrderPackage orderPackage : query("orderNo=?", new String[]{orderNo})) {
            if (orderPackage.getProductTotalAmount() != null) {
                fee = fee.add(orderPackage.getProductTotalAmount());
            }
        }
        return fee;
    }
}
