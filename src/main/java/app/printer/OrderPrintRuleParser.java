/*
 * Turns a JSON list of per-order-type print rules into the visible rules for one order type,
 * normalising each rule's print type and quantity. A fallback rule is built from the caller's
 * print type with quantity 1. It fills in when the JSON is blank, null or an empty list, and in
 * some cases for order type 8. Matching rules are changed in place and returned.
 */
package app.printer;

import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.OrderPrintTypeRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OrderPrintRuleParser {
    private static boolean hasVisibleRule(List<OrderPrintTypeRule> rules, int orderType) {
        for (OrderPrintTypeRule rule : rules) {
            if (rule != null && rule.getOrderType() == orderType && !Boolean.FALSE.equals(rule.getVisible())) {
                return true;
            }
        }
        return false;
    }

    private static OrderPrintTypeRule createDefaultRule(int printType, int printQuantity) {
        OrderPrintTypeRule rule = new OrderPrintTypeRule();
        if (!isValidPrintType(printType)) {
            printType = 1;
        }
        rule.setPrintType(printType);
        rule.setPrintQuantity(printQuantity);
        return rule;
    }

    public static List<OrderPrintTypeRule> parseRules(String json, int orderType, int fallbackPrintType) {
        OrderPrintTypeRule fallbackRule = createDefaultRule(fallbackPrintType, 1);
        fallbackRule.setOrderType(orderType);
        if (json == null || json.trim().isEmpty() || "null".equals(json.trim())) {
            return Collections.singletonList(fallbackRule);
        }
        List parsed = JsonUtil.parseList(json, OrderPrintTypeRule.class);
        if (parsed == null) {
            // Unparseable JSON yields the fallback only for order type 8. Every other type gets an
            // immutable empty list.
            return orderType == 8 ? Collections.singletonList(fallbackRule) : Collections.emptyList();
        }
        if (parsed.isEmpty()) {
            return Collections.singletonList(fallbackRule);
        }
        // Order type 11 borrows the type-8 rules when none of its own are visible. An 11 request
        // with no type-8 rules then returns empty, because the fallback below is added only when
        // the requested type is 8.
        int effectiveOrderType = orderType == 11 && !hasVisibleRule(parsed, 11) ? 8 : orderType;
        ArrayList<OrderPrintTypeRule> result = new ArrayList<>();
        boolean hasMatchedOrderType = false;
        for (OrderPrintTypeRule rule : (List<OrderPrintTypeRule>) parsed) {
            if (rule != null && rule.getOrderType() == effectiveOrderType) {
                hasMatchedOrderType = true;
                if (!Boolean.FALSE.equals(rule.getVisible())) {
                    if (!isValidPrintType(rule.getPrintType())) {
                        rule.setPrintType(fallbackRule.getPrintType());
                    }
                    Integer printQuantity = rule.getPrintQuantity();
                    // Quantities outside 1 to 3 are reset to 1, not clamped, so 5 becomes 1, and
                    // so does null.
                    rule.setPrintQuantity(printQuantity != null && printQuantity.intValue() >= 1 && printQuantity.intValue() <= 3 ? printQuantity.intValue() : 1);
                    result.add(rule);
                }
            }
        }
        // hasMatchedOrderType is set even for hidden rules, so if every type-8 rule is hidden the
        // result stays empty.
        if (!hasMatchedOrderType && orderType == 8) {
            result.add(fallbackRule);
        }
        return result;
    }

    private static boolean isValidPrintType(int printType) {
        return printType >= 0 && printType <= 3;
    }
}
