package cn.valririo.www.vo;

import java.io.Serializable;

public class StocktakingShelvesSetting implements Serializable {
    private String tasks;
    private String ifValue;
    private String setting;
    private int status;
    private String name;
    private String number;
    private long uid;
    private long userId;

    public String getTasks() {
        return tasks;
    }

    public String getIf() {
        return ifValue;
    }

    public String getSetting() {
        return setting;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
