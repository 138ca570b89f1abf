/*
 * Serializable bean that carries the store group's user id and name. The long id starts at 0 and
 * the name at null until the setters fill them, and neither value is checked.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The store group (belonger) the signed-in store belongs to.
 */
public class BelongerResponseModel implements Serializable {
    private long belongerUserId;
    private String belongerName;

    public long getBelongerUserId() {
        return belongerUserId;
    }

    public void setBelongerUserId(long belongerUserId) {
        this.belongerUserId = belongerUserId;
    }

    public String getBelongerName() {
        return belongerName;
    }

    public void setBelongerName(String belongerName) {
        this.belongerName = belongerName;
    }
}
