package cn.valririo.www.hardware.printer.oject

import com.google.gson.annotations.SerializedName

/** 营养成分表单行（字段名与 Gson 序列化名一致） */
data class ProductNutrientTableRow(
    @SerializedName("Name") private val name: String,
    @SerializedName("Quantity") private val quantity: String,
    @SerializedName("NrvValue") private val nrvValue: String,
)

/** 营养成分表：三个列名与各行 */
data class ProductNutrientTable(
    @SerializedName("NameTitle") private val nameTitle: String,
    @SerializedName("QuantityTitle") private val quantityTitle: String,
    @SerializedName("NrvTitle") private val nrvTitle: String,
    @SerializedName("Rows") private val rows: List<ProductNutrientTableRow>,
)
