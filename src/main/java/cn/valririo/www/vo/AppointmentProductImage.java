package cn.valririo.www.vo;

import java.io.Serializable;

public class AppointmentProductImage implements Serializable {
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
