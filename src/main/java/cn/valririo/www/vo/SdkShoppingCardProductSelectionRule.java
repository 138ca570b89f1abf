package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkShoppingCardProductSelectionRule implements Serializable {
    private long uid;
    private boolean includeAll;
    private List<SdkStockFlowItemExtVariance> items;

    public long getUid() {
        return uid;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public List<SdkStockFlowItemExtVariance> getItems() {
        return items;
    }
}
