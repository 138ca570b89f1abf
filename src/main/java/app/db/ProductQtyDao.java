package app.db;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.vo.StocktakingSchemeTaskResult;

/**
 * Quantities counted in stock-taking scheme tasks, read from the task results (table stocktakingSchemeTaskResult,
 * StocktakingProgressManager's).
 */
public class ProductQtyDao extends BaseDao {
    private static ProductQtyDao instance;

    public static synchronized ProductQtyDao getInstance() {
        if (instance == null) {
            instance = new ProductQtyDao();
        }
        return instance;
    }

    private ProductQtyDao() {
        super();
        tableName = "stocktakingSchemeTaskResult";
    }

    @Override
    public boolean createTable() {
        return StocktakingProgressManager.getInstance().createTable();
    }

    /** The quantity counted for the product in the task, or null when nothing is stored for them. */
    public BigDecimal getQty(long schemeTaskUid, long productUid) {
        List<StocktakingSchemeTaskResult> list = queryRows(StocktakingSchemeTaskResult.class, "schemeTaskUid=? AND uid=?",
                new String[]{String.valueOf(schemeTaskUid), String.valueOf(productUid)}, "id DESC");
        return list.isEmpty() ? null : list.get(0).getQuantity();
    }
}
