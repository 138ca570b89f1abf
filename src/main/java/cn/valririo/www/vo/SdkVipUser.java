/*
 * Serializable, read-only VIP record holding a VIP type number and start and end date-time texts;
 * on a default instance the getters return 0 or null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkVipUser implements Serializable {
    private String endDatetime;
    private int vipTypeNumber;
    private String startDatetime;

    public String getEndDatetime() {
        return endDatetime;
    }

    public int getVipTypeNumber() {
        return vipTypeNumber;
    }

    public String getStartDatetime() {
        return startDatetime;
    }
}
