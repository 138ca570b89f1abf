/*
 * Read-only detail of one stock flow. It holds a type number, a confirmed flag, an order number,
 * remarks, the creation time as text, operatorUserCompany and toUserCompany, and its items as
 * SdkStockFlowItemExtVariance entries. getItems returns the stored list itself, so changes made
 * through it alter this detail, and it is null if never filled.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkStockFlowDetail implements Serializable {
    private int stockflowTypeNumber;
    private int confirmed;
    private List<SdkStockFlowItemExtVariance> items;
    private String remarks;
    private String createdDateTime;
    private String orderNumber;
    private String operatorUserCompany;
    private String toUserCompany;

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

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOperatorUserCompany() {
        return operatorUserCompany;
    }

    public String getToUserCompany() {
        return toUserCompany;
    }
}
