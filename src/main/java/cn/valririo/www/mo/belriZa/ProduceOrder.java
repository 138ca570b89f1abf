/*
 * Holds a produce order's creation time as text, its item lines and a numeric uid.
 */
package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.util.List;

public class ProduceOrder implements Serializable {
    private String createDatetime;
    private List<ProduceOrderItem> items;
    /**
     * A primitive long, so an order whose uid was never set reads back as 0 rather than null.
     */
    private long uid;

    public String getCreateDatetime() {
        return createDatetime;
    }

    public List<ProduceOrderItem> getItems() {
        return items;
    }

    public long getUid() {
        return uid;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setItems(List<ProduceOrderItem> items) {
        this.items = items;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
