/*
 * Pairs a text with an int value, both set together through the two-argument constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkLog implements Serializable {
    private String text;
    private int value;

    public SdkLog() {
    }

    public SdkLog(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
