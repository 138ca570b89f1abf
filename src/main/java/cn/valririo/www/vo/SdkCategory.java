/*
 * A product category with a name, a uid, an enabled flag, a parent uid and a sort position.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCategory implements Serializable {
    private String name;
    private long uid;
    private int enable;
    /**
     * A primitive long, so a category whose parent was never set holds 0.
     */
    private long parentUid;
    /** Where the category sorts among the others (ascending). */
    private int categoryOrder;

    public SdkCategory() {
    }

    public SdkCategory(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    /**
     * enable can be set, but the class declares no getter for it.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    public long getParentUid() {
        return parentUid;
    }

    public void setParentUid(long parentUid) {
        this.parentUid = parentUid;
    }

    public int getCategoryOrder() {
        return categoryOrder;
    }
}
