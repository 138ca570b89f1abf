/*
 * Shows the bake appointment products passed in the intent and hands them to checkout. The
 * dispatch dialog callback copies the products, customer, guider and promotion count into the
 * shared selling data in RamStatic, then starts CheckoutActivity for a result. Edited product
 * images are kept in productImages, keyed by product uid. uploadProductImages goes through that
 * map one product at a time: it compresses and uploads local files on a background thread, saves
 * the result through AppointmentApi, and leaves only the items to retry in the map. products is
 * set in onCreate and must be set before any of this runs.
 */
package cn.valririo.www.android_phone_pos.activity.appointment

import android.content.Intent
import android.os.Bundle
import android.widget.BaseAdapter
import app.http.ApiCallback
import api.AppointmentApi
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity
import cn.valririo.www.android_phone_pos.activity.comm.ImageUploader
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Appointment
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.util.IdUtil
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.AppointmentImageEditItem
import cn.valririo.www.vo.AppointmentProductImage
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkGuider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.common.RamStatic
import storage.StoragePaths
import top.zibin.luban.Luban
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class BakeAppointmentDetailActivity : BaseActivity() {

    /**
     * Set from the "products" intent extra in onCreate; as a lateinit, any access before that
     * throws.
     */
    private lateinit var products: ArrayList<Product>
    private var promotionTimes = 0

    private var dispatchDialog: BaseDialogFragment? = null
    /**
     * Set when checkout starts and not cleared anywhere in this class, so any later dialog confirm
     * does nothing.
     */
    private var isSubmitting = false
    private var canDispatch = false
    private var customer : SdkCustomer? = null
    private var guider: SdkGuider? = null

    /**
     * Image items still to upload, per product uid. An entry is removed once all its items upload,
     * or it is replaced by the retry list.
     */
    private val productImages = mutableMapOf<Long, ArrayList<AppointmentImageEditItem>>()

    private var appointment: Appointment? = null

    /**
     * Looked up on every access, so it only works after setContentView in onCreate.
     */
    private val product_ls: StaticListView
        get() = findViewById(R.id.product_ls)

    /**
     * Callback of the dispatch dialog. Only the first event counts; on confirm the products of a
     * pending appointment go into the selling data and checkout starts.
     */
    private fun createDispatchCallback(): BaseDialogFragment.DialogCallback {
        // Shared by all three handlers, so a confirm after a dismiss, a cancel or an earlier
        // confirm is ignored.
        var handled = false
        return object : BaseDialogFragment.DialogCallback {
            override fun onDismiss() {
                handled = true
                dispatchDialog = null
            }

            override fun onConfirm(data: Intent?) {
                if (handled) {
                    return
                }
                handled = true
                dispatchDialog = null
                // The activity may already be finishing when the dialog confirms, and isSubmitting
                // blocks a second checkout.
                if (!isFinishing && !isDestroyed && !isSubmitting) {
                    val appointment = appointment
                    // Only an appointment with status 0 may check out, and only while canDispatch
                    // is set.
                    if (appointment != null && appointment.status == 0 && canDispatch) {
                        val guider = guider
                        if (guider != null) {
                            // The same one-element guider list is assigned to every product; with
                            // no guider, the products keep their existing guiders.
                            val list = arrayListOf(guider)
                            products.forEach {
                                it.sdkGuiders = list
                            }
                        }

                        isSubmitting = true
                        RamStatic.sdkUserState.sellingData.customer = customer
                        RamStatic.sdkUserState.sellingData.promotionTimes = promotionTimes
                        // Both lists are cleared first so that the selling data holds exactly
                        // these products, and both then get the same products.
                        RamStatic.sdkUserState.sellingData.selectedProducts.clear()
                        RamStatic.sdkUserState.sellingData.allProducts.clear()
                        RamStatic.sdkUserState.sellingData.selectedProducts.addAll(products)
                        RamStatic.sdkUserState.sellingData.allProducts.addAll(products)
                        checkout()
                    }
                }
            }

            override fun onCancel() {
                handled = true
                dispatchDialog = null
            }
        }
    }

    private fun checkout() {
        startActivityForResult(Intent(this, CheckoutActivity::class.java), CheckoutActivity.REQUEST_CHECKOUT)
    }

    /**
     * The anonymous TypeToken subclass keeps the array type, so Gson can read a JSON array into
     * Array<SdkDiscountDetail>.
     */
    private fun parseDiscountDetails(json: String): Array<SdkDiscountDetail> {
        val type = object : TypeToken<Array<SdkDiscountDetail>>() {}.type
        return Gson().fromJson(json, type)
    }

    /**
     * Compresses and uploads the local images in the background. On the UI thread the callback gets the
     * resulting images, the items to edit again when some upload failed, and the number of failures.
     */
    private fun uploadImageItems(
        items: List<AppointmentImageEditItem>,
        callback: (ArrayList<AppointmentProductImage>, List<AppointmentImageEditItem>, Int) -> Unit
    ) {
        // Runs on a new thread because Luban's get() and the wait of up to 30 seconds on the
        // upload future both block.
        thread {
            val uploadedImages = ArrayList<AppointmentProductImage>()
            val remoteImages = ArrayList<AppointmentProductImage>()
            val failedItems = ArrayList<AppointmentImageEditItem>()
            for (item in items) {
                val path = item.localPath
                // An item without a local path is kept by its URL and remark and is never
                // uploaded; an item with neither a path nor a URL is dropped.
                if (path == null) {
                    val imageUrl = item.imageUrl
                    if (imageUrl != null) {
                        val image = AppointmentProductImage(imageUrl)
                        image.remark = item.remark
                        remoteImages.add(image)
                    }
                    continue
                }
                try {
                    // ignoreBy(100) leaves small files uncompressed (Luban takes the limit in KB);
                    // first() takes the one output for the one input path.
                    val file = Luban.with(this).load(path).ignoreBy(100)
                        .setTargetDir(StoragePaths.VALRIRIO_IMAGE_ROOT).get().first()
                    // The saved image refers to this object key, built from the user id and a
                    // generated id, not to a full URL.
                    val key = "productImages/" + RamStatic.loginAccount.userId + "/" + IdUtil.generateId() + ".jpg"
                    // A timeout throws and is caught below, so it counts as failed just like an
                    // unsuccessful result.
                    if (ImageUploader.uploadImage(key, file.absolutePath).get(30000L, TimeUnit.MILLISECONDS).isSuccess) {
                        val image = AppointmentProductImage(key)
                        image.remark = item.remark
                        uploadedImages.add(image)
                        continue
                    }
                    failedItems.add(item)
                } catch (e: Exception) {
                    failedItems.add(item)
                }
            }

            // Newly uploaded images come before remote ones, so the saved order can differ from
            // the edit order: items [remote A, local B] give images [B, A].
            val images = ArrayList<AppointmentProductImage>(uploadedImages.size + remoteImages.size)
            images.addAll(uploadedImages)
            images.addAll(remoteImages)
            // On failure the failed items come first, followed by the finished images, so all can be edited again
            val retryItems: List<AppointmentImageEditItem> = if (failedItems.isEmpty()) {
                emptyList()
            } else {
                // Example: local B fails, local C uploads and remote A is kept. The retry list is
                // then [B, C, A], with C and A rebuilt as URL items, and the failure count is 1.
                failedItems + images.map { AppointmentImageEditItem(it.imageUrl, remark = it.remark) }
            }
            runOnUiThread {
                // When the activity is gone, the callback is skipped, which also ends the chain in
                // uploadProductImages.
                if (!isFinishing && !isDestroyed) {
                    callback(images, retryItems, failedItems.size)
                }
            }
        }
    }

    /**
     * Uploads the edited images of each product one after another and saves them to the appointment,
     * then calls [onComplete]. A failed request stops the chain.
     */
    private fun uploadProductImages(appointmentUid: Long, onComplete: () -> Unit) {
        // Works on a snapshot, because the success handler removes or replaces map entries while
        // the chain is still running.
        val pendingImages = productImages.map { it.key to it.value }
        var failedCount = 0

        fun uploadNext(index: Int) {
            if (index >= pendingImages.size) {
                onComplete()
                return
            }
            val (productUid, items) = pendingImages[index]
            // An entry whose uid matches no product is skipped without any upload.
            val product = products.firstOrNull { it.sdkProduct.uid == productUid }
            if (product == null) {
                uploadNext(index + 1)
                return
            }
            uploadImageItems(items) { images, retryItems, failed ->
                failedCount += failed
                // The save runs even when some uploads failed, sending only the uploaded and
                // remote images.
                AppointmentApi.saveProductImages(appointmentUid, productUid, images, object : ApiCallback {
                    override fun error(response: ApiRespondData<*>) {
                        dismissLoading()
                        showToast(response.allErrorMessage ?: getString(R.string.request_error))
                    }

                    override fun success(response: ApiRespondData<*>) {
                        if (!response.isSuccess) {
                            dismissLoading()
                            showToast(response.allErrorMessage ?: getString(R.string.request_error))
                            return
                        }
                        // The product shows the saved images, while failed items stay in
                        // productImages so that a later call retries them.
                        product.images = images
                        if (retryItems.isEmpty()) {
                            productImages.remove(productUid)
                        } else {
                            productImages[productUid] = ArrayList(retryItems)
                        }
                        (product_ls.adapter as? BaseAdapter)?.notifyDataSetChanged()
                        // The next product starts only after this save succeeds, which keeps the
                        // requests strictly sequential.
                        uploadNext(index + 1)
                    }
                })
            }
        }

        uploadNext(0)
    }

    /**
     * Saving a greeting in the dialog sets it on the product at this position and refreshes the
     * list.
     */
    private fun onGreetingsClick(position: Int) {
        val product = products[position]
        BakeGreetingsDialogFragment()
            .setCallback(object : AppointmentGreetingsDialogFragment.GreetingCallback {
                override fun onGreetingSaved(greeting: String) {
                    product.greetings = greeting
                    if (product_ls.adapter is BaseAdapter) {
                        (product_ls.adapter as BaseAdapter).notifyDataSetChanged()
                    }
                }
            }).show(fragmentManager, "GreetingsDialogFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bake_activity_appointment_detail)
        // The extra must be a serializable ArrayList of Product under "products"; the cast throws
        // if it is missing.
        products = getIntent().getSerializableExtra("products") as ArrayList<Product>
    }
}
