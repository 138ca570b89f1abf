/*
 * Shows one product's image, name, stock, price, description and, in wholesale or stock-position
 * mode, its product number and stock position. onCreate reads the product from the launching
 * intent, fills the included part layout and the stock-position text, and only then sets the
 * content view. Nothing else runs after setup.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale

import android.os.Bundle
import android.view.View
import app.navigation.DimenUtil
import selling.SellingManager
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.databinding.ItemStockSearchPartBinding
import cn.valririo.www.android_phone_pos.databinding.PopProductStockPositionBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.AppUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.NumUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkProduct

class PopProductStockPosition : BaseActivity() {

    private lateinit var binding: PopProductStockPositionBinding
    private lateinit var partBinding: ItemStockSearchPartBinding
    private lateinit var sdkProduct: SdkProduct

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PopProductStockPositionBinding.inflate(layoutInflater)
        partBinding = binding.stockSearchPart

        // The cast throws if the intent has no "sdkProduct" extra or holds another type, so the
        // caller must always supply one.
        sdkProduct = intent?.getSerializableExtra("sdkProduct") as SdkProduct
        AppUtil.loadProductImage(partBinding.img, sdkProduct.barcode, DimenUtil.getImageLoader())
        partBinding.nameTv.text = sdkProduct.name
        // Only the label changes with all-stock mode; the number below is always sdkProduct.stock.
        partBinding.allStockStrTv.text = if (FeatureSwitch.isAllStockMode()) {
            getString(R.string.all_stock_str)
        } else {
            getString(R.string.stock)
        }
        partBinding.allStock.text = NumUtil.dcm2String(sdkProduct.stock)
        partBinding.priceTv.text = NumUtil.formatPrice(NumUtil.dcm2String(sdkProduct.sellPrice))
        // Cleared first so the view ends up holding only the description, and the visibility check
        // below then depends solely on whether a description was appended.
        partBinding.extTv.setText("")
        val description = SellingManager.getProductDescription(sdkProduct)
        if (StringUtil.isNotEmpty(description)) {
            partBinding.extTv.append(description)
        }

        if (partBinding.extTv.length() > 0) {
            partBinding.extTv.visibility = View.VISIBLE
        } else {
            partBinding.extTv.visibility = View.GONE
        }

        // Outside these two modes the product number stays hidden and stockPositionTv keeps
        // whatever its layout gives it.
        if (FeatureSwitch.isWholesaleMode() || FeatureSwitch.isStockPositionMode()) {
            partBinding.barcodeTv.text = ""
            val productNumberStr = sdkProduct.attribute4
            if (!StringUtil.isEmpty(productNumberStr)) {
                partBinding.barcodeTv.append(getString(R.string.goods_number_ph, productNumberStr))
                partBinding.barcodeTv.visibility = View.VISIBLE
            } else {
                partBinding.barcodeTv.visibility = View.GONE
            }

            val productCommonAttribute = sdkProduct.productCommonAttribute
            if (productCommonAttribute != null) {
                val stockPosition = productCommonAttribute.stockPosition
                // A null or empty stock position also leaves the layout's text in place.
                if (!StringUtil.isEmpty(stockPosition)) {
                    binding.stockPositionTv.text = stockPosition
                }
            }
        } else {
            partBinding.barcodeTv.visibility = View.GONE
        }
        setContentView(binding.root)
    }

    companion object
}
