package session;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

import app.db.DbHelper;
import app.db.StockTakingPlanDao;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.garravan.valririo.sync.entity.SyncStockTakingTemplate;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategoryOption;

import app.common.RamStatic;

/**
 * The stock-taking under way on this device: its plan, this device's participation in it and the
 * categories it covers. The check screens read it; reset ends it.
 */
public class AppSession {
    /** The plan being counted, or null when no stock-taking is under way. */
    public static SyncStockTakingPlan currentPlan;
    /** This device's participation in the plan. */
    public static SyncStockTakingPlanParticipant currentParticipant;
    /** The categories the plan covers, for the product pickers. */
    public static List<SdkCategoryOption> categories;

    /** The participation's uid, 0 without one. */
    public static long getParticipantUid() {
        return currentParticipant == null ? 0L : currentParticipant.getUid();
    }

    /** The signed-in cashier, who counts. */
    public static long currentUid() {
        return RamStatic.getLoginCashierUid();
    }

    /** Whether the plan covers the product (see StockTakingPlanDao.buildPlanFilter). */
    public static boolean isInScope(Product product) {
        if (currentPlan == null || product == null || product.getSdkProduct() == null) {
            return false;
        }
        Pair<String, String> filter = StockTakingPlanDao.INSTANCE.buildPlanFilter(currentPlan, "t");
        return DbHelper.countWhere("(SELECT uid AS productUid FROM product WHERE uid=?) t" + filter.getFirst(),
                filter.getSecond(), new String[]{String.valueOf(product.getSdkProduct().getUid())}) > 0;
    }

    /** Ends the stock-taking: no plan, no participation, no categories. */
    public static void reset() {
        currentPlan = null;
        currentParticipant = null;
        categories = null;
        currentUser = null;
    }

    // ---- what the plan-scoped product search (CheckProductSearchActivity) reads ----
    /** The template counted on a template plan (TemplateCheckActivity sets it), or null. */
    public static SyncStockTakingTemplate currentUser;

    /** Whose counts the search shows: this device's participation. */
    public static long customerUid() {
        return getParticipantUid();
    }

    /** The entity keys of the plan's category scopes (categories) or of its other scopes (products), null when it has none. */
    public static long[] scopeKeysFor(boolean categories) {
        List<Long> keys = new ArrayList<>();
        if (currentPlan != null && currentPlan.getScopes() != null) {
            for (SyncStockTakingPlanScope scope : currentPlan.getScopes()) {
                if ((scope.getScopeType() == 1) == categories) {
                    keys.add(scope.getEntityKey());
                }
            }
        }
        return toArray(keys);
    }

    /** The entity keys of all the plan's scopes, null when it has none. */
    public static long[] allScopeKeys() {
        List<Long> keys = new ArrayList<>();
        if (currentPlan != null && currentPlan.getScopes() != null) {
            for (SyncStockTakingPlanScope scope : currentPlan.getScopes()) {
                keys.add(scope.getEntityKey());
            }
        }
        return toArray(keys);
    }

    private static long[] toArray(List<Long> keys) {
        if (keys.isEmpty()) {
            return null;
        }
        long[] array = new long[keys.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = keys.get(i);
        }
        return array;
    }

    /** Forgets the stocks recorded while counting. */
    public static void clearCache() {
        PopProductHasChecked.checkedStockMap.clear();
    }
}
