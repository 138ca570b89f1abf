package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class EnterpriseProductRequestTicketPrint implements Serializable {
    private List<SdkStockFlowItemExtVariance> items;

    public List<SdkStockFlowItemExtVariance> getItems() {
        return items;
    }
}
