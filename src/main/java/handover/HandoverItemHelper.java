package handover;

import java.math.BigDecimal;
import java.util.List;

import app.shift.HandoverRules;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.HandoverData;
import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

/**
 * The rows of a day-end summary section: its sub items (stored as json), which are shown or
 * hidden by the store's handover sections ({@link HandoverRules}), and their totals.
 */
public final class HandoverItemHelper {

    private HandoverItemHelper() {
    }

    /** Finds the store's section for a summary block and its row for a sub item. */
    public static class Controller {
        private final List<? extends HandoverData> sections;

        Controller(List<? extends HandoverData> sections) {
            this.sections = sections;
        }

        public HandoverData findHandoverData(StaticsData block) {
            for (HandoverData section : sections) {
                if (section.name != null && section.name.equals(block.getName())) {
                    return section;
                }
            }
            return null;
        }

        public HandoverData.SubItem findSubItem(HandoverData section, SubTypeStaticsData sub) {
            if (section == null || section.items == null) {
                return null;
            }
            for (HandoverData.SubItem item : section.items) {
                if (item.name != null && item.name.equals(sub.getName())) {
                    return item;
                }
            }
            return null;
        }
    }

    public static Controller getController() {
        return new Controller(HandoverRules.storeSections);
    }

    /** The sub items of a block (its json); none when absent. */
    public static List<SubTypeStaticsData> filterSubItems(String json) {
        return JsonUtil.parseList(json, SubTypeStaticsData.class);
    }

    public static boolean isVisible(boolean visible) {
        return visible;
    }

    /** No count and no amount. */
    public static boolean isEmptyItem(SubTypeStaticsData sub) {
        return HandoverRules.isZeroValue(sub.getAmount(), sub.getNumbers());
    }

    /** Empty rows are hidden when the store's section (or its row) says so. */
    public static boolean hideEmptyItem(HandoverData section, HandoverData.SubItem item) {
        return section != null && HandoverRules.HandoverRuleUtil.isHideZero(section, item);
    }

    /** A total row follows a block of more than one sub item. */
    public static boolean shouldAddSumRow(StaticsData block, HandoverData section) {
        return block != null && filterSubItems(block.getSubTypeStatisticData()).size() > 1;
    }

    /** The rows' amounts added up; null when no row has one. */
    public static BigDecimal sumAmount(StaticsData block, List<SubTypeStaticsData> rows) {
        BigDecimal sum = null;
        for (SubTypeStaticsData row : rows) {
            if (!row.isSumRow() && row.getAmount() != null) {
                sum = sum == null ? row.getAmount() : sum.add(row.getAmount());
            }
        }
        return sum;
    }

    /** The rows' counts added up; null when no row has one. */
    public static Integer sumNumbers(StaticsData block, List<SubTypeStaticsData> rows) {
        Integer sum = null;
        for (SubTypeStaticsData row : rows) {
            if (!row.isSumRow() && row.getNumbers() != null) {
                sum = sum == null ? row.getNumbers() : sum + row.getNumbers();
            }
        }
        return sum;
    }
}
