package cn.valririo.www.mo;

import java.io.Serializable;

/** A named print setting of the till; isDefault 1 marks the one used when none is chosen. */
public class SdkPrintSetting implements Serializable {
    private long uid;
    private String name;
    private int isDefault;
}
