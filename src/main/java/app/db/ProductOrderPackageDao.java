package app.db;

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
        db.execSQL("CREATE TABLE IF NOT EXISTS productorderpackage (id INTEGER PRIMARY KEY AUTOINCREMENT, productOrderId INTEGER)");
        return true;
    }

    public ArrayList<SdkProductOrderPackage> query(String where, String[] args) {
        return queryRows(SdkProductOrderPackage.class, where, args, null);
    }

    public synchronized long insert(SdkProductOrderPackage orderPackage) {
        return RowMapper.save(db, tableName, orderPackage, new String[0]);
    }
}
