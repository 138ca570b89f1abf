/*
 * Exposes a supplier's name and uid read-only; nothing in the class assigns either field, so they
 * stay null and 0 unless filled by deserialization or reflection.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSupplier implements Serializable {
    private String name;
    private long uid;

    public String getName() {
        return name;
    }

    public long getUid() {
        return uid;
    }
}
