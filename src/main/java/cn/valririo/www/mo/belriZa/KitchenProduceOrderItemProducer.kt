package cn.valririo.www.mo.belriZa

import java.io.Serializable

/**
 * A person who made (produced) a line of a kitchen produce order, as the order's detail lists
 * them. Nothing reads the producers of a line yet.
 */
class KitchenProduceOrderItemProducer : Serializable
