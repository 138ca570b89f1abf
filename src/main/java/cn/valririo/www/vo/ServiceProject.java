/*
 * Serializable, read-only service project with a title, a remark, a next-consumption time text and
 * its list of ServiceProjectItem entries. The list starts null and is returned as held.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class ServiceProject implements Serializable {
    private String nextconsumptiontime;
    private String remark;
    private String title;
    private List<ServiceProjectItem> items;

    public String getNextconsumptiontime() {
        return nextconsumptiontime;
    }

    public String getRemark() {
        return remark;
    }

    public String getTitle() {
        return title;
    }

    public List<ServiceProjectItem> getItems() {
        return items;
    }
}
