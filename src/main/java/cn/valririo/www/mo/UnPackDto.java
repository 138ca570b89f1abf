/*
 * Groups one unpack's uid with its list of ToUnpackItems.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class UnPackDto implements Serializable {
    private long unPackUid;

    private List<ToUnpackItems> toUnpackItems;

    public void setToUnpackItems(List<ToUnpackItems> toUnpackItems) {
        // Keeps the list it is given, not a copy, so later changes to that list show through the
        // getter.
        this.toUnpackItems = toUnpackItems;
    }

    public List<ToUnpackItems> getToUnpackItems() {
        return toUnpackItems;
    }

    public long getUnPackUid() {
        return unPackUid;
    }

    public void setUnPackUid(long unPackUid) {
        this.unPackUid = unPackUid;
    }
}
