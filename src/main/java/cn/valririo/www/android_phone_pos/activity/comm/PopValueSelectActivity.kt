/*
 * Shows a list of SelectValue options passed in through the intent and returns the user's choice
 * as an activity result. onCreate reads the options, the preselected items and the flags, then
 * attaches SelectValueAdapter. Its ViewHolder rows toggle membership in the shared selectedValues
 * set and refresh the whole list. The confirm handler checks that set against isRequired and sends
 * it back under "selectedValues" with RESULT_OK. The close button returns RESULT_CANCELED with no
 * intent, and all views are looked up through findViewCached, which keeps them in viewCache.
 */
package cn.valririo.www.android_phone_pos.activity.comm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.mo.SelectValue
import cn.valririo.www.util.DeviceInfo

import app.navigation.DimenUtil

/**
 * 弹出的选项选择页面，支持单选和多选
 */
class PopValueSelectActivity : PopBaseActivity(), View.OnClickListener {
    /**
     * 按 id 缓存已查找到的控件
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * 标题文本内容
     */
    private var title: String? = null
    /**
     * 单选，默认 false
     */
    private var singleSelect = false
    /**
     * 适配器
     */
    private lateinit var adapter: SelectValueAdapter
    /**
     * 所有选项
     */
    private lateinit var values: ArrayList<SelectValue>
    /**
     * 已选中的选项
     */
    private val selectedValues = HashSet<SelectValue>()
    /**
     * 是否至少需要选中一项，默认 true
     */
    private var isRequired: Boolean = true

    override fun onClick(view: View) {
        when (view.id) {
            R.id.close_ib -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            R.id.btn_confirm -> {
                // Returns without finishing when DeviceInfo.isFastClick() is true, so that tap
                // sends no result.
                if (DeviceInfo.isFastClick()) {
                    return
                }

                // With isRequired true (the default) an empty set only shows a toast and the page
                // stays open; with false an empty list is returned.
                if (isRequired && selectedValues.size == 0) {
                    showToast(getString(R.string.must_select_one_item))
                    return
                }

                // The set is copied into an ArrayList so it can travel as a Serializable extra;
                // its order follows HashSet iteration, not the order of values.
                val list = ArrayList<SelectValue>()
                list.addAll(selectedValues)

                val intent = Intent()
                intent.putExtra("selectedValues", list)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_pop_single_select)

        // "values" and "selectedValues" are cast straight to non-null ArrayList<SelectValue>, so
        // callers must pass both. Preselected items show as checked only if they equal elements of
        // values under SelectValue's equals and hashCode.
        title = intent.getStringExtra("title")
        values = intent.getSerializableExtra("values") as ArrayList<SelectValue>
        singleSelect = intent.getBooleanExtra("singleSelect", false)
        val btnText = intent.getStringExtra("btnText")
        val ss = (intent.getSerializableExtra("selectedValues") as ArrayList<SelectValue>)
        isRequired = intent.getBooleanExtra("isRequired", true)
        selectedValues.addAll(ss)

        // Title and button text keep the layout defaults when the extra is null or empty.
        if (!TextUtils.isEmpty(title)) {
            findViewCached<TextView>(R.id.title_tv)!!.text = title
        }

        if (!TextUtils.isEmpty(btnText)) {
            findViewCached<Button>(R.id.btn_confirm)!!.text = btnText
        }

        findViewCached<RecyclerView>(R.id.recyclerview)!!.layoutManager = LinearLayoutManager(this)
        findViewCached<RecyclerView>(R.id.recyclerview)!!.addItemDecoration(RecyclerViewItemDecoration(LinearLayout.VERTICAL, DimenUtil.getDimen(R.dimen.main_product_padding)))
        // The lateinit adapter field must be set before any row is clicked, because every row
        // click calls adapter.notifyDataSetChanged().
        adapter = SelectValueAdapter()
        findViewCached<RecyclerView>(R.id.recyclerview)!!.adapter = adapter

        findViewCached<ImageView>(R.id.close_ib)!!.setOnClickListener(this)
        findViewCached<Button>(R.id.btn_confirm)!!.setOnClickListener(this)
    }

    /**
     * 查找控件，找到后放入缓存
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        // Only non-null lookups are cached, so an id missing from the layout is searched again on
        // every call. The unchecked cast means T must match the real view type, or the caller
        // fails with ClassCastException where it uses the result.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    private inner class SelectValueAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_comm_single_select, parent, false)
            return ViewHolder(itemView)
        }

        /**
         * position is ignored; bind() reads adapterPosition itself to pick the item from values.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind()
        }

        override fun getItemCount(): Int {
            return values.size
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            val value = values[adapterPosition]

            // Tapping a selected row deselects it. Otherwise single-select mode clears the set
            // first, so tapping B while A is chosen leaves only {B}. The full refresh then rebinds
            // every row, so A's row loses its activated state.
            itemView.setOnClickListener { v ->
                if (selectedValues.contains(value)) {
                    selectedValues.remove(value)
                } else {
                    if (singleSelect) {
                        selectedValues.clear()
                    }

                    selectedValues.add(value)
                }
                adapter.notifyDataSetChanged()
            }

            // The icon depends only on the mode; the checked look comes from the activated flag
            // set at the end of bind().
            if (singleSelect) {
                itemView.findViewById<ImageView>(R.id.check_iv).setImageResource(R.drawable.single_radio_button_bg)
            } else {
                itemView.findViewById<ImageView>(R.id.check_iv).setImageResource(R.drawable.img_box_select_bg)
            }

            itemView.findViewById<TextView>(R.id.name_tv).text = value.value

            itemView.isActivated = selectedValues.contains(value)
        }
    }
}
