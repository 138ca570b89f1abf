package cn.valririo.www.hardware.printer.oject

import com.google.gson.annotations.SerializedName

/** 营养成分表单行（字段名与 Gson 序列化名一致） */
data class ProductNutrientTableRow(
    @SerializedName("Name") private val name: String,
    @SerializedName("Quantity") private val quantity: String,
    @SerializedName("NrvValue") private val nrvValue: String,
)
