package handover;

import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

/** Amounts of a day-end summary print as "**" when the summary is printed with amounts masked. */
public final class AmountMasking {

    private AmountMasking() {
    }

    public static boolean maskItem(SubTypeStaticsData sub, StaticsData block, boolean maskAmounts) {
        return maskAmounts;
    }

    public static boolean maskTotal(StaticsData block, boolean maskAmounts) {
        return maskAmounts;
    }
}
