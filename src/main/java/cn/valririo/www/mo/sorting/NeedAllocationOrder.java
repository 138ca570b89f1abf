/*
 * Wraps the list of items to allocate as a serializable value; the list is stored and returned as
 * the same reference and is null until set.
 */
package cn.valririo.www.mo.sorting;

import java.io.Serializable;
import java.util.List;

public class NeedAllocationOrder implements Serializable {
    private List<NeedAllocationOrderItem> items;

    public List<NeedAllocationOrderItem> getItems() {
        return items;
    }

    public void setItems(List<NeedAllocationOrderItem> items) {
        this.items = items;
    }
}
