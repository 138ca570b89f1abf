package app.db;

import java.util.ArrayList;

import db.ProductLimitStockDao;
import db.StockLimitDao;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;

/**
 * Stock-related attributes of products (table productcommonattribute, filled by the sync): batch
 * and serial-number switches, brand, stock position.
 */
public class ProductStockManager extends BaseDao {
    private static ProductStockManager instance;

    public static synchronized ProductStockManager getInstance() {
        if (instance == null) {
            instance = new ProductStockManager();
        }
        return instance;
    }

    private ProductStockManager() {
        super();
        tableName = "productcommonattribute";
    }

    @Override
    public boolean createTable() {
        // productcommonattribute is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    public ArrayList<SyncProductCommonAttribute> query(String where, String[] args) {
        return queryRows(SyncProductCommonAttribute.class, where, args, null);
    }

    /** Whether the product is managed in batches (its batch switch is on). */
    public boolean hasBatch(long productUid) {
        return hasRows("productUid=? AND enableBatch=1", new String[]{String.valueOf(productUid)});
    }

    // members ProductActionChain calls
    /**
     * Whether the product falls under the "no sale below zero stock" range of the limit setting:
     * every product but the excluded ones, the products of the included categories but the
     * excluded ones, or the included products.
     */
    public boolean isLimited(long productUid) {
        cn.garravan.valririo.sync.entity.SyncProductLimitStockSetting setting = ProductLimitStockDao.instance.getSetting();
        if (setting == null) {
            return false;
        }
        String uid = String.valueOf(productUid);
        if (setting.getIsIncludeAll() == 1) {
            return StockLimitDao.instance.findExcluded(uid) == null;
        }
        if (setting.getCategoryNum() > 0) {
            cn.valririo.www.vo.SdkProduct product = ProductTable.getInstance().findByUid(productUid);
            return product != null
                    && StockLimitDao.instance.findCategoryIncluded(String.valueOf(product.getCategoryUid())) != null
                    && StockLimitDao.instance.findExcluded(uid) == null;
        }
        return StockLimitDao.instance.findIncluded(uid) != null;
    }
}
