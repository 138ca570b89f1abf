package cn.valririo.www.vo

import java.io.Serializable

/**
 * One discard record read from the server: its state, the area it belongs to, and its lines.
 * A Kotlin data class because callers make changed copies with copy(productAreaName = ...).
 */
data class DiscardHistory(
    var status: Int = 0,
    var productAreaUid: Long? = null,
    var productAreaName: String? = null,
    var items: MutableList<DiscardItem> = mutableListOf()
) : Serializable
