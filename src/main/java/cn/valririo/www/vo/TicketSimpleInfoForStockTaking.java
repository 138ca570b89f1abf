package cn.valririo.www.vo;

import cn.valririo.www.vo.web_order.Item;
import java.io.Serializable;
import java.util.List;

public class TicketSimpleInfoForStockTaking implements Serializable {
    private List<Item> items;
    private long uid;

    public List<Item> getItems() {
        return items;
    }

    public long getUid() {
        return uid;
    }

    public static class TicketItemSimpleInfoForStockTaking implements Serializable {
        private String batchStockCosts;
        private long productUid;

        public String getBatchStockCosts() {
            return batchStockCosts;
        }

        public long getProductUid() {
            return productUid;
        }
    }
}
