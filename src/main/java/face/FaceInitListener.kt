/*
 * Callbacks that report the outcome of a face recognizer initialization.
 */
package face

import com.pospalface.bean.model.FaceBaseModel

interface FaceInitListener {
    fun error(msg: String)

    fun mooelNotExist(faceBaseModel: FaceBaseModel)

    fun success()
}
