package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCategory;

import java.io.Serializable;
import java.util.List;

public class ShoppingCardData implements Serializable {
    public String name;
    public long shoppingCardRuleUid;
    public String productSelectionRule;
    public List<SdkCategory> sdkCategories;
}
