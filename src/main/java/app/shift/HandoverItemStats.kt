package app.shift

import cn.valririo.www.mo.CashierData
import java.math.BigDecimal

/** The member row of the handover overview: recharges, change saved to members and card returns. */
class HandoverItemStats private constructor(val amount: BigDecimal, val count: Int) {
    companion object {
        @JvmStatic
        fun calculate(data: CashierData, ruleSet: HandoverRules.HandoverRuleSet): HandoverItemStats = HandoverItemStats(
            data.chargeAmount.add(data.changeSaveAmount).add(data.invalidChangeSaveAmount)
                .add(data.customerReturnAmount).add(data.invalidCustomerReturnAmount),
            data.grossChargeNum + data.changeSaveNum + data.invalidChangeSaveNum +
                data.customerReturnNum + data.invalidCustomerReturnNum
        )
    }
}
