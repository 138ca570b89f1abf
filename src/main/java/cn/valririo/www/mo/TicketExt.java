/*
 * Holds extra per-receipt values: two invoice numbers, an upload-success flag, a vehicle code and
 * a pending order number, with plain accessors and no logic.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class TicketExt implements Serializable {
    /**
     * Kept as an int, not a boolean. It is 0 until set, and the setter takes any int.
     */
    private int isTwInvoiceUploadSuccess;
    private String miRleInvoiceNo;
    /**
     * A primitive int, so it reads 0 rather than null when never set.
     */
    private int pendingOrderNo;
    private String twInvoiceNo;
    private String twVehicleCode;

    public int getIsTwInvoiceUploadSuccess() {
        return isTwInvoiceUploadSuccess;
    }

    public String getMiRleInvoiceNo() {
        return miRleInvoiceNo;
    }

    public int getPendingOrderNo() {
        return pendingOrderNo;
    }

    public String getTwInvoiceNo() {
        return twInvoiceNo;
    }

    public String getTwVehicleCode() {
        return twVehicleCode;
    }

    public void setPendingOrderNo(int pendingOrderNo) {
        this.pendingOrderNo = pendingOrderNo;
    }

    public void setIsTwInvoiceUploadSuccess(int isTwInvoiceUploadSuccess) {
        this.isTwInvoiceUploadSuccess = isTwInvoiceUploadSuccess;
    }

    public void setMiRleInvoiceNo(String miRleInvoiceNo) {
        this.miRleInvoiceNo = miRleInvoiceNo;
    }

    public void setTwInvoiceNo(String twInvoiceNo) {
        this.twInvoiceNo = twInvoiceNo;
    }

    public void setTwVehicleCode(String twVehicleCode) {
        this.twVehicleCode = twVehicleCode;
    }
}
