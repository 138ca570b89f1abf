package cn.valririo.www.android_phone_pos.activity.newCheck;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.vo.SdkCategoryOption;
import session.AppSession;

/** The group stock-taking under way: its plan, this cashier's participation, and the categories picked for a sub-plan. */
public final class GroupCheckState {
    /** The group plan (with its sub-plans). */
    public static SyncStockTakingPlan plan;
    public static SyncStockTakingPlanParticipant participant;
    /** Product count per category uid. */
    public static Map<Long, Long> categoryQty = new HashMap<>();
    /** The direct child categories of a category uid. */
    public static Map<Long, List<SdkCategoryOption>> childCategories = new HashMap<>();
    /** The type the group plan is counted as. */
    public static int planType;

    private GroupCheckState() {
    }

    /** The group plan becomes the stock-taking under way on this device (AppSession), counted as planType. */
    public static void applyPlanType(int type) {
        planType = type;
        AppSession.currentPlan = plan;
        AppSession.currentParticipant = participant;
    }
}
