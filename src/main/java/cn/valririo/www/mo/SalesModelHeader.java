package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A column of a document template (sales, purchase, ...): its code and whether it is shown.
 */
public class SalesModelHeader implements Serializable {
    private int code;
    private boolean select;

    public SalesModelHeader() {
    }

    public SalesModelHeader(int code, boolean select) {
        this.code = code;
        this.select = select;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
