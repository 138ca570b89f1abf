/*
 * Read-only delivery detail holding an array of distribution infos and an int status. The getter
 * returns the array itself, so callers can change its elements.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TakeoutDeliverOrderDetail implements Serializable {
    private LogisticsOrderDistributionInfo[] distributionInfos;
    private int status;

    public LogisticsOrderDistributionInfo[] getDistributionInfos() {
        return distributionInfos;
    }

    public int getStatus() {
        return status;
    }
}
