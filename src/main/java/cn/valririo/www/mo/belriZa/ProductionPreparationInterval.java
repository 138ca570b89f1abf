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
}
