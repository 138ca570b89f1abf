/*
 * A Serializable holder of a promotion coupon's name, company and address; the class has getters
 * only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AlliancePromotionCoupon implements Serializable {
    private String name;
    private String company;
    private String address;

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }
}
