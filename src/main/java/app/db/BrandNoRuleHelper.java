package app.db;

import cn.garravan.valririo.sync.entity.SyncUserBrandNoRule;

/** Reads the pick-up number rule of the brand or of the store (see BrandNoRuleTable). */
public class BrandNoRuleHelper {
    private static final BrandNoRuleHelper INSTANCE = new BrandNoRuleHelper();

    public static BrandNoRuleHelper getInstance() {
        return INSTANCE;
    }

    public SyncUserBrandNoRule getBrandNoRule() {
        return BrandNoRuleTable.getBrandInstance().getRule();
    }

    public SyncUserBrandNoRule getUserNoRule() {
        return BrandNoRuleTable.getInstance().getRule();
    }
}
