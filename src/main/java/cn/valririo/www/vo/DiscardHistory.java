package cn.valririo.www.vo;

import cn.valririo.www.vo.web_order.Item;
import java.io.Serializable;
import java.util.List;

public class DiscardHistory implements Serializable {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
