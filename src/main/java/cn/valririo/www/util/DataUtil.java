package cn.valririo.www.util;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers of stored take-out item rows.
 */
public final class DataUtil {

    private DataUtil() {
    }

    /** Stored decimal text as a decimal; null for NULL, blank or non-numeric text. */
    public static BigDecimal parseDecimal(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Removes null entries from the attribute list, in place; a null list is left alone. */
    public static void normalizeAttributes(List<?> attributes) {
        if (attributes == null) {
            return;
        }
        Iterator<?> it = attributes.iterator();
        while (it.hasNext()) {
            if (it.next() == null) {
                it.remove();
            }
        }
    }
}
