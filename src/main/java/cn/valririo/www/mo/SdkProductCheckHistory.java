/*
 * Records a product check entry by category uid, time and state, each with a getter and setter;
 * the state is an int code whose values are not defined here.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkProductCheckHistory implements Serializable {
    private long categoryUid;
    private String datetime;
    private int state;

    public long getCategoryUid() {
        return categoryUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public int getState() {
        return state;
    }


    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setState(int state) {
        this.state = state;
    }
}
