package cn.valririo.www.util;

/**
 * The barcode of an RFID tag code (see {@link EpcUtils}).
 */
public final class EpcConverter {

    private EpcConverter() {
    }

    public static String convert(String epc) {
        return EpcUtils.toBarcode(epc);
    }
}
