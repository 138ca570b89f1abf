/*
 * Serializable request naming a single order by its long uid, read-only.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderRefundRequest implements Serializable {
    private long uid;

    public long getUid() {
        return uid;
    }
}
