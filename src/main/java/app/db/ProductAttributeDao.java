/*
 * Reads product attributes such as tastes and add-ons, which the sync fills. Each row has its uid,
 * the product or package it belongs to, a name and an enable flag. One instance is built on first
 * use, and searchAttributes only forwards to query.
 */
package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkProductAttribute;

/**
 * Product attributes (tastes, add-ons; table productattribute, filled by the sync).
 */
public class ProductAttributeDao extends BaseDao {
    private static ProductAttributeDao instance;

    public static synchronized ProductAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeDao();
        }
        return instance;
    }

    private ProductAttributeDao() {
        super();
        tableName = "productattribute";
    }

    @Override
    public boolean createTable() {
        // enable defaults to 1, so a row inserted without that column counts as enabled.
        // UNIQUE(uid) allows one row per attribute.
        db.execSQL("CREATE TABLE IF NOT EXISTS productattribute (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, productUid INTEGER, packageUid INTEGER, name TEXT, enable INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SdkProductAttribute> query(String where, String[] args) {
        return queryRows(SdkProductAttribute.class, where, args, null);
    }

    public ArrayList<SdkProductAttribute> searchAttributes(String where, String[] args) {
        return query(where, args);
    }
}
