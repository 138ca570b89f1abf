package app.promotion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.SdkProductAttribute;

/**
 * List helpers for product attributes (tags, options): null-safe copies, conversion of web-order
 * item attributes to product attributes, and ordering by attribute group.
 */
public final class ListUtil {
    private ListUtil() {
    }

    /** A new list with the elements; empty for null. */
    public static <T> List<T> toList(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    public static <T> List<T> copyList(List<T> list) {
        return toList(list);
    }

    public static <T> List<T> convertAttributes(List<T> list) {
        return toList(list);
    }

    /** A new list of the tags; empty for null. */
    public static List<SdkProductAttribute> toTags(List<SdkProductAttribute> attributes) {
        return toList(attributes);
    }

    /**
     * Product attributes from a list of product attributes or web-order item attributes (which
     * are converted); other elements are skipped.
     */
    public static List<SdkProductAttribute> toAttributes(List<?> attributes) {
        List<SdkProductAttribute> result = new ArrayList<SdkProductAttribute>();
        if (attributes == null) {
            return result;
        }
        for (Object attribute : attributes) {
            if (attribute instanceof SdkProductAttribute) {
                result.add((SdkProductAttribute) attribute);
            } else if (attribute instanceof ItemAttribute) {
                result.add(toAttribute((ItemAttribute) attribute));
            }
        }
        return result;
    }

    public static List<SdkProductAttribute> toAttributeList(List<?> attributes) {
        return toAttributes(attributes);
    }

    private static SdkProductAttribute toAttribute(ItemAttribute itemAttribute) {
        SdkProductAttribute attribute = new SdkProductAttribute();
        attribute.setUid(itemAttribute.getProductAttributeUid());
        attribute.setAttributeGroup(itemAttribute.getAttributeGroup());
        attribute.setAttributeName(itemAttribute.getAttributeName());
        attribute.setAttributeValue(itemAttribute.getAttributeValue());
        attribute.setOriginalAttributeValue(itemAttribute.getAttributeValue());
        attribute.setSelectedQty(itemAttribute.getSelectedQty());
        attribute.setQuantity(itemAttribute.getQuantity());
        attribute.setAttributeCode(itemAttribute.getAttributeCode());
        return attribute;
    }

    /**
     * A copy with the attributes of one group next to each other, groups in the order they first
     * appear and attributes in their order within a group.
     */
    public static List<SdkProductAttribute> arrange(List<SdkProductAttribute> attributes) {
        Map<String, List<SdkProductAttribute>> groups = new LinkedHashMap<String, List<SdkProductAttribute>>();
        if (attributes != null) {
            for (SdkProductAttribute attribute : attributes) {
                String group = attribute.getAttributeGroup() == null ? "" : attribute.getAttributeGroup();
                List<SdkProductAttribute> list = groups.get(group);
                if (list == null) {
                    list = new ArrayList<SdkProductAttribute>();
                    groups.put(group, list);
                }
                list.add(attribute);
            }
        }
        List<SdkProductAttribute> result = new ArrayList<SdkProductAttribute>();
        for (List<SdkProductAttribute> list : groups.values()) {
            result.addAll(list);
        }
        return result;
    }

    /** Orders the list in place as arrange does. */
    public static void sortAttributes(List<SdkProductAttribute> attributes) {
        if (attributes == null || attributes.size() < 2) {
            return;
        }
        final List<String> order = new ArrayList<String>();
        for (SdkProductAttribute attribute : attributes) {
            String group = attribute.getAttributeGroup() == null ? "" : attribute.getAttributeGroup();
            if (!order.contains(group)) {
                order.add(group);
            }
        }
        // Collections.sort is stable, so attributes keep their order within a group.
        Collections.sort(attributes, new Comparator<SdkProductAttribute>() {
            @Override
            public int compare(SdkProductAttribute a, SdkProductAttribute b) {
                String ga = a.getAttributeGroup() == null ? "" : a.getAttributeGroup();
                String gb = b.getAttributeGroup() == null ? "" : b.getAttributeGroup();
                return order.indexOf(ga) - order.indexOf(gb);
            }
        });
    }

    /**
     * Readies attributes to become a product's tags: an attribute without an original value takes
     * its current value as the original, and the list is grouped as sortAttributes does.
     */
    public static void prepareAttributes(List<SdkProductAttribute> attributes) {
        if (attributes == null) {
            return;
        }
        for (SdkProductAttribute attribute : attributes) {
            if (attribute.getOriginalAttributeValue() == null) {
                attribute.setOriginalAttributeValue(attribute.getAttributeValue());
            }
        }
        sortAttributes(attributes);
    }
}
