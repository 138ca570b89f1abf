/*
 * Static helpers over basket lines. deepcopy clones the lines together with their discount
 * composites and rebuilds the groups those composites share. getDiscountCompositeGroups collects
 * the groups reached from lines, and isMatchDiscountModel tests one model against a list. deepcopy
 * keeps sharing intact: two copied lines whose originals pointed at one group end up pointing at
 * one copied group.
 */
package cn.garravan.valririo.checkout.util;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.NormalBasketItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers over basket lines and their composite groups.
 */
public final class BasketItemUtil {
    /**
     * The constructor is private so that this final class is used only through its static methods.
     */
    private BasketItemUtil() {
    }

    /** The lines and groups of a deep copy. */
    public static class BasketItemCopy {
        private final List<BasketItem> basketItems;
        private final List<DiscountCompositeGroup> discountCompositeGroups;

        public BasketItemCopy(List<BasketItem> basketItems, List<DiscountCompositeGroup> discountCompositeGroups) {
            this.basketItems = basketItems;
            this.discountCompositeGroups = discountCompositeGroups;
        }

        public List<BasketItem> getBasketItems() {
            return basketItems;
        }

        public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
            return discountCompositeGroups;
        }
    }

    /**
     * Copies the lines, their composites and the groups the composites belong to, so that the
     * copy can be changed without touching the originals. Lines that are not NormalBasketItem are
     * kept as they are.
     */
    public static BasketItemCopy deepcopy(List<BasketItem> basketItems) {
        List<BasketItem> items = new ArrayList<BasketItem>();
        // This map is keyed by identity, not by equals, so each original group gets exactly one
        // copy even if two distinct groups compare equal.
        Map<DiscountCompositeGroup, DiscountCompositeGroup> groupCopies =
                new IdentityHashMap<DiscountCompositeGroup, DiscountCompositeGroup>();
        List<DiscountCompositeGroup> groups = new ArrayList<DiscountCompositeGroup>();
        // A null list gives an empty copy rather than an exception.
        if (basketItems == null) {
            return new BasketItemCopy(items, groups);
        }
        for (BasketItem item : basketItems) {
            // Lines that are not NormalBasketItem go into the result as the same objects, and
            // their composites are not copied, so no group copy ever holds them.
            if (!(item instanceof NormalBasketItem)) {
                items.add(item);
                continue;
            }
            NormalBasketItem copy = ((NormalBasketItem) item).clone();
            List<DiscountComposite> composites = new ArrayList<DiscountComposite>();
            // The copy gets a fresh composite list before the loop, which reads from the original
            // item, so filling this list cannot touch the original's list.
            copy.setDiscountComposites(composites);
            for (DiscountComposite composite : item.getDiscountComposites()) {
                DiscountCompositeGroup group = composite.getDiscountCompositeGroup();
                DiscountCompositeGroup groupCopy = null;
                if (group != null) {
                    groupCopy = groupCopies.get(group);
                    // This is the first time the group is met, so its copy is built here. Example:
                    // lines A and B each have a composite in group G. A's composite creates G' and
                    // adds it to groups, then B's composite finds G' in the map, so both composite
                    // copies join G' and groups holds one entry.
                    if (groupCopy == null) {
                        // The discount model is passed over as the same object. The two lists are
                        // new ArrayLists whose elements are shared, so adding to the copy's list
                        // leaves the original's list unchanged.
                        groupCopy = new DiscountCompositeGroup(group.getDiscountModel());
                        groupCopy.setCombinedDiscountModels(new ArrayList<DiscountModel>(group.getCombinedDiscountModels()));
                        groupCopy.setExpectedRuleItems(new ArrayList<Object>(group.getExpectedRuleItems()));
                        groupCopy.setUseCount(group.getUseCount());
                        groupCopy.setExpectedQuantity(group.getExpectedQuantity());
                        groupCopies.put(group, groupCopy);
                        groups.add(groupCopy);
                    }
                }
                DiscountComposite compositeCopy = composite.copyFor(copy);
                // Replaces whatever group copyFor left on the composite with the copied group, or
                // with null when the original had none, so no copy points at an original group.
                compositeCopy.setDiscountCompositeGroup(groupCopy);
                if (groupCopy != null) {
                    groupCopy.addDiscountComposite(compositeCopy);
                }
                composites.add(compositeCopy);
            }
            items.add(copy);
        }
        return new BasketItemCopy(items, groups);
    }

    /** The distinct groups of the lines' composites, in first-seen order. */
    public static List<DiscountCompositeGroup> getDiscountCompositeGroups(List<BasketItem> basketItems) {
        List<DiscountCompositeGroup> groups = new ArrayList<DiscountCompositeGroup>();
        if (basketItems == null) {
            return groups;
        }
        for (BasketItem item : basketItems) {
            for (DiscountComposite composite : item.getDiscountComposites()) {
                DiscountCompositeGroup group = composite.getDiscountCompositeGroup();
                // contains compares by equals, unlike the identity map in deepcopy.
                if (group != null && !groups.contains(group)) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /** True when one of the models matches the given one (same type and rule). */
    public static boolean isMatchDiscountModel(List<DiscountModel> discountModels, DiscountModel discountModel) {
        if (discountModels == null || discountModel == null) {
            return false;
        }
        for (DiscountModel model : discountModels) {
            // The listed model is the receiver of isMatch. Null entries are skipped and the first
            // match returns true, so an empty list gives false.
            if (model != null && model.isMatch(discountModel)) {
                return true;
            }
        }
        return false;
    }
}
