package cn.valririo.www.hostclient.objects.print

import cn.valririo.www.hardware.printer.oject.KdsCodeBuilder

/**
 * 功能：构建默认后厨打印机的 KDS 二维码内容。
 * 参数：orderUid 为订单标识，printType 为打印类型，productItems 为票据商品列表。
 * 返回：二维码字符串。
 */
internal fun buildKitchenKdsCode(
    orderUid: Long,
    printType: Int?,
    productItems: List<ProductPrintWrapper>?
): String {
    // Only the first item's hangItemUid and qty go into the code. A null or empty list passes null
    // for both.
    val firstProduct = productItems?.firstOrNull()?.product
    return KdsCodeBuilder.buildCode(
        orderUid,
        printType,
        firstProduct?.hangItemUid,
        firstProduct?.qty
    )
}

/**
 * 功能：判断后厨票据是否应打印二维码。
 * 参数：productUids 为当前票据商品 uid 列表；hasProductBinding 为通道映射校验函数。
 * 返回：true 表示允许打印二维码，false 表示跳过二维码。
 */
internal fun shouldPrintKdsCode(
    productUids: Collection<Long>,
    hasProductBinding: (Collection<Long>) -> Boolean
): Boolean {
    // An empty list never prints a code, and the binding check is not called.
    if (productUids.isEmpty()) {
        return false
    }
    return hasProductBinding(productUids)
}
