package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkStockFlowDetail implements Serializable {
    private int stockflowTypeNumber;
    private int confirmed;
    private List<SdkStockFlowItemExtVariance> items;
    private String remarks;
    private String createdDateTime;

    public int getStockflowTypeNumber() {
        return stockflowTypeNumber;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public List<SdkStockFlowItemExtVariance> getItems() {
        return items;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }
}
