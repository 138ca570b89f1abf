/*
 * Shows a confirmation screen for creating a stock-taking plan from the one store area passed in
 * the launching intent, listing that area with its product count under the plan name. Tapping the
 * name row opens the plan name editor, and onActivityResult writes the returned name back into
 * planName and the title text. Tapping create builds one scope per listed area, keyed to a freshly
 * generated uid that is also passed as the plan uid, hands them to
 * StockTakingPlanHelper.createPlan, then finishes with RESULT_OK. Views are looked up once and
 * kept in a lazily built cache.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.storeAreaCheck

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import butterknife.ButterKnife

import cn.garravan.valririo.sync.entity.SyncProductAreaRule
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope
import cn.valririo.www.android_phone_pos.valririo.R.id as ViewIds
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.navigation.PlanNameEditor
import cn.valririo.www.data.area.AreaProductRepository
import cn.valririo.www.util.ClickUtil
import cn.valririo.www.util.UidUtil

import deadline.statebutton.StateButton

import me.grantland.widget.AutofitTextView

class StoreAreaCheckCreateConfirmActivity : BaseActivity(), View.OnClickListener {
  /**
   * Map from view id to found view, built on the first findCachedView call and null before that.
   */
  private var viewCache: HashMap<Int, View?>? = null
  /**
   * Always holds exactly one area, and is assigned before the adapter is attached because the
   * adapter reads it for every count and row.
   */
  private lateinit var storeAreas: List<SyncProductAreaRule>
  private lateinit var planName: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_group_project_create_confirm)
    ButterKnife.bind(this)

    initTitleBar()

    // The !! throws if the launching intent has no plan name extra, so this screen cannot open
    // without a name.
    planName = intent.getStringExtra(EXTRA_PLAN_NAME)!!
    // The cast throws if the "area" extra is missing or of another type.
    val area = intent.getSerializableExtra("area") as SyncProductAreaRule
    storeAreas = arrayListOf(area)

    val lv = findCachedView(ViewIds.lv) as ListView
    lv.adapter = ConfirmAreaAdapter()

    val tvTitle = findCachedView(ViewIds.title_tv) as AutofitTextView
    tvTitle.setText(R.string.confirm_create)

    val tvProjectName = findCachedView(ViewIds.project_name_tv) as TextView
    tvProjectName.text = planName

    val tvProjectNameTitle = findCachedView(ViewIds.project_name_title_tv) as TextView
    tvProjectNameTitle.setText(R.string.store_area_check_name)

    val llName = findCachedView(ViewIds.name_ll) as LinearLayout
    llName.setOnClickListener(this)

    val tvMdf = findCachedView(ViewIds.mdf_tv) as TextView
    tvMdf.setOnClickListener(this)

    val btnCreate = findCachedView(ViewIds.create_btn) as StateButton
    btnCreate.setOnClickListener(this)
  }

  /**
   * The same startTime value is the plan uid given to createPlan and the stockTakingPlanUid of
   * every scope, which links the scopes to that plan; each scope gets type 3 and the area uid as
   * its entity key.
   */
  private fun submitStockTakingPlan(startTime: Long) {
    val scopes = mutableListOf<SyncStockTakingPlanScope>()
    for (area in storeAreas) {
      val scope = SyncStockTakingPlanScope()
      scope.stockTakingPlanUid = startTime
      scope.scopeType = 3
      scope.entityKey = area.uid
      scopes.add(scope)
    }
    StockTakingPlanHelper.createPlan(startTime, planName, -9997, scopes)
    // The result is set before finish so that the launching screen receives RESULT_OK.
    setResult(android.app.Activity.RESULT_OK)
    finish()
  }

  private fun openNameEditor() {
    PlanNameEditor.open(this, -9997, planName)
  }

  override fun onClick(view: View) {
    // Any tap that ClickUtil.isFastClick flags is dropped for every button, so a rapid second tap
    // on create does not submit again.
    if (ClickUtil.isFastClick()) {
      return
    }

    when (view.id) {
      R.id.mdf_tv -> goBack()
      R.id.name_ll -> openNameEditor()
      R.id.create_btn -> submitStockTakingPlan(UidUtil.generateUid())
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // 185: the plan name editor returned
    if (requestCode == 185) {
      if (resultCode == RESULT_OK) {
        // Only a RESULT_OK reply replaces the name, and a cancelled edit keeps the old one. The !!
        // calls throw if an OK reply carries no data or no name.
        planName = data!!.getStringExtra(EXTRA_PLAN_NAME)!!
        val tv = findCachedView(ViewIds.project_name_tv) as TextView
        tv.text = planName
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  inner class ConfirmAreaAdapter : BaseAdapter() {
    private val mInflater: LayoutInflater = getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
      return storeAreas.size
    }

    override fun getItem(position: Int): Any {
      return storeAreas[position]
    }

    override fun getItemId(position: Int): Long {
      return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
      val convertViewNonNull = convertView ?: mInflater.inflate(R.layout.adapter_ctg_check_ctg_confirm, parent, false)
      var holder = convertViewNonNull.tag as? ConfirmAreaViewHolder
      if (holder == null) {
        holder = ConfirmAreaViewHolder(convertViewNonNull)
        convertViewNonNull.tag = holder
      }

      val rule = storeAreas[position]
      // A recycled row whose holder already shows an equal area is left as is, so its product
      // count is not queried again. A new or different area is rebound.
      if (holder.boundRule == null || holder.boundRule != rule) {
        holder.bindRule(rule)
      }
      return convertViewNonNull
    }

    inner class ConfirmAreaViewHolder(private val view: View) {
      var boundRule: SyncProductAreaRule? = null
        private set

      fun bindRule(areaRule: SyncProductAreaRule) {
        boundRule = areaRule

        val tvName = view.findViewById<TextView>(ViewIds.name_tv)
        tvName.text = areaRule.areaName

        // The count is read from the repository each time a row is bound, not stored on the area.
        val cnt = AreaProductRepository.countProducts(areaRule.uid)
        val tvQty = view.findViewById<TextView>(ViewIds.qty_tv)
        tvQty.text = cnt.toString()
      }
    }
  }

  /**
   * A hit returns the stored view. A null entry counts as a miss, so an id that findViewById
   * cannot find is searched again on every call.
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
    const val EXTRA_PLAN_NAME = "PLAN_NAME"
  }
}
