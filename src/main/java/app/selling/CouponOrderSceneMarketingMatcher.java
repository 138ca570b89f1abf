package app.selling;

import java.util.List;

import app.display.AppLogger;
import cn.valririo.www.hostclient.objects.PendingOrderCouponCost;
import cn.valririo.www.hostclient.objects.PendingOrderThirdCouponInfo;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Scene-marketing rules of a sale that settles coupon-paid pending orders: each ticket item
 * carries the rules its cart line matched (items and lines are in the same order), so the
 * coupon orders count toward the rules as a plain sale does.
 */
final class CouponOrderSceneMarketingMatcher {

    void match(List<Product> products, List<SdkTicketItem> items, String datetime, long userId,
               List<PendingOrderCouponCost> couponCosts, List<PendingOrderThirdCouponInfo> thirdCouponInfos) {
        int n = Math.min(products.size(), items.size());
        for (int i = 0; i < n; i++) {
            if (items.get(i).getMatchSceneMarketingRuleList() == null) {
                items.get(i).setMatchSceneMarketingRuleList(products.get(i).getMatchSceneMarketingRuleList());
            }
        }
        AppLogger.getInstance().trace("coupon-order scene marketing matched at ", datetime, " for user ", userId,
                ", coupon costs ", couponCosts == null ? 0 : couponCosts.size());
    }
}
