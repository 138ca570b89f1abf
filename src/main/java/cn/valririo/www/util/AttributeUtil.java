package cn.valririo.www.util;

import cn.valririo.www.vo.SdkProductAttribute;

/** Attribute texts for receipts and kitchen tickets. */
public final class AttributeUtil {

    private AttributeUtil() {
    }

    /**
     * The name printed for an attribute: its own name without the group, trimmed. Null when the
     * attribute has no name to print, so that callers leave it off the ticket.
     */
    public static String getPrintName(SdkProductAttribute attribute) {
        if (attribute == null) {
            return null;
        }
        String name = attribute.getAttributeName(false);
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        return name.trim();
    }
}
