/*
 * Lists the cargo types used for delivery. Each is a nested bean that pairs a type name with an
 * int type code, and there are getters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class DeliverGoodsType implements Serializable {
    private List<DeliverGoodsType.CargoTypesBean> cargoTypes;

    /**
     * Returns the field itself, so it may be null when no list was set.
     */
    public List<DeliverGoodsType.CargoTypesBean> getCargoTypes() {
        return cargoTypes;
    }

    public static class CargoTypesBean implements Serializable {
        private String typeName;
        private int type;

        public String getTypeName() {
            return typeName;
        }

        public int getType() {
            return type;
        }
    }
}
