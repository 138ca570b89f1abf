package session;

import java.util.List;

import app.db.CheckProductDao;
import app.db.ProductTable;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkProduct;

/**
 * Reads a product of the stock-taking under way again after it changed: its current row with the
 * quantity counted for it under this plan and participation.
 */
public class ProductLoader {
    /**
     * The product as counted now: its counted record's product and quantity, or the product row
     * with no quantity when it is not counted; null when the product is gone. The mode (count or
     * re-count) does not change what is read.
     */
    public static Product reloadProduct(SdkProduct sdkProduct, int mode) {
        if (sdkProduct == null || AppSession.currentPlan == null) {
            return null;
        }
        List<SdkProductCK> counted = CheckProductDao.getInstance().query("planUid=? AND participantUid=? AND uid=?",
                new String[]{AppSession.currentPlan.getUid() + "", AppSession.getParticipantUid() + "",
                        sdkProduct.getUid() + ""});
        if (!counted.isEmpty()) {
            return counted.get(0).convertToProduct();
        }
        SdkProduct fresh = ProductTable.getInstance().findByUid(sdkProduct.getUid());
        return fresh == null ? null : new Product(fresh, null);
    }

    /** After a submitted stock-taking: drops this participation's counts of the plan. */
    public static void flush() {
        if (AppSession.currentPlan == null) {
            return;
        }
        CheckProductDao.getInstance().delete("planUid=? AND participantUid=?",
                new String[]{AppSession.currentPlan.getUid() + "", AppSession.getParticipantUid() + ""});
    }
}
