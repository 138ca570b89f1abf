/*
 * A serializable record of an allocation task with a boxed id, a boxed status, remarks and a
 * creation time kept as a plain string. Only setters are declared, so the class is filled field by
 * field.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ProductorderAllocationTask implements Serializable {
    private Long uid;
    private Short status;
    private String remarks;
    private String createdDatetime;

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
