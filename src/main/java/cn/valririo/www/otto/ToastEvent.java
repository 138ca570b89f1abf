/*
 * Asks for a short message to be shown on screen.
 */
package cn.valririo.www.otto;

/**
 * A message to show: errorMsg, or type 1 with data1/data2 filling a resource text.
 */
public class ToastEvent {
    /**
     * Left at 0 by the String constructor, which is the plain-message case.
     */
    private int type;
    private String errorMsg;
    /**
     * data1 and data2 fill the resource text and are null until set.
     */
    private String data1;
    private String data2;

    public ToastEvent() {
    }

    /**
     * Leaves errorMsg null; data1 and data2 must be set afterwards for them to be filled in.
     */
    public ToastEvent(int type) {
        this.type = type;
    }

    /** A plain message to show. */
    public ToastEvent(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }
}
