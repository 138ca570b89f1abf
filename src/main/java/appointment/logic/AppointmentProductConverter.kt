/*
 * Converts appointment products into checkout Product objects and copies product lists while
 * carrying their images across. toProducts looks up each enabled product by uid, copies its
 * discount, remark, greeting and batch fields, converts its attributes, copies its images and
 * resolves a bake KDS entry. copyProductsWithImages deep-copies an edited list, then restoreImages
 * gives image-less copies the images of source products that build the same key. The only outside
 * state used is the KDS list in RamStatic, which is read here and never written.
 */
package appointment.logic

import app.db.ProductTable

import cn.valririo.www.mo.Appointment
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ProductAttribute
import cn.valririo.www.util.CommonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.vo.AppointmentProductImage
import cn.valririo.www.vo.KdsBakeResult
import cn.valririo.www.vo.SdkProductAttribute

import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedList

import app.common.RamStatic

object AppointmentProductConverter {

    // ========== 纯逻辑：商品复制工具 ==========

    /**
     * 深拷贝商品列表。
     */
    fun deepCopyProducts(source: List<Product>?): ArrayList<Product> {
        val copied = ArrayList<Product>()
        // A null or empty source gives a new empty list, never null, so callers can add to the
        // result.
        if (source.isNullOrEmpty()) {
            return copied
        }
        for (product in source) {
            copied.add(product.deepCopy())
        }
        return copied
    }

    /**
     * 构建商品唯一性 key。
     * 包含字段：商品UID、数量、手动折扣、折扣类型、备注、祝福语、烘焙KDS、标签（含 selectedQty）。
     */
    private fun buildProductKey(product: Product): String {
        // stripTrailingZeros makes equal amounts produce equal text, so 2.50 and 2.5 both become
        // "2.5" and their keys match.
        val qty = product.qty.stripTrailingZeros().toPlainString()
        val discount = product.manualDiscount?.stripTrailingZeros()?.toPlainString() ?: ""
        val diacount = product.getManualDiacountType()
        val mark = product.remarks ?: ""
        val greet = product.greetings ?: ""
        val kds = product.getBakeKds()?.uid ?: 0L
        // tags 包含 selectedQty
        val tags = product.tags?.joinToString("|") { a ->
            "${a.uid}:${a.attributeGroup}:${a.attributeName}:${a.attributeValue}:${a.selectedQty}"
        } ?: ""
        // Fields are joined with "#" and tags with "|". A missing product uid or KDS becomes 0 and
        // missing text becomes empty, so a null remark and an empty remark give the same key.
        return "${product.sdkProduct?.uid ?: 0L}#$qty#$discount#$diacount#$mark#$greet#$kds#$tags"
    }

    /**
     * 从源商品列表中按 key 取出图片，赋给新商品列表中尚无图片的商品。
     * 同一 key 可能有多个商品，用队列保证一对一匹配，不重复赋值。
     */
    fun restoreImages(source: List<Product>?, result: List<Product>?) {
        if (source.isNullOrEmpty() || result.isNullOrEmpty()) {
            return
        }
        // Each key maps to a first-in, first-out queue of image lists, kept in source order.
        val imageMap = LinkedHashMap<String, LinkedList<List<AppointmentProductImage>?>>()
        for (product in source) {
            if (ListUtils.isEmpty(product.images)) {
                continue
            }
            val key = buildProductKey(product)
            imageMap.getOrPut(key) { LinkedList() }.offer(copyImages(product.images))
        }
        for (product in result) {
            // Products that already have images keep them and take nothing from any queue.
            if (ListUtils.isNotEmpty(product.images)) {
                continue
            }
            val key = buildProductKey(product)
            val queue = imageMap[key] ?: continue
            // Polling consumes the entry. If two source products share a key with images A and B,
            // and three result products build that key, the first gets A, the second gets B, and
            // the third finds the queue empty, gets null and is left without images.
            val images = queue.poll()
            if (!images.isNullOrEmpty()) {
                product.images = images
            }
        }
    }

    /**
     * 复制已编辑的商品，并从源商品中恢复图片。
     * 等价于 editedProducts.deepCopy() + AppointmentProductConverter.restoreImages。
     */
    fun copyProductsWithImages(sourceProducts: List<Product>?, editedProducts: List<Product>?): ArrayList<Product> {
        val result = deepCopyProducts(editedProducts)
        if (result.isEmpty()) {
            return result
        }
        restoreImages(sourceProducts, result)
        return result
    }

