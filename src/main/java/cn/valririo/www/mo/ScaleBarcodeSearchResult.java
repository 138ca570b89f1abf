/*
 * Holds the outcome of looking up a scale barcode: the barcode read, a code, a database cursor,
 * and amount, price, quantity and type values. It has no logic of its own. A caller fills it
 * through the setters and reads it back through the getters, which return the stored references
 * unchanged. Every field is null until set.
 */
package cn.valririo.www.mo;

import android.database.Cursor;
import java.io.Serializable;
import java.math.BigDecimal;

public class ScaleBarcodeSearchResult implements Serializable {
    private String barcode;
    private String code;
    /**
     * Nothing in this class moves or closes the cursor; it is stored and returned as given, so its
     * position and lifetime stay with the code that set it.
     */
    private Cursor cursor;
    private BigDecimal scaleBarcodeAmount;
    private BigDecimal scaleBarcodePrice;
    private BigDecimal scaleBarcodeQty;
    private String scaleBarcodeType;

    public String getBarcode() {
        return barcode;
    }

    public String getCode() {
        return code;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public BigDecimal getScaleBarcodeAmount() {
        return scaleBarcodeAmount;
    }

    public BigDecimal getScaleBarcodePrice() {
        return scaleBarcodePrice;
    }

    public BigDecimal getScaleBarcodeQty() {
        return scaleBarcodeQty;
    }

    public String getScaleBarcodeType() {
        return scaleBarcodeType;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setScaleBarcodeAmount(BigDecimal scaleBarcodeAmount) {
        this.scaleBarcodeAmount = scaleBarcodeAmount;
    }

    public void setScaleBarcodePrice(BigDecimal scaleBarcodePrice) {
        this.scaleBarcodePrice = scaleBarcodePrice;
    }

    public void setScaleBarcodeQty(BigDecimal scaleBarcodeQty) {
        this.scaleBarcodeQty = scaleBarcodeQty;
    }

    public void setScaleBarcodeType(String scaleBarcodeType) {
        this.scaleBarcodeType = scaleBarcodeType;
    }
}
