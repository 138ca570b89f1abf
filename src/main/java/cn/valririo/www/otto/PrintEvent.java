/*
 * Reports a print job's state to listeners as a mutable holder. Its one constructor takes no
 * arguments, so every field is filled through setters and stays at its default (0, null or false)
 * until the sender sets it. Receivers therefore cannot tell an unset numeric field from a real 0.
 */
package cn.valririo.www.otto;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import java.util.List;

/**
 * State of a print job on a printer: status of the job (uid, class, copies qty), the error text of a failed job, and for RFID labels the EPCs written (extra the first, extraList all).
 */
public class PrintEvent {
    private int type;
    private int status;
    /**
     * Together with clazz and qty, this describes the job the status refers to.
     */
    private long uid;
    private Class<?> clazz;
    private int qty;
    private int index;
    private String printErrorMsg;
    /**
     * The job object itself, when the sender attaches it; null otherwise.
     */
    private BasePrintJob printJob;
    /**
     * Only the first EPC, so a receiver that needs a single value does not have to read extraList.
     */
    private String extra;
    /**
     * Kept by reference as given; null when no list was set.
     */
    private List<String> extraList;

    public PrintEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPrintErrorMsg() {
        return printErrorMsg;
    }

    public void setPrintErrorMsg(String printErrorMsg) {
        this.printErrorMsg = printErrorMsg;
    }

    public BasePrintJob getPrintJob() {
        return printJob;
    }

    public void setPrintJob(BasePrintJob printJob) {
        this.printJob = printJob;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public List<String> getExtraList() {
        return extraList;
    }

    public void setExtraList(List<String> extraList) {
        this.extraList = extraList;
    }
}
