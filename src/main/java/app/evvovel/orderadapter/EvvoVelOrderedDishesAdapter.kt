/*
 * Feeds an expandable list in which each group is one entry of orderMap and its children are that
 * entry's list of EvvoVelGroupOrderItem. Both levels find their data by position through
 * orderMap.keys.elementAt, so the map's iteration order sets the display order. Group headers show
 * the time of the first order together with summed quantities and amounts. Child rows show either
 * a single ordered item or a combo with a nested list of its contents. Rows are recycled through
 * holders kept in the view tag, and both row kinds fill attribute tags through bindAttributes.
 */
package app.evvovel.orderadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import cn.valririo.www.android_phone_pos.activity.evvoVel.adapter.EvvoVelGroupOrderItem
import cn.valririo.www.android_phone_pos.databinding.AdapterEvvovelOrderedDishesItemBinding
import cn.valririo.www.android_phone_pos.databinding.AdapterEvvovelOrderedDishesTitleBinding
import cn.valririo.www.android_phone_pos.databinding.AdapterRemarkTagBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.StringUtil
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.TicketItemStandardPackage

import app.common.CurrencyConfig

import java.math.BigDecimal

/**
 * orderMap is only read here: group counts, child counts and binding all resolve positions against
 * its current key order.
 */
class EvvoVelOrderedDishesAdapter(val context: Context, val orderMap: Map<String, List<EvvoVelGroupOrderItem>>) : BaseExpandableListAdapter() {
    /**
     * Binding reads orderMap directly through the holders, so the null group and child objects are
     * never used by this adapter's own views.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Ids are plain positions, so they are not stable once orderMap contents change.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * A recycled convertView keeps the GroupHolder it was tagged with when it was inflated, so
     * only this method's views may be passed back here.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: GroupHolder
        val view: View
        if (convertView == null) {
            val inflater: LayoutInflater = LayoutInflater.from(context)
            val groupViewBinding = AdapterEvvovelOrderedDishesTitleBinding.inflate(inflater)
            view = groupViewBinding.root
            holder = GroupHolder(groupViewBinding)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as GroupHolder
        }

        holder.bindGroup(groupPosition)
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Uses the same position-to-key lookup as bindGroup, so the child count always matches the
        // list that is bound.
        return orderMap.getValue(orderMap.keys.elementAt(groupPosition)).size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupCount(): Int {
        return orderMap.size
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: ChildHolder
        val view: View
        if (convertView == null) {
            val inflater: LayoutInflater = LayoutInflater.from(context)
            val childViewBinding = AdapterEvvovelOrderedDishesItemBinding.inflate(inflater)
            view = childViewBinding.root
            holder = ChildHolder(childViewBinding)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ChildHolder
        }

        holder.bindChild(groupPosition, childPosition)
        return view
    }

    inner class GroupHolder(private val groupViewBinding: AdapterEvvovelOrderedDishesTitleBinding) {
        fun bindGroup(groupPosition: Int) {
            val key = orderMap.keys.elementAt(groupPosition)
            val list = orderMap.getValue(key)
            // The header time comes only from the first entry's pendingOrder.createdDateTime,
            // rendered in the "onlyTime" style.
            val timeStr = DateUtils2.formatDateByStyle(DateUtils2.parseDateTime(list[0].pendingOrder.createdDateTime), "onlyTime")

            var quantity = BigDecimal.ZERO
            var amount = BigDecimal.ZERO

            // Example: one single item with quantity 2 and subTotal 10, plus a combo whose two
            // items have quantity 1 each and a system price of 25, gives quantity 4 and amount 35.
            // An entry with neither a pendingOrderItem nor combo items adds nothing.
            for (order in list) {
                if (order.pendingOrderItem != null) {
                    quantity = quantity.add(order.pendingOrderItem.quantity)
                    amount = amount.add(order.pendingOrderItem.subTotal)
                } else if (!order.comboItems.isNullOrEmpty()) {
                    // A combo counts every contained item, but its price only once
                    for (item in order.comboItems) {
                        quantity = quantity.add(item.quantity)
                    }
                    // The combo's price is read from the promotionComboGroupSystemPrice of its
                    // first item.
                    amount = amount.add(order.comboItems[0].promotionComboGroupSystemPrice)
                }
            }

            groupViewBinding.titleTv.text = StringUtil.getFormattedString(R.string.chinese_food_ordered_dishes_title, timeStr, StringUtil.formatDecimal(quantity))
            // The total label is the all_str text followed directly by the currency symbol and the
            // formatted amount.
            groupViewBinding.amountTv.text = StringUtil.getString(R.string.all_str) + "${CurrencyConfig.symbol}${StringUtil.formatDecimal(amount)}"
        }
    }

    inner class ChildHolder(private val childViewBinding: AdapterEvvovelOrderedDishesItemBinding) {
        fun bindChild(groupPosition: Int, childPosition: Int) {
            val key = orderMap.keys.elementAt(groupPosition)
            val list = orderMap.getValue(key)

            // The child position indexes the group's list directly, so rows appear in list order.
            val groupOrderItem = list[childPosition]
            if (groupOrderItem.pendingOrderItem != null) {
                val item = groupOrderItem.pendingOrderItem
                childViewBinding.nameTv.text = item.productName
                childViewBinding.priceTv.text = "${CurrencyConfig.symbol}${StringUtil.formatDecimal(item.sellPrice)}"
                childViewBinding.qtyTv.text = StringUtil.formatDecimal(item.quantity)
                bindAttributes(item, childViewBinding.pluTagPl)
                // This row view may have shown a combo before, so the nested list is hidden
                // explicitly.
                childViewBinding.comboLv.visibility = View.GONE
            } else {
                // Any entry without a pendingOrderItem is expected to carry combo items; the !!
                // throws if they are null.
                val comboItemList = groupOrderItem.comboItems!!
                val firstItem = comboItemList[0]
                // When the first combo item has standardPackage JSON, the name, price and quantity
                // come from the parsed TicketItemStandardPackage. Otherwise they come from that
                // item's promotion combo group fields.
                if (firstItem.standardPackage.isNullOrEmpty()) {
                    childViewBinding.nameTv.text = firstItem.promotionComboGroupName
                    childViewBinding.priceTv.text = "${CurrencyConfig.symbol}${StringUtil.formatDecimal(firstItem.promotionComboGroupSellPrice)}"
                    childViewBinding.qtyTv.text = StringUtil.formatDecimal(firstItem.promotionComboGroupQuantity)
                } else {
                    val item = JsonUtil.gson().fromJson(firstItem.standardPackage, TicketItemStandardPackage::class.java)
                    childViewBinding.nameTv.text = item.name
                    childViewBinding.priceTv.text = "${CurrencyConfig.symbol}${StringUtil.formatDecimal(item.sellPrice)}"
                    childViewBinding.qtyTv.text = StringUtil.formatDecimal(item.qty)
                }
                // A combo row shows no tags of its own. Each contained item shows its attributes
                // inside the nested list, whose adapter is rebuilt on every bind.
                childViewBinding.pluTagPl.visibility = View.GONE
                childViewBinding.comboLv.visibility = View.VISIBLE
                childViewBinding.comboLv.adapter = object : CommonAdapter<PendingOrderItem>(context, groupOrderItem.comboItems, R.layout.adapter_evvovel_ordered_dishes_combo_item) {
                    override fun convert(helper: ViewHolder?, item: PendingOrderItem, position: Int) {
                        helper?.setText(R.id.name_tv, item.productName)
                        helper?.setText(R.id.qty_tv, "×${StringUtil.formatDecimal(item.quantity)}")
                        // Attribute tags for each contained item go into that nested row's own
                        // plu_tag_pl layout.
                        bindAttributes(item, helper!!.getView(R.id.plu_tag_pl) as PredicateLayout)
                    }
                }
            }
        }

        /**
         * Builds one label per attribute and renders each label as a remark tag. A label is the
         * attribute name alone when discountPrice is null or zero, and otherwise the name plus the
         * currency symbol and the formatted discountPrice.
         */
        private fun bindAttributes(pendingOrderItem: PendingOrderItem, predicateLayout: PredicateLayout) {
            if (ListUtils.isNotEmpty(pendingOrderItem.productAttributes)) {
                val attributeLabels = mutableListOf<String>()
                pendingOrderItem.productAttributes.forEach {
                    val attributePrice = if (it.discountPrice == null) {
                        BigDecimal.ZERO
                    } else {
                        it.discountPrice
                    }
                    val label = StringBuilder(32).apply {
                        append("${it.attributeName}")
                        // compareTo is used rather than equals so that zero with any scale, such
                        // as 0.00, still counts as zero.
                        if (attributePrice.compareTo(BigDecimal.ZERO) != 0) {
                            append(" ${CurrencyConfig.symbol}${StringUtil.formatDecimal(it.discountPrice)}")
                        }
                    }.toString()
                    attributeLabels.add(label)
                }
                predicateLayout.visibility = View.VISIBLE
                // A recycled layout still holds the previous row's tags, so it is cleared first;
                // otherwise tags would pile up.
                predicateLayout.removeAllViews()
                for (attrStr in attributeLabels) {
                    val tagBinding = AdapterRemarkTagBinding.inflate(LayoutInflater.from(context))
                    tagBinding.tagTv.text = attrStr
                    predicateLayout.addView(tagBinding.root)
                }
            } else {
                // Clearing also happens when there are no attributes, so a reused row never keeps
                // stale tags.
                predicateLayout.removeAllViews()
                predicateLayout.visibility = View.GONE
            }
        }
    }
}
