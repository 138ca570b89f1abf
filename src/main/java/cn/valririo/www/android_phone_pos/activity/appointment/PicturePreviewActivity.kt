/*
 * Shows a product's images in a full-screen pager with a position indicator, starting at the
 * "position" extra. onCreate builds the list of image URLs once, from the first source that has
 * entries: the IMAGE_SOURCES extra, the product's own images, or the local product image table
 * with the cover first. If none of these yields an image, it falls back to the SPU image. Every
 * URL except the explicit sources gets ApiConfig.imageBaseUrl in front. PagerAdapter and
 * PagerViewHolder both read that same list, which does not change after the adapter is set.
 */
package cn.valririo.www.android_phone_pos.activity.appointment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.Product
import com.github.chrisbanes.photoview.PhotoView
import app.config.ApiConfig
import app.db.ProductImageDao
import app.db.ProductImageHelper
import image.ImageLoader

class PicturePreviewActivity : BaseActivity() {
    companion object

    private val imageSources = ArrayList<String>()

    private fun onCloseClick(v: View) {
        finish()
    }

    private fun selectPage(position: Int) {
        // Positions outside the list are ignored; 0 is skipped as well, since the pager already
        // starts there.
        if (position > 0 && position < imageSources.size) {
            findViewById<ViewPager2>(R.id.vp).setCurrentItem(position)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_picture_preview)

        val product = intent.getSerializableExtra("product") as Product
        val initialIndex = intent.getIntExtra("position", 0)

        findViewById<TextView>(R.id.name_tv).setText(product.sdkProduct.name)
        findViewById<ImageView>(R.id.close_iv).setOnClickListener(this::onCloseClick)

        // Explicit sources are used exactly as given, without the base URL.
        intent.getStringArrayListExtra("IMAGE_SOURCES")?.let {
            imageSources.addAll(it)
        } ?: run {
            var preferredProductImages = product.images
            if (preferredProductImages != null && preferredProductImages.isNotEmpty()) {
                preferredProductImages.forEach {
                    imageSources.add(ApiConfig.imageBaseUrl + it.imageUrl)
                }
            } else {
                var cover : String? = null

                // Rows match on barcode. A cover row goes to the front after the loop, and with
                // several cover rows only the last one is kept.
                var productImages = ProductImageDao.getInstance().query("barcode=?", arrayOf(product.sdkProduct.barcode))
                productImages.forEach { it ->
                    if (it.isCover == 1) {
                        cover = ApiConfig.imageBaseUrl + it.path
                    } else {
                        imageSources.add(ApiConfig.imageBaseUrl + it.path)
                    }
                }

                if (cover != null) {
                    imageSources.add(0, cover!!)
                }

                // The SPU image is used only when the table gave no rows at all.
                if (imageSources.isEmpty()) {
                    val productSpuImage = ProductImageHelper.getInstance().findSpuImage(product.sdkProduct)
                    if (productSpuImage != null) {
                        imageSources.add((ApiConfig.imageBaseUrl + productSpuImage.path))
                    }
                }
            }
        }

        findViewById<ViewPager2>(R.id.vp).setAdapter(PagerAdapter())
        findViewById<TextView>(R.id.indicator_tv).text =
            if(imageSources.isEmpty()) "0/0" else "1" + "/" + imageSources.size
        findViewById<ViewPager2>(R.id.vp).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                findViewById<TextView>(R.id.indicator_tv).text =
                    "${(position + 1)}" + "/" + imageSources.size
            }
        })

        // Posted so that the jump happens after the pager has set up its adapter.
        findViewById<ViewPager2>(R.id.vp).post(Runnable {
            selectPage(initialIndex);
        })
    }

    inner class PagerAdapter: RecyclerView.Adapter<PagerViewHolder>() {
        override fun onBindViewHolder(
            holder: PicturePreviewActivity.PagerViewHolder,
            position: Int)
        {
            holder.bindImage()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PicturePreviewActivity.PagerViewHolder {
            val inflate = layoutInflater.inflate(R.layout.item_picture_preview, parent, false)
            return PagerViewHolder(inflate)
        }

        override fun getItemCount(): Int {
            return imageSources.size
        }
    }

    inner class PagerViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        fun bindImage() {
            ImageLoader
                .with(this@PicturePreviewActivity)
                .load(imageSources[adapterPosition])
                .into(itemView.findViewById<PhotoView>(R.id.iv))
        }
    }
}
