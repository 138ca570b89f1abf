package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class DiscardHistory implements Serializable {
    private List<DiscardItem> items;
    private int status;

    public List<DiscardItem> getItems() {
        return items;
    }

    public int getStatus() {
        return status;
    }
}
