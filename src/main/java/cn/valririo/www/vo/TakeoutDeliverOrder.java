/*
 * Read-only pair naming a logistics platform and its key; the class has only getters, so nothing
 * here sets the fields.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TakeoutDeliverOrder implements Serializable {
    private String logisticsPlatform;
    private String logisticsPlatformKey;

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public String getLogisticsPlatformKey() {
        return logisticsPlatformKey;
    }
}