    // ========== 商品转换工具 ==========

    /**
     * 将预约单商品列表转换为收银商品列表。
     * 按 uid 查找完整商品，找不到的商品跳过。
     */
    fun toProducts(appointment: Appointment?): ArrayList<Product> {
        val products = ArrayList<Product>()
        val apProducts = appointment?.products ?: return products

        for (apProduct in apProducts) {
            // Products with no quantity are dropped silently, as are products whose uid has no
            // enabled product in ProductTable.
            val qty = apProduct.quantity ?: continue

            // 通过 uid 查找完整的 SdkProduct
            val sku = ProductTable.getInstance().findEnabledByUid(apProduct.productUid) ?: continue
            val product = Product(sku, qty)

            val discount = apProduct.appointDiscount
            // manualDiscount is set only when the appointment has one, while the discount type is
            // copied even when it is null.
            if (discount != null) {
                product.manualDiscount = discount
            }
            product.manualDiacountType = apProduct.discountType
            product.remarks = apProduct.remarks
            product.greetings = apProduct.greetings
            product.groupBatchUId = apProduct.groupBatchUId

            product.tags = convertAttributes(apProduct.attributes)
            product.images = copyImages(apProduct.images)
            product.bakeKds = findOrCreateKdsBakeResult(
                apProduct.crossStoreKdsSettingUid,
                apProduct.crossStoreKdsSettingUserId
            )
            // Each converted product is marked with disableMergeAndSplit = 1 and gets its own
            // freshly generated batchAddUid.
            product.disableMergeAndSplit = 1

            product.batchAddUid = CommonUtil.generateUid()

            products.add(product)
        }
        return products
    }

    /**
     * 从已缓存的 KdsBakeResult 中按 uid 查找，若未找到则新建一个；任一参数为 null 时返回 null。
     */
    private fun findOrCreateKdsBakeResult(kdsUid: Long?, kdsUserId: Long?): KdsBakeResult? {
        if (kdsUid != null && kdsUserId != null) {
            val existingKds = RamStatic.kdsBakeResults
            if (existingKds != null) {
                for (bakeResult in existingKds) {
                    // A match returns the cached instance itself, so any later change to it is
                    // seen through RamStatic.kdsBakeResults.
                    if (bakeResult.uid == kdsUid) {
                        return bakeResult
                    }
                }
            }
            // A newly built result is not added to the cache, so a later call with the same uid
            // builds another one. userId is narrowed with toInt.
            val bakeResult = KdsBakeResult()
            bakeResult.uid = kdsUid
            bakeResult.userId = kdsUserId.toInt()
            return bakeResult
        }
        return null
    }

    /**
     * 将预约单商品属性转换为收银商品属性
     */
    private fun convertAttributes(apps: List<ProductAttribute>?): List<SdkProductAttribute> {
        val attrs = ArrayList<SdkProductAttribute>()
        if (apps == null || apps.isEmpty()) {
            return attrs
        }

        for (app in apps) {
            val q = app.attributeQuantity
            // A missing, zero or negative attribute quantity becomes 1. For example, 0 gives 1,
            // while 2.7 keeps quantity 2.7 and gets selectedQty 2, because toInt drops the
            // fraction.
            val qty = if (q != null && q.compareTo(BigDecimal.ZERO) > 0) {
                q
            } else {
                BigDecimal.ONE
            }

            val a = SdkProductAttribute()
            a.attributeGroup = app.attributeGroup
            a.attributeName = app.attributeName
            a.attributeValue = app.attributeValue
            a.originalAttributeValue = app.attributeValue
            a.packageUid = app.packageUid
            a.setUid(app.productAttributeUid)
            a.setQuantity(qty)
            a.selectedQty = qty.toInt()
            attrs.add(a)
        }

        return attrs
    }

    /**
     * 复制图片列表，空列表返回 null
     */
    private fun copyImages(apImages: List<AppointmentProductImage>?): List<AppointmentProductImage>? {
        if (apImages == null || apImages.isEmpty()) {
            return null
        }
        // The list is new, but the image objects in it are shared with the source.
        return ArrayList(apImages)
    }
}
