/*
 * Serializable holder for one product label to print: the Product, the number of copies, the
 * barcode text, the producer, the shelf life, and the creation and effective times. It has only
 * getters and setters with no checks or parsing, so times and shelf life are kept as strings
 * exactly as given.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class LabelPrintProduct implements Serializable {
    private String createdDatetime;
    private String effectiveTime;
    private String printBarcode;
    /**
     * A plain int with no bounds; a zero or negative value is kept as set.
     */
    private int printNum;
    private String producerName;
    /**
     * Null until setProduct is called, since no constructor fills it.
     */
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

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setPrintBarcode(String printBarcode) {
        this.printBarcode = printBarcode;
    }

    public void setPrintNum(int printNum) {
        this.printNum = printNum;
    }

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setShelfLife(String shelfLife) {
        this.shelfLife = shelfLife;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
