/*
 * Names a delivery type by id; within this class only the two-argument constructor assigns fields,
 * and equality and hashing read the id alone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketDeliveryType implements Serializable {
    private String name;
    private long id;

    public SdkTicketDeliveryType() {
    }

    public SdkTicketDeliveryType(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Two SdkTicketDeliveryType objects are equal when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SdkTicketDeliveryType)) {
            return false;
        }
        // The name is ignored, so (1, "A") equals (1, "B"), and default-constructed instances all
        // share id 0 and equal one another.
        return id == ((SdkTicketDeliveryType) o).id;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits, so id 5 hashes to 5; it agrees with equals
        // because both read only id.
        return Long.hashCode(id);
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }
}
