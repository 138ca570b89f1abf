/*
 * Carries what a secondary-display event needs: an int type plus an optional product, customer,
 * QR-code data, payment details and total amount. Each of these is set separately and is null
 * until set. PayData groups the payment figures of one event. The class only stores values;
 * nothing here checks that the fields set match the type.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkQrCodeData;

import java.math.BigDecimal;

/**
 * 副屏事件
 */
public class PresentationEvent {
    /**
     * Result codes 0, 1 and -1; nothing in this class reads them.
     */
    public final static int RESULT_SUCCESS = 0;
    public final static int RESULT_FAIL = 1;
    public final static int RESULT_SYSTEM_VERSION_LOW = -1;

    /**
     * Event kinds numbered 0 to 10. The type field is a plain int and is not checked against them.
     */
    public final static int TYPE_SALE = 0;
    public final static int TYPE_CUSTOMER = 1;

    public final static int TYPE_PAY = 2;

    public final static int TYPE_AD = 3;
    public final static int TYPE_CLEAR = 4;

    public final static int TYPE_QRCODE_PAY_SUCCESS = 5;
    public final static int TYPE_QRCODE_PAY_FAIL = 6;

    public final static int TYPE_PRODUCT_IMG = 7;

    public final static int TYPE_QRCODE_SHOW = 8;
    public final static int TYPE_CHECKOUT = 9;
    public final static int TYPE_QRCODE_CLEAR = 10;

    /**
     * With the no-argument constructor this stays 0, the same value as TYPE_SALE, until setType is
     * called.
     */
    private int type;

    /**
     * Each reference field holds the very object passed to its setter.
     */
    private Product product;
    private SdkCustomer sdkCustomer;

    private SdkQrCodeData sdkQrCodeData;

    private PayData payData;

    private BigDecimal totalAmount;

    /**
     * Sets only the type; all other data is left null for the caller to fill.
     */
    public PresentationEvent(int type) {
        this.type = type;
    }

    /**
     * Leaves every field at its default: type 0 and all objects null.
     */
    public PresentationEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public PayData getPayData() {
        return payData;
    }

    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public SdkQrCodeData getSdkQrCodeData() {
        return sdkQrCodeData;
    }

    public void setSdkQrCodeData(SdkQrCodeData sdkQrCodeData) {
        this.sdkQrCodeData = sdkQrCodeData;
    }

    /**
     * Payment figures for one event: two named payment parts, a charge amount, point-exchange text
     * and flag, quantity, and the save, take and chang money amounts. All amounts are BigDecimal
     * and null until set.
     */
    public static class PayData {
        private BigDecimal payAmount;
        private String firstPayName;
        private BigDecimal firstPayAmount;
        private String secondPayName;
        private BigDecimal secondPayAmount;
        private String pointExStr;
        private BigDecimal chargePayAmount;
        /**
         * Unlike the other fields, this primitive is never null and reads false until set.
         */
        private boolean pointExChecked;
        private BigDecimal quantity;
        private BigDecimal saveMoney;
        private BigDecimal takeMoney;
        private BigDecimal changMoney;

        /**
         * Getters return the stored reference and setters replace it; no rounding or scale is
         * applied to the BigDecimal values.
         */
        public BigDecimal getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(BigDecimal payAmount) {
            this.payAmount = payAmount;
        }

        public String getFirstPayName() {
            return firstPayName;
        }

        public void setFirstPayName(String firstPayName) {
            this.firstPayName = firstPayName;
        }

        public BigDecimal getFirstPayAmount() {
            return firstPayAmount;
        }

        public void setFirstPayAmount(BigDecimal firstPayAmount) {
            this.firstPayAmount = firstPayAmount;
        }

        public String getSecondPayName() {
            return secondPayName;
        }

        public void setSecondPayName(String secondPayName) {
            this.secondPayName = secondPayName;
        }

        public BigDecimal getSecondPayAmount() {
            return secondPayAmount;
        }

        public void setSecondPayAmount(BigDecimal secondPayAmount) {
            this.secondPayAmount = secondPayAmount;
        }

        public BigDecimal getChargePayAmount() {
            return chargePayAmount;
        }

        public void setChargePayAmount(BigDecimal chargePayAmount) {
            this.chargePayAmount = chargePayAmount;
        }

        public String getPointExStr() {
            return pointExStr;
        }

        public void setPointExStr(String pointExStr) {
            this.pointExStr = pointExStr;
        }

        public boolean isPointExChecked() {
            return pointExChecked;
        }

        public void setPointExChecked(boolean pointExChecked) {
            this.pointExChecked = pointExChecked;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public BigDecimal getSaveMoney() {
            return saveMoney;
        }

        public void setSaveMoney(BigDecimal saveMoney) {
            this.saveMoney = saveMoney;
        }

        public BigDecimal getTakeMoney() {
            return takeMoney;
        }

        public void setTakeMoney(BigDecimal takeMoney) {
            this.takeMoney = takeMoney;
        }

        public BigDecimal getChangMoney() {
            return changMoney;
        }

        public void setChangMoney(BigDecimal changMoney) {
            this.changMoney = changMoney;
        }
    }
}
