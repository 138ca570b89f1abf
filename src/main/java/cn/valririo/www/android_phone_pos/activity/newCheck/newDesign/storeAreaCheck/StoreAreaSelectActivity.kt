/*
 * Lets the user pick one store area for a store-area stock check. On init it either clears both
 * area repositories and starts a data sync, when more than five minutes have passed since the last
 * sync started, or loads the area rules straight away. Sync progress arrives as Otto
 * ProgressEvents: at 100 the list is loaded, and a negative value closes the screen. A row is
 * selected only if its area has products, and the selected row is drawn activated and bold while
 * the info line shows its product count. Create opens the confirm step with the selected area and
 * this screen's plan name, and an OK result from it closes this screen with RESULT_OK too.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.storeAreaCheck

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import butterknife.ButterKnife

import cn.garravan.valririo.sync.entity.SyncProductAreaRule
import cn.valririo.www.android_phone_pos.valririo.R.id as ViewIds
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.util.UIHelper
import cn.valririo.www.data.area.AreaProductRepository
import cn.valririo.www.data.area.AreaRuleRepository
import cn.valririo.www.otto.ProgressEvent
import cn.valririo.www.sync.DataSyncHelper

import com.squareup.otto.Subscribe

class StoreAreaSelectActivity : BaseActivity(), View.OnClickListener {
  private var viewCache: HashMap<Int, View?>? = null
  /**
   * Assigned only in loadStoreAreas, and both the adapter and the row click handler read it.
   */
  private lateinit var showStoreAreas: List<SyncProductAreaRule>
  /**
   * Null until a row with products is tapped, and compared by equality in bindRule to decide which
   * row is highlighted.
   */
  private var selectedRule: SyncProductAreaRule? = null
  private lateinit var storeAreaAdapter: AreaAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_store_area_select)

    initTitleBar()

    val lv = findCachedView(ViewIds.lv) as ListView
    lv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
      val cnt = AreaProductRepository.countProducts(showStoreAreas[position].uid)
      if (cnt > 0) {
        selectedRule = showStoreAreas[position]
        refreshSelection()
      } else {
        showToast(R.string.store_area_has_no_product)
      }
    }

    val createBtn = findCachedView(ViewIds.create_btn) as Button
    createBtn.setOnClickListener(this)

    val rightIv = findCachedView(ViewIds.right_iv) as ImageView
    rightIv.setOnClickListener(this)
  }

  override fun onInitDone(): Boolean {
    val currentTimeMillis = System.currentTimeMillis()
    // 5 * 60 * 1000 = 300000 ms. Because lastSyncTime starts at 0, the first open always syncs.
    // Reopening two minutes after a sync started skips the sync and loads at once.
    if (currentTimeMillis - lastSyncTime > 5 * 60 * 1000L) {
      showLoading()
      AreaRuleRepository.clear()
      AreaProductRepository.clear()
      DataSyncHelper.startSync()
      // The time is recorded when the sync starts, not when it reports 100.
      lastSyncTime = currentTimeMillis
    } else {
      loadStoreAreas()
    }
    return super.onInitDone()
  }

  @Subscribe
  fun onProgressEvent(event: ProgressEvent) {
    // Views are changed only inside runOnUiThread, whatever thread posts the event.
    runOnUiThread {
      // Progress from 0 to 99 changes nothing, 100 ends loading and fills the list, and any
      // negative value is treated as an error.
      if (event.progress > -1) {
        if (event.progress == 100) {
          hideLoading()
          loadStoreAreas()
        }
      } else {
        hideLoading()
        showToast(R.string.data_error)
        goBack()
      }
    }
  }

  private fun loadStoreAreas() {
    // Each load creates a new adapter over the fresh list, and the info line is reset to a count
    // of 0 even if selectedRule is still set.
    showStoreAreas = AreaRuleRepository.getAreaRules()
    storeAreaAdapter = AreaAdapter()
    val lv = findCachedView(ViewIds.lv) as ListView
    lv.adapter = storeAreaAdapter

    val tvInfo = findCachedView(ViewIds.info_tv) as TextView
    tvInfo.text = getString(R.string.store_area_check_select_info, 0)
  }

  private fun refreshSelection() {
    // The count is 0 when nothing is selected. Otherwise the selected area's product count is read
    // again and converted to Int for the format argument.
    val qty = selectedRule?.let { AreaProductRepository.countProducts(it.uid).toInt() } ?: 0
    val tvSelectInfo = findCachedView(ViewIds.info_tv) as TextView
    tvSelectInfo.text = getString(R.string.store_area_check_select_info, qty)
    // Redrawing the rows lets bindRule move the highlight to the newly selected area.
    storeAreaAdapter.notifyDataSetChanged()
  }

  override fun onClick(v: View?) {
    if (v?.id == R.id.create_btn) {
      if (selectedRule != null) {
        UIHelper.startStoreAreaCheckCreateConfirm(
          this,
          selectedRule!!,
          intent.getStringExtra("PLAN_NAME")
        )
      } else {
        showToast(R.string.choose_brand_first)
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 283: the create confirm page finished the plan
    if (requestCode == 283 && resultCode == Activity.RESULT_OK) {
      setResult(Activity.RESULT_OK)
      finish()
    }
  }

  inner class AreaAdapter : BaseAdapter() {
    private val mInflater: LayoutInflater = getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
      return showStoreAreas.size
    }

    override fun getItem(position: Int): Any {
      return showStoreAreas[position]
    }

    override fun getItemId(position: Int): Long {
      return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
      val convertViewNonNull = convertView ?: mInflater.inflate(R.layout.adapter_store_area_check_select, parent, false)
      var holder = convertViewNonNull.tag as? AreaViewHolder
      if (holder == null) {
        holder = AreaViewHolder(convertViewNonNull)
        convertViewNonNull.tag = holder
      }
      val item = showStoreAreas[position]
      // Every row is rebound on every call, unlike the confirm screen's adapter, because the
      // highlight must follow selectedRule after notifyDataSetChanged.
      holder.bindRule(item)
      return convertViewNonNull
    }

    inner class AreaViewHolder(private val view: View) {
      lateinit var bindArea: SyncProductAreaRule

      init {
        ButterKnife.bind(this, view)
      }

      fun bindRule(productBrand: SyncProductAreaRule) {
        bindArea = productBrand

        val tvName = view.findViewById<TextView>(ViewIds.name_tv)
        tvName.text = productBrand.areaName

        val cnt = AreaProductRepository.countProducts(productBrand.uid)
        val tvCnt = view.findViewById<TextView>(ViewIds.cnt_tv)
        tvCnt.text = cnt.toString()

        val ivCheck = view.findViewById<ImageView>(ViewIds.check_iv)
        ivCheck.isEnabled = true

        // Both branches set the typeface because a recycled row may still be bold from an earlier
        // selected area.
        view.isActivated = productBrand == selectedRule
        if (view.isActivated) {
          val tvName2 = view.findViewById<TextView>(ViewIds.name_tv)
          tvName2.typeface = Typeface.DEFAULT_BOLD

          val tvCnt2 = view.findViewById<TextView>(ViewIds.cnt_tv)
          tvCnt2.typeface = Typeface.DEFAULT_BOLD
        } else {
          val tvName2 = view.findViewById<TextView>(ViewIds.name_tv)
          tvName2.typeface = Typeface.DEFAULT

          val tvCnt2 = view.findViewById<TextView>(ViewIds.cnt_tv)
          tvCnt2.typeface = Typeface.DEFAULT
        }
      }
    }
  }

  /**
   * Same lazy id-to-view cache as in the confirm screen. A null lookup is retried on the next
   * call.
   */
  private fun findCachedView(resId: Int): View? {
    val views = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
    var view = views[resId]

    if (view == null) {
      view = findViewById(resId)
      views[resId] = view
    }
    return view
  }

  companion object {
    /**
     * Kept in the companion object, so it is shared by every instance in the process and lasts
     * beyond one screen.
     */
    private var lastSyncTime: Long = 0
  }
}
