package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.util.List;

public class ProductionPreparationInterval implements Serializable {
    private String endTime;
    private String startTime;
    private List<Object> workstationItems;

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public List<Object> getWorkstationItems() {
        return workstationItems;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setWorkstationItems(List<Object> workstationItems) {
        this.workstationItems = workstationItems;
    }
}
