package cn.valririo.www.mo;

import java.io.Serializable;

/** One tag read by the RFID reader: its EPC (electronic product code) as hex text. */
public class EPCInfo implements Serializable {
    public String EPC;
}
