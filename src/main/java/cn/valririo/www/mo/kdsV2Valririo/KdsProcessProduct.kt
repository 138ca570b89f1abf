package cn.valririo.www.mo.kdsV2Valririo

import cn.valririo.www.util.MoneyUtil
import java.io.Serializable

/**
 * 特殊菜品处理
 */
data class KdsProcessProduct(
  var uid: Long,
  var productUid: Long,
  var plateDish: Int,
  var plateDishOverTime: String?,
  var cookDish: Int,
  var cookDishOverTime: String?,
) : Serializable {
  companion object {
    private const val serialVersionUID: Long = -57865424524884248L
  }

  /**
   * Uid comes from MoneyUtil.generateUid(); both dish counts start at zero and both overtime values unset.
   */
  constructor(productUid: Long) : this(MoneyUtil.generateUid(), productUid, 0, null, 0, null)
}
