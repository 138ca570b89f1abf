/*
 * Holds the result of a third-party payment: a serial, a pay uid, a status code, two reserve
 * Strings and the provider's extra print info as a nested object. Every value is stored and
 * returned as given.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkThirdPartyPayment implements Serializable {
    /**
     * reserve2 has a getter but no setter in this class, so it reads null unless filled another
     * way.
     */
    private String sn;

    /**
     * Null until set; check it before reading its lines.
     */
    private ExtPrintInfo extPrintInfo;
    private long payUid;
    private String reserve1;
    private String reserve2;
    /**
     * Status as an int code, 0 until set; its values are not defined here.
     */
    private int status;

    public ExtPrintInfo getExtPrintInfo() {
        return extPrintInfo;
    }

    public long getPayUid() {
        return payUid;
    }

    public String getReserve1() {
        return reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Extra lines the payment provider wants printed on the receipt, and a QR code. */
    public static class ExtPrintInfo implements Serializable {
        private String printInfoA;
        private String printInfoB;
        /**
         * QR content held as a plain String, without encoding or checks.
         */
        private String qrInfo;

        public String getPrintInfoA() {
            return printInfoA;
        }

        public void setPrintInfoA(String printInfoA) {
            this.printInfoA = printInfoA;
        }

        public String getPrintInfoB() {
            return printInfoB;
        }

        public void setPrintInfoB(String printInfoB) {
            this.printInfoB = printInfoB;
        }

        public String getQrInfo() {
            return qrInfo;
        }

        public void setQrInfo(String qrInfo) {
            this.qrInfo = qrInfo;
        }
    }

    public void setExtPrintInfo(ExtPrintInfo extPrintInfo) {
        this.extPrintInfo = extPrintInfo;
    }

    public void setPayUid(long payUid) {
        this.payUid = payUid;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public int getStatus() {
        return status;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
