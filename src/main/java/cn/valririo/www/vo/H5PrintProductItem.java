package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class H5PrintProductItem implements Serializable {
    private String comboInfo;
    private String productName;
    private String specification;
    private String price;
    private BigDecimal num;
    private BigDecimal totalAmount;
    private String attributeName;
    private String barcode;
    private BigDecimal dstPrice;
    private BigDecimal discount;
    private String colorSizes;
    private String guider;
    private String productUnit;
    private BigDecimal taxFee;
    private String priceWithoutTax;
    private String originalItemAmount;
    public String comboUid;

    public String getComboInfo() {
        return comboInfo;
    }

    public String getProductName() {
        return productName;
    }

    public String getSpecification() {
        return specification;
    }

    public String getPrice() {
        return price;
    }

    public BigDecimal getNum() {
        return num;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getBarcode() {
        return barcode;
    }

    public BigDecimal getDstPrice() {
        return dstPrice;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getColorSizes() {
        return colorSizes;
    }

    public String getGuider() {
        return guider;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public String getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public String getOriginalItemAmount() {
        return originalItemAmount;
    }
}
