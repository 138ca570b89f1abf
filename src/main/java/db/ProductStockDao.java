package db;

import java.util.ArrayList;

import app.db.BaseDao;
import app.db.DbHelper;
import cn.valririo.www.mo.ProductStock;

/**
 * The stock of products as last downloaded (table productStocks, written by ProductStockTable).
 */
public class ProductStockDao extends BaseDao {
    public static final ProductStockDao instance = new ProductStockDao();

    private ProductStockDao() {
        super();
        tableName = "productStocks";
    }

    @Override
    public boolean createTable() {
        // productStocks is made by ProductStockTable
        return DbHelper.tableExists(tableName);
    }

    /** Stock rows matching where, in stored order. */
    public ArrayList<ProductStock> queryWhere(String where, String[] args) {
        return queryRows(ProductStock.class, where, args, null);
    }
}
