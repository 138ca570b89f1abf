package cn.valririo.www.mo;

import java.io.Serializable;

public class MutiCodeToCustomer implements Serializable {
    private String number;
    private boolean travel;
    private long uid;

    public String getNumber() {
        return number;
    }

    public boolean isTravel() {
        return travel;
    }

    public long getUid() {
        return uid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTravel(boolean travel) {
        this.travel = travel;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
