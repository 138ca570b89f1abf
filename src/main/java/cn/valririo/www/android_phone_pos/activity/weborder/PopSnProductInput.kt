/*
 * Lets the user pick serial numbers for one order item, up to the item's quantity, from the stored
 * serial numbers of that product. The user can narrow the list by typing. The item and the current
 * picks arrive as the "product" and "productSns" extras and are returned with the same keys.
 * syncProductSns holds all candidates and showProductSns the filtered subset the adapter lists.
 * productSns holds the picks, which the click handler edits, the adapter shows as checked, and the
 * result carries back. ok_btn finishes with RESULT_OK, while next_btn finishes with result code 1
 * and identical extras.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.db.CustomerSearchCache
import app.navigation.DimenUtil
import app.weborder.TakeOutOrderHelper
import cn.garravan.valririo.sync.entity.SyncProductSN
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.AppUtil
import cn.valririo.www.vo.web_order.Item
import com.andreabaccega.widget.FormEditText
import com.android.volley.toolbox.NetworkImageView

class PopSnProductInput : PopBaseActivity(), View.OnClickListener {
    private lateinit var item: Item
    /**
     * Caps how many serial numbers can be picked and chooses between circle and square check
     * icons.
     */
    private var quantity: Int = 1
    /**
     * The caller's picks, edited in place and returned unchanged in type.
     */
    private lateinit var productSns: ArrayList<String>
    /**
     * Full candidate list; filtering never alters it.
     */
    private lateinit var syncProductSns: ArrayList<SyncProductSN>
    /**
     * Subset the list view shows, rebuilt from syncProductSns on each text change.
     */
    private lateinit var showProductSns: ArrayList<SyncProductSN>

    // Views already looked up, keyed by id
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    companion object {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left_iv -> {
                goBack()
            }

            // Returns the same extras as ok_btn but with result code 1, letting the caller tell
            // the two buttons apart.
            R.id.next_btn -> {
                val intent = Intent()
                intent.putExtra("product", item)
                intent.putExtra("productSns", productSns)
                setResult(1, intent)
                finish()
            }

            R.id.ok_btn -> {
                val intent = Intent()
                intent.putExtra("product", item)
                intent.putExtra("productSns", productSns)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pop_product_sn_input)
        // Both casts throw if the starting intent lacks these extras.
        item = intent.getSerializableExtra("product") as Item
        quantity = item.productQuantity.toInt()
        productSns = intent.getSerializableExtra("productSns") as ArrayList<String>

        // Loads rows whose productUid matches the item and whose state is "1".
        syncProductSns = CustomerSearchCache.getInstance().searchData("productUid=? AND state=?", arrayOf(item.productUid.toString(), "1"))
        // A copy, so clearing the shown list while filtering leaves the full list intact.
        showProductSns = ArrayList(syncProductSns)

        AppUtil.loadProductImage(findCachedView(R.id.product_niv) as NetworkImageView, item.productBarcode, DimenUtil.getImageLoader())


        (findCachedView(R.id.name_tv) as TextView).text = item.productName
        (findCachedView(R.id.attr_tv) as TextView).text = TakeOutOrderHelper.buildAttributeText(item.attributes, item.comment)
        (findCachedView(R.id.select_info_tv) as TextView).text = "${productSns.size}/$quantity"

        (findCachedView(R.id.list_view) as ListView).adapter = SnAdapter()
        (findCachedView(R.id.list_view) as ListView).setOnItemClickListener { parent, view, position, id ->
            val sn = showProductSns[position].sn
            // Tapping a picked serial number unpicks it; tapping an unpicked one adds it at the
            // end.
            if (productSns.contains(sn)) {
                productSns.remove(sn)
            } else {
                // Drop the oldest pick once the quantity is reached
                if (productSns.size == quantity) {
                    // With quantity 2 and picks [A, B], tapping C removes A, giving [B, C].
                    productSns.removeAt(0)
                }
                productSns.add(sn)
            }

            (findCachedView(R.id.select_info_tv) as TextView).text = "${productSns.size}/$quantity"
            ((findCachedView(R.id.list_view) as ListView).adapter as BaseAdapter).notifyDataSetChanged()
        }

        (findCachedView(R.id.input_et) as FormEditText).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Matching is a case-sensitive substring test: typing "12" keeps "A123" and "0012" but
            // drops "A1-2". Empty text restores the full list, and the scan icon is activated only
            // while text is present.
            override fun afterTextChanged(s: Editable) {
                (findCachedView(R.id.scan_iv) as ImageView).isActivated = s.isNotEmpty()

                if (s.isNotEmpty()) {
                    showProductSns.clear()
                    for (sns in syncProductSns) {
                        val sn = sns.sn
                        if (sn.contains(s)) {
                            showProductSns.add(sns)
                        }
                    }
                    ((findCachedView(R.id.list_view) as ListView).adapter as BaseAdapter).notifyDataSetChanged()
                } else {
                    showProductSns.clear()
                    showProductSns.addAll(syncProductSns)
                    ((findCachedView(R.id.list_view) as ListView).adapter as BaseAdapter).notifyDataSetChanged()
                }
            }
        })

        (findCachedView(R.id.left_iv) as ImageButton).setOnClickListener(this)
        (findCachedView(R.id.ok_btn) as Button).setOnClickListener(this)
        (findCachedView(R.id.next_btn) as Button).setOnClickListener(this)

    }

    /**
     * Lists showProductSns by position and marks a row checked when its serial number string is in
     * productSns, so picks survive refiltering.
     */
    inner class SnAdapter : BaseAdapter() {
        private val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return showProductSns.size
        }

        override fun getItem(position: Int): Any {
            return showProductSns[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when one is offered, so every field is reset below.
            val view = convertView ?: inflater.inflate(R.layout.item_sn, parent, false)


            val sn = showProductSns[position].sn
            view.findViewById<TextView>(R.id.sn_tv).text = sn

            // A quantity of 1 shows circle icons, and any other quantity shows square ones.
            if (quantity == 1) {
                view.findViewById<ImageView>(R.id.check_iv).setImageResource(R.drawable.selector_src_check_circle)
            } else {
                view.findViewById<ImageView>(R.id.check_iv).setImageResource(R.drawable.selector_src_check_square)
            }

            view.findViewById<ImageView>(R.id.check_iv).isActivated = productSns.contains(sn)

            return view
        }
    }


    /**
     * Same memoization as a view cache: found views are stored by id, and missing ids are searched
     * again each call.
     */
    fun findCachedView(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = findViewById(id)
            v?.let { viewCache[id] = it }
        }
        return v
    }

}
