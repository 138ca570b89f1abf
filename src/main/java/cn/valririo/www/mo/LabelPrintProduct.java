package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class LabelPrintProduct implements Serializable {
    private String createdDatetime;
    private String effectiveTime;
    private String printBarcode;
    private int printNum;
    private String producerName;
    private Product product;
    private String shelfLife;
    private long uid;

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public String getPrintBarcode() {
        return printBarcode;
    }

    public int getPrintNum() {
        return printNum;
    }

    public String getProducerName() {
        return producerName;
    }

    public Product getProduct() {
        return product;
    }

    public String getShelfLife() {
        return shelfLife;
    }

    public long getUid() {
        return uid;
    }
}
