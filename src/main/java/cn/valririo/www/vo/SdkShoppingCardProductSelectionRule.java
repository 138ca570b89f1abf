package cn.valririo.www.vo;

import cn.valririo.www.vo.web_order.Item;
import java.io.Serializable;
import java.util.List;

public class SdkShoppingCardProductSelectionRule implements Serializable {
    private long uid;
    private boolean includeAll;
    private List<Item> items;

    public long getUid() {
        return uid;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public List<Item> getItems() {
        return items;
    }
}
