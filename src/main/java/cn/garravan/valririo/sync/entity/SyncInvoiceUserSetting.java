/*
 * Carries three invoice and printing settings as boxed Integer values, each stored and returned
 * unchanged by its accessor pair. Because all three are boxed, any of them stays null until set,
 * and unboxing one to int while it is null throws NullPointerException.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncInvoiceUserSetting extends Entity {
    private Integer thirdOrderInvoiceEnable;
    private Integer invoiceEnable;
    private Integer placeOrderPrintType;

    public SyncInvoiceUserSetting() {
    }

    public Integer getInvoiceEnable() {
        return invoiceEnable;
    }

    public void setInvoiceEnable(Integer invoiceEnable) {
        this.invoiceEnable = invoiceEnable;
    }

    public Integer getPlaceOrderPrintType() {
        return placeOrderPrintType;
    }

    public void setPlaceOrderPrintType(Integer placeOrderPrintType) {
        this.placeOrderPrintType = placeOrderPrintType;
    }

    public Integer getThirdOrderInvoiceEnable() {
        return thirdOrderInvoiceEnable;
    }

    public void setThirdOrderInvoiceEnable(Integer thirdOrderInvoiceEnable) {
        this.thirdOrderInvoiceEnable = thirdOrderInvoiceEnable;
    }
}
