/*
 * Serializable value holding one appointment image's remote URL, local path, remark and photo id.
 */
package cn.valririo.www.vo

import java.io.Serializable

data class AppointmentImageEditItem(
    val imageUrl: String? = null,
    val localPath: String? = null,
    val remark: String? = null,
    val photoId: Int = 0,
) : Serializable
