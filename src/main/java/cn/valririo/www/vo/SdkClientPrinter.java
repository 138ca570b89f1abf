package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkClientPrinter implements Serializable {
    private long uid;
    private String printOrderTypeRule;
    private String clientPrintTypeRule;
    private String restaurantArea;
    private int printSize;
    private int printSort;

    public long getUid() {
        return uid;
    }

    public String getPrintOrderTypeRule() {
        return printOrderTypeRule;
    }

    public String getClientPrintTypeRule() {
        return clientPrintTypeRule;
    }

    public String getRestaurantArea() {
        return restaurantArea;
    }

    public int getPrintSize() {
        return printSize;
    }

    public int getPrintSort() {
        return printSort;
    }
}
