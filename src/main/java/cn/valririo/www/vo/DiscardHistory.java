package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class DiscardHistory implements Serializable {
    private List<DiscardItem> items;

    public List<DiscardItem> getItems() {
        return items;
    }
}
