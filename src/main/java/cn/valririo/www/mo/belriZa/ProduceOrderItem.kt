/*
 * Holds one dish line of a kitchen production order as a syncable Entity, with its product, unit,
 * quantity, producers and a state code from the top-level constants. The three @Transient fields
 * track stock return progress, the stock adjustment mode and a log uid, and are skipped by
 * serializers that honor that flag.
 */
package cn.valririo.www.mo.belriZa

import cn.garravan.valririo.sync.entity.Entity
import cn.valririo.www.vo.SdkProduct
import java.math.BigDecimal

/**
 * 出单详情实体类，针对出单详情中的商品
 */
class ProduceOrderItem(
  val userId: Int,
  val uid: Long,
  val orderUid: Long,
  val sdkProduct: SdkProduct? = null,
  val productUid: Long,
  val productBarcode: String,
  val productName: String,
  val quantity: BigDecimal,
  val productUnitUid: Long,
  val productUnitName: String,
  val produceDatetime: String,
  val imageUrl: String,
  var state: Int = STATE_DEFAULT,
  val producers: List<KitchenProduceOrderItemProducer>,
) : Entity() {
  /**
   * 出单详情库存退回是否完成
   */
  @Transient
  var stockCancelFinished: Boolean = false

  /**
   * 出单详情库存调整方式
   *
   * @see STOCK_MODE_UNKNOWN
   * @see STOCK_MODE_ESTIMATE
   * @see STOCK_MODE_PRODUCE
   */
  @Transient
  var stockMode: Int = STOCK_MODE_UNKNOWN

  /**
   * 出单操作日志uid
   */
  @Transient
  var produceLogUid: Long = 0L
}

/**
 * State codes are not in step order: 0 is the default, 1 (STATE_CANCEL, below) marks a returned
 * dish, and 2 marks production pending.
 */
const val STATE_DEFAULT = 0
const val STATE_PRODUCE_PENDING = 2

/**
 * 退菜
 */
const val STATE_CANCEL = 1

/**
 * Starting value of stockMode before either adjustment mode, 1 or 2, is set.
 */
const val STOCK_MODE_UNKNOWN = 0

/**
 * 估算调整库存
 */
const val STOCK_MODE_ESTIMATE = 1

/**
 * 按照出品份数调整库存
 */
const val STOCK_MODE_PRODUCE = 2
