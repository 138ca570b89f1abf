/*
 * Public, mutable fields with no accessors: a named shopping-card rule's uid, its product
 * selection rule and its categories.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule;

import java.io.Serializable;
import java.util.List;

public class ShoppingCardData implements Serializable {
    public String name;
    public long shoppingCardRuleUid;
    public SdkShoppingCardProductSelectionRule productSelectionRule;
    public List<SdkCategory> sdkCategories;
}
