/*
 * Shows a customer's pass products that are either expired or used, choosing the mode from an int
 * extra and filtering the incoming serialized list to that mode. onCreate reads the extras, sets
 * the title bar and hands a non-empty list to showProducts. showProducts filters the list, binds
 * each row through PassProductItemRenderer and opens the tapped product by its uid. Views are
 * looked up once and kept in viewCache by findCachedView.
 */
package cn.valririo.www.android_phone_pos.activity.customer.v2

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView

import app.navigation.ActivityLauncher
import cn.valririo.www.util.CollectionUtil

import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.CheckedPassProduct
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder

import me.grantland.widget.AutofitTextView

class CustomerPassProductExpiredOrUsedActivity:BaseActivity() {
    /**
     * Filtered list backing the adapter; the click handler indexes it by row position, so it must
     * stay the same list the adapter was built with.
     */
    private var products: List<CheckedPassProduct>? = null
    // 0: expired, 1: used
    private var productType: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_pass_product_expired_or_used)
        val passProducts = intent.getSerializableExtra("passProducts") as List<CheckedPassProduct>
        // Defaults to 0, so a missing extra shows the expired view; only 0 and 1 assign a title
        // below.
        productType = intent.getIntExtra("passProductsType",0)

        lateinit var titleStr: String
        when(productType){
            0 -> titleStr = getString(R.string.expired_pass_product)
            1 -> titleStr = getString(R.string.used_pass_product)
        }
        findCachedView(R.id.title_bar).findViewById<AutofitTextView>(R.id.title_tv).text = titleStr
        findCachedView(R.id.title_bar).findViewById<TextView>(R.id.right_tv).visibility = View.INVISIBLE

        if (CollectionUtil.isNotEmpty(passProducts)){
            showProducts(passProducts)
        }
    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Creates the map on first use and runs findViewById only on the first request for each id;
     * later calls return the stored view.
     */
    fun findCachedView(id: Int): View {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: findViewById<View>(id).also { cache[id] = it }
    }

    private fun showProducts(cpps: List<CheckedPassProduct>){
        products = PassProductItemRenderer.filterProducts(cpps, productType)
        // A filter result that is null or empty leaves the list without an adapter.
        if (!CollectionUtil.isNotEmpty(products)) {
            return
        }
        val usedOrExpiredAdapter = object : CommonAdapter<CheckedPassProduct>(activity, products, R.layout.adapter_pass_product_expired_or_used) {
            override fun convert(vh: ViewHolder?, item: CheckedPassProduct?, position: Int) {
                val cpp = item?.passProduct
                PassProductItemRenderer.bindPassProduct(activity, vh, cpp)
                lateinit var actionStr: String
                when(productType){
                    0 -> actionStr = getString(R.string.expired_str)
                    1 -> { actionStr = getString(R.string.used_str2); vh?.setVisible(R.id.remain_time_tv,View.GONE) }
                }
                vh?.setText(R.id.action_tv, actionStr)
            }
        }
        findCachedView(R.id.pass_product_lv).findViewById<ListView>(R.id.pass_product_lv).adapter = usedOrExpiredAdapter
        findCachedView(R.id.pass_product_lv).findViewById<ListView>(R.id.pass_product_lv).setOnItemClickListener { parent, view, position, id ->
            ActivityLauncher.openPassProduct(activity, products?.get(position)?.passProduct?.uid,false)
        }
    }
}
