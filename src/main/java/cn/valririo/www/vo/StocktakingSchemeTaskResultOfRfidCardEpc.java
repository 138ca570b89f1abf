/*
 * Serializable, write-only result row linking a scheme task uid and a product uid to one RFID card
 * EPC text. It has setters and no getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class StocktakingSchemeTaskResultOfRfidCardEpc implements Serializable {
    private long schemetaskUid;
    private long productUid;
    private String rfidCardEpc;

    public void setSchemetaskUid(long schemetaskUid) {
        this.schemetaskUid = schemetaskUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setRfidCardEpc(String rfidCardEpc) {
        this.rfidCardEpc = rfidCardEpc;
    }
}
