package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class HangReceipt implements Serializable {
    private BigDecimal amount;
    private long cashierUid;
    private String datetime;
    private int flag;
    private String markNO;
    private int payFlag;
    private List<Product> products;
    private long sameId;
    private List<Object> sdkRestaurantTables;
    private List<Object> selfOrderNos;
    private BigDecimal serviceFee;
    private int status;
    private BigDecimal taxFee;
    private long uid;
    private String webOrderNo;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMarkNO() {
        return markNO;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public long getSameId() {
        return sameId;
    }

    public List<Object> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public List<Object> getSelfOrderNos() {
        return selfOrderNos;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public long getUid() {
        return uid;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    // TODO method deepCloneWithoutProducts()  <- src/main/java/app/hang/HangReceiptManager.java:346 HangReceipt hangReceipt1 = hangReceipt.deepCloneWithoutProducts();
}
