/*
 * Read-only holder for a single name string.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProducer implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
