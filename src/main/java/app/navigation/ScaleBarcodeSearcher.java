package app.navigation;

import java.math.BigDecimal;

import app.common.AppSettings;
import app.db.ProductTable;

import cn.valririo.www.mo.ScaleBarcodeSearchResult;

/**
 * Reads scale barcodes by the layout in AppSettings.scaleBarcodeFormat, one letter per digit:
 * digits stand for themselves (the scale's flag), W the product code, E the amount in cents,
 * N the weight in grams, C a check digit. An empty layout reads no barcode as a scale barcode.
 */
public final class ScaleBarcodeSearcher {

    private ScaleBarcodeSearcher() {
    }

    /** Whether barcode has the layout's length, its flag digits and digits everywhere else. */
    static boolean matches(String barcode) {
        String format = AppSettings.scaleBarcodeFormat;
        if (format == null || format.isEmpty() || barcode == null || barcode.length() != format.length()) {
            return false;
        }
        for (int i = 0; i < format.length(); i++) {
            char f = format.charAt(i);
            char c = barcode.charAt(i);
            if (!Character.isDigit(c) || (Character.isDigit(f) && f != c)) {
                return false;
            }
        }
        return true;
    }

    /** The layout's digits of one letter, in order. */
    static String field(String barcode, char letter) {
        String format = AppSettings.scaleBarcodeFormat;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            if (format.charAt(i) == letter) {
                sb.append(barcode.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * The product code of a scale barcode, else the data unchanged; so it is the keyword to search
     * products by.
     */
    public static String parse(String data) {
        return matches(data) ? field(data, 'W') : data;
    }

    /**
     * A scale barcode's code, amount and weight, with a cursor over the products whose barcode is
     * its code (the caller closes it); null when barcode is not a scale barcode.
     */
    public static ScaleBarcodeSearchResult search(String barcode, Object context) {
        if (!matches(barcode)) {
            return null;
        }
        ScaleBarcodeSearchResult result = new ScaleBarcodeSearchResult();
        String code = field(barcode, 'W');
        String amount = field(barcode, 'E');
        String weight = field(barcode, 'N');
        result.setBarcode(barcode);
        result.setCode(code);
        result.setScaleBarcodeType(AppSettings.scaleBarcodeFormat);
        if (!amount.isEmpty()) {
            result.setScaleBarcodeAmount(new BigDecimal(amount).movePointLeft(2));
        }
        if (!weight.isEmpty()) {
            result.setScaleBarcodeQty(new BigDecimal(weight).movePointLeft(3));
        }
        result.setCursor(ProductTable.getInstance().searchCursor(code, 4));
        return result;
    }
}
