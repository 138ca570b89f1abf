/*
 * Serializable rule identified only by a uid that can be read but not set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationRule implements Serializable {
    private long uid;

    public long getUid() {
        return uid;
    }
}
