package cn.valririo.www.util;

import java.util.Locale;

/**
 * RFID tag codes (EPC, hex text) and the product barcodes written into them.
 *
 * <p>A tag written by the label printer holds the barcode as ASCII bytes, padded with zero bytes:
 * "363930313233000000000000" holds "690123". A tag that does not decode that way carries no
 * barcode text, and its EPC itself (without leading zeros) is used as the code.
 */
public final class EpcUtils {

    private EpcUtils() {
    }

    /** The barcode in the tag code; null for null or empty text. */
    public static String toBarcode(String epc) {
        if (epc == null || epc.trim().isEmpty()) {
            return null;
        }
        String hex = epc.trim();
        if (hex.length() % 2 == 0 && hex.matches("[0-9a-fA-F]+")) {
            StringBuilder sb = new StringBuilder();
            boolean ascii = true;
            boolean padding = false;
            for (int i = 0; i < hex.length(); i += 2) {
                int b = Integer.parseInt(hex.substring(i, i + 2), 16);
                if (b == 0) {
                    padding = true;
                    continue;
                }
                if (padding || b < 0x21 || b > 0x7E) {
                    ascii = false;
                    break;
                }
                sb.append((char) b);
            }
            if (ascii && sb.length() > 0) {
                return sb.toString();
            }
        }
        String trimmed = hex.replaceFirst("^0+", "");
        return trimmed.isEmpty() ? "0" : trimmed;
    }

    /** The barcode of the tag in lower case, for comparing with a scanned barcode. */
    public static String normalizeBarcode(String epc) {
        String b = toBarcode(epc);
        return b == null ? null : b.toLowerCase(Locale.ROOT);
    }
}
