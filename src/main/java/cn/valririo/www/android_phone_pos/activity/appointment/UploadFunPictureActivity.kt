/*
 * Lets the user pick, preview, remove and reorder photos for a product, then returns them to the
 * caller when the screen closes. It runs in one of two modes, chosen by the EDIT_EXISTING extra in
 * onCreate. Plain mode keeps two parallel lists of local paths and photo ids and rebuilds a
 * LinearLayout of cells in refreshPictures. Edit mode keeps AppointmentImageEditItem entries,
 * which mix remote URLs and local paths, in a horizontal RecyclerView with drag reordering. Picker
 * results are merged in onActivityResult under request code 79, and in plain mode a
 * PhotoChangeEvent can also swap a photo. The back key and the title button both return the active
 * mode's current state with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.appointment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.activity.comm.PhotoChangeEvent
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.Product
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.AppointmentImageEditItem

import app.config.ApiConfig
import app.navigation.ActivityLauncher
import com.squareup.otto.Subscribe
import com.bumptech.glide.Glide

import java.math.BigDecimal

class UploadFunPictureActivity : BaseActivity() {

    /**
     * Set once in onCreate from the "product" extra and passed to every preview screen; reading it
     * before then throws because it is lateinit.
     */
    private lateinit var product: Product
    /**
     * Plain-mode photo paths; index i pairs with selectedPhotoIds[i], so every removal or
     * replacement touches both lists at the same index.
     */
    private var selectedPhotos: ArrayList<String>? = null
    private var selectedPhotoIds: ArrayList<Int>? = null
    /**
     * Set once in onCreate from EDIT_EXISTING; it decides which list, which view and which result
     * keys are used for the rest of the screen's life.
     */
    private var editExisting = false
    /**
     * Edit-mode entries in display order; an entry with localPath is shown from that path,
     * otherwise from imageUrl appended to ApiConfig.imageBaseUrl.
     */
    private val editItems = arrayListOf<AppointmentImageEditItem>()
    /**
     * The 4 here is overwritten in onCreate, where a missing MAX_COUNT extra gives 9.
     */
    private var maxCount: Int = 4

    private lateinit var pictureAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>

    /**
     * Each of these getters runs findViewById on every access instead of caching the view.
     */
    private val attrs_pl get() = findViewById<ViewGroup>(R.id.attrs_pl)
    private val picture_mdf_ll get() = findViewById<ViewGroup>(R.id.picture_mdf_ll)
    private val picture_rv get() = findViewById<RecyclerView>(R.id.picture_rv)
    private val picture_scroll_view get() = findViewById<View>(R.id.picture_scroll_view)
    private val name_tv get() = findViewById<TextView>(R.id.name_tv)

    companion object

    /**
     * Inflates one tag cell without attaching it during inflation, sets its remark_tv text, then
     * appends it, so tags appear in call order.
     */
    private fun addTagView(attrName: String) {
        val inflater = layoutInflater
        val attrTv = inflater.inflate(R.layout.cart_tag_tv, attrs_pl, false) as LinearLayout
        val tvTag = attrTv.findViewById<TextView>(R.id.remark_tv)
        tvTag.text = attrName
        attrs_pl.addView(attrTv)
    }

    /**
     * Rebuilds the plain-mode strip from scratch: one cell per path, then an add cell while there
     * is room. With maxCount 4 and two paths, two photo cells and an add cell reading "2/4"
     * appear; with four paths the add cell is left out.
     */
    private fun refreshPictures() {
        picture_mdf_ll.removeAllViews()
        // selectedPhotos is never null: the intent's list or an empty one, then the picker's.
        val pathSize = selectedPhotos!!.size
        if (pathSize > 0) {
            for ((index, path) in selectedPhotos!!.withIndex()) {
                val itemView = LayoutInflater.from(this).inflate(R.layout.item_upload_picture_new, null, false)
                val ivProductImage = itemView.findViewById<ImageView>(R.id.iv_product_image)
                val ivProductDel = itemView.findViewById<ImageView>(R.id.iv_product_del)

                Glide.with(this@UploadFunPictureActivity).load(path).into(ivProductImage)

                val currentIndex = index

                // Opens the preview at this cell's index over a copy of all paths, so later edits
                // to selectedPhotos do not change the list already sent.
                val onImageClick = View.OnClickListener { v ->
                    val list = arrayListOf<String>()
                    selectedPhotos!!.filterNotNull().let { list.addAll(it) }
                    val intent = Intent(this@UploadFunPictureActivity, PicturePreviewActivity::class.java)
                    intent.putExtra("product", product)
                    intent.putExtra("position", currentIndex)
                    intent.putStringArrayListExtra("IMAGE_SOURCES", list)
                    startActivity(intent)
                }

                ivProductImage.setOnClickListener(onImageClick)

                // The captured index stays valid because every deletion rebuilds all cells, so
                // each listener always holds the index it was built with.
                ivProductDel.setOnClickListener {
                    selectedPhotos!!.removeAt(currentIndex)
                    selectedPhotoIds!!.removeAt(currentIndex)
                    refreshPictures()
                }

                picture_mdf_ll.addView(itemView)
            }
        }

        if (pathSize < maxCount) {
            val itemView = LayoutInflater.from(this).inflate(R.layout.item_photo_add_new, null, false)
            picture_mdf_ll.addView(itemView)

            val btnAdd = itemView.findViewById<FrameLayout>(R.id.fl_photo_add)
            val tvTip = itemView.findViewById<TextView>(R.id.tv_photo_add)

            if (pathSize > 0) {
                tvTip.text = "$pathSize/$maxCount"
            } else {
                tvTip.text = getString(R.string.product_add_image)
            }

            // Passes the current selection so the picker starts with it checked; the reply is
            // handled under request code 79 in onActivityResult.
            val view = View.OnClickListener { v ->
                val intent = Intent().setClassName(activity, "cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity")
                intent.putExtra("column", 4)
                intent.putExtra("MAX_COUNT", maxCount)
                intent.putExtra("SHOW_CAMERA", true)
                intent.putExtra("SHOW_GIF", true)
                intent.putExtra("SELECTED_PHOTOS", selectedPhotos)
                intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds)
                startActivityForResult(intent, 79)
            }
            btnAdd.setOnClickListener(view)
        }
    }

    /**
     * Sets up the edit-mode list, where positions 0 until editItems.size are photos and position
     * editItems.size, when present, is the add cell.
     */
    private fun initEditImages() {
        picture_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        pictureAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // The trailing "add" cell uses view type 1
            override fun getItemViewType(position: Int): Int = if (position == editItems.size) 1 else 0

            // The add cell exists only below the cap. With 3 items and maxCount 9 the count is 4;
            // with 9 items it is 9 and no add cell is shown.
            override fun getItemCount(): Int = editItems.size + if (editItems.size < maxCount) 1 else 0

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val layoutId = if (viewType == 1) R.layout.item_photo_add_new else R.layout.item_upload_picture_new
                val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                val lp = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                view.layoutParams = lp
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val view = holder.itemView

                if (position == editItems.size) {
                    val tvTip = view.findViewById<TextView>(R.id.tv_photo_add)
                    tvTip.text = if (editItems.isEmpty()) getString(R.string.product_add_image) else {
                        "${editItems.size}/$maxCount"
                    }

                    view.findViewById<FrameLayout>(R.id.fl_photo_add).setOnClickListener {
                        launchEditPhotoPicker()
                    }
                    return
                }

                val item = editItems[position]
                // A local path wins over a remote one; a remote item's URL is the base URL
                // followed by its imageUrl.
                val model = item.localPath ?: "${ApiConfig.imageBaseUrl}${item.imageUrl}"
                val ivImage = view.findViewById<ImageView>(R.id.iv_product_image)
                Glide.with(this@UploadFunPictureActivity).load(model).into(ivImage)

                view.findViewById<ImageView>(R.id.iv_product_del).setOnClickListener {
                    // Reads bindingAdapterPosition at click time rather than the bound position,
                    // because drags and deletions shift items after binding; the range check drops
                    // clicks while it is NO_POSITION.
                    val pos = holder.bindingAdapterPosition
                    if (pos in 0 until editItems.size) {
                        editItems.removeAt(pos)
                        // notifyDataSetChanged rebinds every cell, which also refreshes the add
                        // cell's count and brings it back once the list is below maxCount.
                        pictureAdapter.notifyDataSetChanged()
                    }
                }

                view.setOnClickListener {
                    val pos = holder.bindingAdapterPosition
                    if (pos !in 0 until editItems.size) return@setOnClickListener
                    // Builds the sources the same way as the bound images, so the preview index
                    // matches the strip.
                    val sources = editItems.map { it.localPath ?: "${ApiConfig.imageBaseUrl}${it.imageUrl}" }
                    val intent = Intent(this@UploadFunPictureActivity, PicturePreviewActivity::class.java)
                    intent.putExtra("product", product)
                    intent.putExtra("position", pos)
                    intent.putStringArrayListExtra("IMAGE_SOURCES", ArrayList(sources))
                    startActivity(intent)
                }
            }
        }
        picture_rv.adapter = pictureAdapter

        // Horizontal drag to reorder the images; the "add" cell cannot be moved
        val callback = object : androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback(
            androidx.recyclerview.widget.ItemTouchHelper.LEFT or androidx.recyclerview.widget.ItemTouchHelper.RIGHT, 0
        ) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val from = vh.bindingAdapterPosition
                val to = target.bindingAdapterPosition
                // Both ends must be photos, so nothing can be dropped onto the add cell at the
                // end.
                if (from !in 0 until editItems.size || to !in 0 until editItems.size) return false
                // Removing and then inserting at to shifts the items in between; moving from 0 to
                // 2 in [a, b, c] gives [b, c, a].
                val item = editItems.removeAt(from)
                editItems.add(to, item)
                pictureAdapter.notifyItemMoved(from, to)
                return true
            }

            // Swipe directions are 0, so a swipe never removes an item.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val pos = viewHolder.bindingAdapterPosition
                // The add cell gets no movement flags, so it cannot be dragged.
                if (pos !in 0 until editItems.size) return makeMovementFlags(0, 0)
                return makeMovementFlags(
                    androidx.recyclerview.widget.ItemTouchHelper.LEFT or androidx.recyclerview.widget.ItemTouchHelper.RIGHT,
                    0,
                )
            }
        }
        androidx.recyclerview.widget.ItemTouchHelper(callback).attachToRecyclerView(picture_rv)
    }

    /**
     * Only local items go to the picker as pre-selected, and remote items count against the cap.
     * With maxCount 9, three remote items and two local ones, the picker may select up to 6 and
     * starts with the two local paths checked.
     */
    private fun launchEditPhotoPicker() {
        val existing = editItems.filter { it.localPath != null }
        val intent = Intent().setClassName(this@UploadFunPictureActivity, "cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity")
        intent.putExtra("column", 4)
        intent.putExtra("MAX_COUNT", maxCount - editItems.count { it.imageUrl != null })
        intent.putExtra("SHOW_CAMERA", true)
        intent.putExtra("SHOW_GIF", true)
        intent.putStringArrayListExtra("SELECTED_PHOTOS", ArrayList(existing.mapNotNull { it.localPath }))
        intent.putIntegerArrayListExtra("SELECTED_PHOTO_IDS", ArrayList(existing.map { it.photoId }))
        ActivityLauncher.startForResult79(this@UploadFunPictureActivity, intent)
    }

    /**
     * Rebuilds the tag row in order: product serial, then attribute1 and attribute2 unless blank
     * or a y/n flag in any case, then one tag per entry in tags.
     */
    private fun showProductAttributes(productOp: Product) {
        attrs_pl.removeAllViews()
        if (StringUtil.isNotNullOrEmpty(productOp.productSn)) {
            addTagView(productOp.productSn)
        }

        val attr1 = productOp.sdkProduct.attribute1
        val attr2 = productOp.sdkProduct.attribute2
        if (!attr1.isNullOrEmpty() && !attr1.equals("y", true) && !attr1.equals("n", true)) {
            addTagView(attr1)
        }
        if (!attr2.isNullOrEmpty() && !attr2.equals("y", true) && !attr2.equals("n", true)) {
            addTagView(attr2)
        }

        val tags = productOp.tags
        if (ListUtils.isNotEmpty(tags)) {
            val size = tags.size
            for (i in 0 until size) {
                val sb: StringBuilder = StringBuilder(20)
                sb.append(tags[i].attributeName)
                // Each tag reads name(cost plus the difference). With cost 10 and price 12 the
                // suffix is "(", the cost text, "+", the text of 2, then ")". A negative
                // difference is appended without an added "+", and an equal price shows the cost
                // alone.
                val price = MoneyUtil.strToBigDecimal(tags[i].attributeValue)
                val cost = MoneyUtil.strToBigDecimal(tags[i].originalAttributeValue)
                val diff = price.subtract(cost)
                val sbSuffix: StringBuilder = StringBuilder(32)
                sbSuffix.append("(")
                sbSuffix.append(MoneyUtil.bigDecimalToStr(cost))
                if (diff < BigDecimal.ZERO) {
                    sbSuffix.append(MoneyUtil.bigDecimalToStr(diff))
                } else if (diff > BigDecimal.ZERO) {
                    sbSuffix.append("+")
                    sbSuffix.append(MoneyUtil.bigDecimalToStr(diff))
                }
                sbSuffix.append(")")
                sb.append(sbSuffix.toString())
                addTagView(sb.toString())
            }
        }
    }

    /**
     * Handles only request 79 with RESULT_OK and non-null data; a cancelled picker leaves
     * everything as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            79 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Missing extras become empty lists, which in either mode clears the locally
                    // picked photos.
                    val newPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS") ?: arrayListOf()
                    val newPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS") ?: arrayListOf()

                    if (editExisting) {
                        // Maps each returned path to the id at the same index, or to 0 if the id
                        // list is shorter; a repeated path keeps the id from its last occurrence.
                        val pathToId = newPhotos.withIndex().associate { (idx, path) ->
                            path to (newPhotoIds.getOrElse(idx) { 0 })
                        }

                        // Captured before the removal below, so only paths that were not already
                        // in the strip count as new.
                        val originalLocalPaths = editItems.mapNotNull { it.localPath }.toSet()
                        // Drops local items the user unchecked in the picker; remote items are
                        // always kept.
                        editItems.removeAll { it.localPath != null && !newPhotos.contains(it.localPath) }

                        // copy keeps the item's place and other fields while taking the picker's
                        // current id.
                        for (i in editItems.indices) {
                            val item = editItems[i]
                            if (item.localPath != null) {
                                val newId = pathToId[item.localPath] ?: 0
                                editItems[i] = item.copy(photoId = newId)
                            }
                        }

                        // Worked case: items [remote A, local p1, local p2] and a result of [p2,
                        // p3] with ids [5, 7] give [p3(7), A, p2(5)]. p1 is removed, p2 takes id 5
                        // and p3 is inserted at the front.
                        val newPaths = newPhotos.filter { it !in originalLocalPaths }
                        val newEditItems = newPaths.map { path ->
                            AppointmentImageEditItem(
                                localPath = path,
                                photoId = pathToId[path] ?: 0,
                            )
                        }
                        editItems.addAll(0, newEditItems)
                        pictureAdapter.notifyDataSetChanged()
                    } else {
                        // Plain mode takes the picker's lists as they come, replacing the whole
                        // selection.
                        selectedPhotos = newPhotos
                        selectedPhotoIds = newPhotoIds
                        refreshPictures()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (skipInit) return

        setContentView(R.layout.activity_upload_fun_picture)
        afterSetContentView()

        product = intent.getSerializableExtra("product") as Product
        // A missing SELECTED_PHOTOS extra becomes an empty list, which refreshPictures relies on
        // when it asserts non-null.
        selectedPhotos = intent.getStringArrayListExtra("SELECTED_PHOTOS") ?: arrayListOf()
        selectedPhotoIds = intent.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
        maxCount = intent.getIntExtra("MAX_COUNT", 9)
        editExisting = intent.getBooleanExtra("EDIT_EXISTING", false)

        name_tv.text = product.sdkProduct.name
        showProductAttributes(product)

        if (editExisting) {
            picture_scroll_view.visibility = View.GONE
            picture_rv.visibility = View.VISIBLE
            // Prefers an APPOINTMENT_IMAGES list from the caller. Otherwise it builds remote-only
            // items from the product images whose imageUrl is not empty, keeping each remark.
            editItems.addAll(
                intent.getSerializableExtra("APPOINTMENT_IMAGES") as? ArrayList<AppointmentImageEditItem>
                    ?: product.images?.filter { !it.imageUrl.isNullOrEmpty() }
                        ?.map { AppointmentImageEditItem(imageUrl = it.imageUrl, remark = it.remark) }
                        ?: arrayListOf(),
            )
            initEditImages()
        } else {
            refreshPictures()
        }
    }

    /**
     * Routes the back key through onTitleLeftClick, so the result is set the same way as with the
     * title button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null)
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Always finishes with RESULT_OK, sending editItems under APPOINTMENT_IMAGES in edit mode or
     * the two parallel lists otherwise.
     */
    override fun onTitleLeftClick(view: View?) {
        val intent = Intent()
        if (editExisting) {
            intent.putExtra("APPOINTMENT_IMAGES", ArrayList(editItems))
        } else {
            intent.putExtra("SELECTED_PHOTOS", selectedPhotos)
            intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Replaces the photo at the event's position and moves the new one to the front
    @Subscribe
    fun onImageGot(changeEvent: PhotoChangeEvent) {
        // Ignored in edit mode and for any type other than 2. For example, with [a, b, c],
        // position 1 and new path x, the result is [x, a, c], and the id list changes the same
        // way.
        if (editExisting) return
        if (changeEvent.type != 2) return

        val position = changeEvent.position
        val newSource = changeEvent.path
        val newPhotoId = changeEvent.photoId
        selectedPhotos!!.removeAt(position)
        val newImageSourceList = arrayListOf<String>()
        newImageSourceList.add(0, newSource)
        newImageSourceList.addAll(selectedPhotos!!)
        selectedPhotos = newImageSourceList
        selectedPhotoIds!!.removeAt(position)
        val newIdSourceList = arrayListOf<Int>()
        newIdSourceList.add(0, newPhotoId)
        newIdSourceList.addAll(selectedPhotoIds!!)
        selectedPhotoIds = newIdSourceList
        refreshPictures()
    }
}
