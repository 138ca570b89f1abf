package cn.valririo.www.mo;

import java.io.Serializable;

public class EPCInfo implements Serializable {


    // TODO const EPC  <- src/main/java/device/reader/RfidReader.java:48 epcInfo.EPC = s;
}
