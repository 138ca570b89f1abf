package cn.valririo.www.vo;

import cn.valririo.www.vo.web_order.Item;
import java.io.Serializable;
import java.util.List;

public class HandoverData implements Serializable {
    public List<Item> items;
    public int isVisiable;

    public static class SubItem implements Serializable {
    }
}
