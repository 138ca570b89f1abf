/*
 * Carries one scene-marketing match result, created empty for each instance so the getter returns
 * null only after the setter is given null.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.domain.SceneMarketingRuleMatchResult;

/**
 * What the calculation found besides the discounts: the scene-marketing rules the basket matched.
 */
public class DiscountOptimization implements java.io.Serializable {
    /**
     * Each instance gets its own result object; the setter replaces it by reference.
     */
    private SceneMarketingRuleMatchResult sceneMarketingRuleMatchedBasketItems = new SceneMarketingRuleMatchResult();

    public SceneMarketingRuleMatchResult getSceneMarketingRuleMatchedBasketItems() {
        return sceneMarketingRuleMatchedBasketItems;
    }

    public void setSceneMarketingRuleMatchedBasketItems(SceneMarketingRuleMatchResult sceneMarketingRuleMatchedBasketItems) {
        this.sceneMarketingRuleMatchedBasketItems = sceneMarketingRuleMatchedBasketItems;
    }
}
