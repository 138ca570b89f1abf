/*
 * Maps order source text to numeric source codes and decides whether a label printer accepts an
 * order type. A sub-order's own source, when non-empty, overrides the parent ticket's web source.
 * Both go through the same case-insensitive keyword match. Order type filtering applies only in
 * label print mode 6, using JSON rules stored on the printer.
 */
package app.printer;

import android.text.TextUtils;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.LocalClientPrinter;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.AppSettings;

public final class OrderSourceResolver {
    private static final int[] SOURCE_CODES = {1, 2, 3, 4, 5, 6, 7};

    public static int resolveSourceType(Ticket ticket, ProductOrderAndItems subTicket) {
        if (subTicket != null) {
            String subOrderSource = subTicket.getSubOrderSource();
            if (!TextUtils.isEmpty(subOrderSource)) {
                return mapOrderSource(subOrderSource);
            }
        }
        return mapTicketSource(ticket);
    }

    /**
     * Outside mode 6, and when ListUtils reports the parsed rules empty, every order type passes.
     * Otherwise the first non-null rule for the type decides by enable == 1, and a type with no
     * rule is refused.
     */
    public static boolean isOrderTypeEnabled(SdkUserLabelPrinter printer, int orderType) {
        if (AppSettings.labelPrintMode != 6) {
            return true;
        }
        List<LocalClientPrinter.ClientOrderTypeRule> rules = parseOrderTypeRules(printer);
        if (ListUtils.isEmpty(rules)) {
            return true;
        }
        for (LocalClientPrinter.ClientOrderTypeRule rule : rules) {
            if (rule == null) {
                continue;
            }
            if (rule.getPrintOrderType() != orderType) {
                continue;
            }
            return rule.getEnable() == 1;
        }
        return false;
    }

    /**
     * A missing printer, empty rule text or any parse exception yields null instead of throwing.
     */
    private static List<LocalClientPrinter.ClientOrderTypeRule> parseOrderTypeRules(SdkUserLabelPrinter printer) {
        if (printer == null || TextUtils.isEmpty(printer.getPrintOrderTypeRule())) {
            return null;
        }
        Type listType = new TypeToken<ArrayList<LocalClientPrinter.ClientOrderTypeRule>>() {}.getType();
        try {
            return JsonUtil.getGson().fromJson(printer.getPrintOrderTypeRule(), listType);
        } catch (Exception e) {
            return null;
        }
    }

    public static int mapOrderSource(String orderSource) {
        if (TextUtils.isEmpty(orderSource)) {
            return 1;
        }
        // Locale.ROOT keeps upper-casing independent of the device language. Checks run in order
        // and the first hit wins, so DOUYIN_HOUR must come before DOUYIN: "douyin_hour" gives 6
        // and "douyin" gives 4. Unmatched or empty text gives 1.
        String upperSource = orderSource.toUpperCase(Locale.ROOT);
        if (upperSource.contains("MEITUAN")) {
            return 2;
        }
        if (upperSource.contains("ELEME") || upperSource.contains("ELEBE")) {
            return 3;
        }
        if (upperSource.contains("JDDJ")) {
            return 7;
        }
        if (upperSource.contains("DOUYIN_HOUR")) {
            return 6;
        }
        if (upperSource.contains("DOUYIN")) {
            return 4;
        }
        if (upperSource.contains("ZIYING") || upperSource.contains("ZIYIN") || upperSource.startsWith("ZIYING")) {
            return 5;
        }
        return 1;
    }

    public static int mapTicketSource(Ticket ticket) {
        if (ticket == null) {
            return 1;
        }
        return mapOrderSource(ticket.getWebOriginalOrderSource());
    }
}
