/*
 * Passes label print data straight to LabelTemplateUtils and returns its result unchanged, keeping
 * no state of its own.
 */
package cn.valririo.www.util;

/**
 * Fitting label text (see {@link LabelTemplateUtils}).
 */
public final class LabelTextUtil {

    private LabelTextUtil() {
    }

    public static String shrinkTextToFit(String printData) {
        return LabelTemplateUtils.shrinkTextToFit(printData);
    }

    /**
     * limitBarcodeLen is forwarded as given, so its meaning is set by LabelTemplateUtils.
     */
    public static String fitBarcodeElements(String printData, boolean limitBarcodeLen) {
        return LabelTemplateUtils.fitBarcodeElements(printData, limitBarcodeLen);
    }
}
