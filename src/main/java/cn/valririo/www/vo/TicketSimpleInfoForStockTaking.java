package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class TicketSimpleInfoForStockTaking implements Serializable {
    private List<SdkStockFlowItemExtVariance> items;
    private long uid;

    public List<SdkStockFlowItemExtVariance> getItems() {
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
