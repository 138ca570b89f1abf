/*
 * Pairs each matched SceneMarketingRule with the BasketItem lines behind the match, in an outer
 * list of entries. Both levels are plain serializable lists, with no lookup or merging.
 */
package cn.garravan.valririo.checkout.domain;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The scene-marketing rules a sale matched, each with the basket lines that matched it.
 */
public class SceneMarketingRuleMatchResult implements Serializable {
    /**
     * Starts empty, and the getter returns the live list, so entries are added through it.
     */
    private List<SceneMarketingRuleMatchResultItem> items = new ArrayList<SceneMarketingRuleMatchResultItem>();

    public List<SceneMarketingRuleMatchResultItem> getItems() {
        return items;
    }

    public void setItems(List<SceneMarketingRuleMatchResultItem> items) {
        this.items = items;
    }

    public static class SceneMarketingRuleMatchResultItem implements Serializable {
        private SceneMarketingRule sceneMarketingRule;
        private List<BasketItem> basketItems = new ArrayList<BasketItem>();

        /**
         * Leaves sceneMarketingRule null and basketItems as an empty list.
         */
        public SceneMarketingRuleMatchResultItem() {
        }

        /**
         * Stores the given list itself, not a copy, so later changes the caller makes to it show
         * up here, and a null argument leaves basketItems null.
         */
        public SceneMarketingRuleMatchResultItem(SceneMarketingRule sceneMarketingRule, List<BasketItem> basketItems) {
            this.sceneMarketingRule = sceneMarketingRule;
            this.basketItems = basketItems;
        }

        public SceneMarketingRule getSceneMarketingRule() {
            return sceneMarketingRule;
        }

        public void setSceneMarketingRule(SceneMarketingRule sceneMarketingRule) {
            this.sceneMarketingRule = sceneMarketingRule;
        }

        public List<BasketItem> getBasketItems() {
            return basketItems;
        }

        public void setBasketItems(List<BasketItem> basketItems) {
            this.basketItems = basketItems;
        }
    }
}
