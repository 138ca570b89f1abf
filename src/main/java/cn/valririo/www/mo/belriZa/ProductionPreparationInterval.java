/*
 * Groups planned preparation items for one time span, keyed by a String per workstation; the start
 * and end times are plain strings that are neither parsed nor checked for order.
 */
package cn.valririo.www.mo.belriZa;

import java.util.Map;

import java.io.Serializable;
import java.util.List;

public class ProductionPreparationInterval implements Serializable {
    private String endTime;
    private String startTime;
    /**
     * Each key maps to that key's item list; the map is kept by reference and is null until set.
     */
    private Map<String, List<ProductionPreparationItem>> workstationItems;

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public Map<String, List<ProductionPreparationItem>> getWorkstationItems() {
        return workstationItems;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setWorkstationItems(Map<String, List<ProductionPreparationItem>> workstationItems) {
        this.workstationItems = workstationItems;
    }
}
