/*
 * Keeps one FAIRecognizer that initAsync builds on the TaskRunner and release tears down there,
 * and forwards detect, recognize, getFeature and the feature-store calls to it. initAsync sets
 * initializing; initRecognizer checks the model's localSo file, inits the recognizer and reports
 * through a FaceInitListener; releaseRecognizer deInits it and sets needsInit. Each request call
 * checks readiness with getInitError, runs the native call under the lock that synchronizedMode
 * selects, then reports to a FaceResultListener. Requests made before a successful init, during
 * init or after release get an error message instead.
 */
package face

import android.content.Context
import android.os.Build
import com.pospalface.FAIRecognizer
import com.pospalface.bean.FeatureWithFaceID
import com.pospalface.bean.model.FaceBaseModel
import com.pospalface.bean.model.FaceModel
import com.pospalface.bean.request.FaceDetect
import com.pospalface.bean.request.FaceGetFeature
import com.pospalface.bean.request.FaceRecognize
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import executor.TaskRunner
import app.display.AppLogger
import cn.valririo.www.android_phone_pos.valririo.R
import kotlin.text.contains

/**
 * FaceManager
 * 封装 FAIRecognizer 相关初始化和各种功能调用
 */
object FaceManager {

    private val TAG = FaceManager::class.java.simpleName
    /**
     * Null until an init succeeds, and null again after a failed init or a release.
     */
    private var recognizer: FAIRecognizer? = null

    /**
     * Set by initAsync before the work is queued and cleared when initRecognizer ends, whatever
     * the outcome; getInitError checks it before anything else.
     */
    @Volatile
    private var initializing = false

    /**
     * Set by release and cleared only by a successful init.
     */
    @Volatile
    private var needsInit = false

    /**
     * When true, reads and native calls hold LOCK, which serializes them with init and release;
     * when false they run without it, and detect, recognize, getFeature and the feature calls
     * hold RELEASE_LOCK's read side, so they overlap each other and init but not release.
     */
    @Volatile
    private var synchronizedMode = false

    private val LOCK = Any()

    private val RELEASE_LOCK = ReentrantReadWriteLock()

    /**
     * Runs on the TaskRunner via release; holds RELEASE_LOCK and LOCK so no call, locked or not,
     * sees the recognizer during deInit.
     */
    private fun releaseRecognizer() {
        RELEASE_LOCK.write {
            synchronized(LOCK) {
                recognizer?.deInit()
                recognizer = null
                needsInit = true
            }
        }
    }

    /**
     * Null only when not initializing, a recognizer exists and needsInit is false. Because
     * initializing is checked first, a re-init after release, with recognizer null and needsInit
     * true, reports the please-wait text.
     */
    private fun getInitError(context: Context): String? {
        if (initializing) {
            return context.getString(R.string.face_initializing_please_wait)
        }
        if (recognizer == null || needsInit) {
            return context.getString(R.string.face_not_initialized_please_try_restarting)
        }
        return null
    }

    /**
     * Holds LOCK for the whole native init, so synchronized-mode calls wait while unlocked
     * requests are turned away by the initializing flag. A missing localSo file calls
     * mooelNotExist; a result equal to FAIRecognizer.a clears needsInit and calls success; any
     * other result sends getErrorMessage's text to error and drops the recognizer.
     */
    private fun initRecognizer(faceModel: FaceBaseModel, context: Context, faceInitListener: FaceInitListener) {
        synchronized(LOCK) {
            AppLogger.log("ValririoFace---->$TAG libSoFile = ${(faceModel as FaceModel).localSo}")
            val libSoFile = File((faceModel as FaceModel).localSo)
            if (libSoFile.exists()) {
                recognizer = FAIRecognizer(faceModel as FaceModel)
                AppLogger.log("ValririoFace---->useGpu = ${(faceModel as FaceModel).useGpu}")
                val startTime = System.currentTimeMillis()
                val init = recognizer!!.init(context, (faceModel as FaceModel).useGpu)
                AppLogger.log("${TAG}init耗时：${System.currentTimeMillis() - startTime}")
                if (init == FAIRecognizer.a) {
                    needsInit = false
                    faceInitListener.success()
                } else {
                    faceInitListener.error(getErrorMessage(init))
                    recognizer = null
                }
            } else {
                faceInitListener.mooelNotExist(faceModel)
            }
            // Reached on all three paths, so initAsync can try again after a failure or a missing
            // model.
            initializing = false
        }
    }

    /**
     * Null without a recognizer; outside synchronized mode the read takes no lock at all, not even
     * RELEASE_LOCK.
     */
    val libVersion: String?
        get() {
            if (synchronizedMode) {
                synchronized(LOCK) {
                    recognizer?.let {
                        return it.libVersion
                    }
                }
                return null
            }
            recognizer?.let {
                return it.libVersion
            }
            return null
        }

    val modelVersion: String?
        get() {
            if (synchronizedMode) {
                synchronized(LOCK) {
                    recognizer?.let {
                        return it.modelVersion
                    }
                }
                return null
            }
            recognizer?.let {
                return it.modelVersion
            }
            return null
        }

    @Synchronized
    fun initAsync(context: Context, faceModel: FaceBaseModel, faceInitListener: FaceInitListener) {
        if (recognizer != null) {
            return
        }
        if (initializing) {
            faceInitListener.error(context.getString(R.string.face_initializing_please_wait))
            return
        }
        initializing = true
        TaskRunner.Companion.getInstance().execute {
            initRecognizer(faceModel, context, faceInitListener)
        }
    }

    /**
     * Returns at once; until the queued task runs, the recognizer stays in place and calls keep
     * using it.
     */
    fun release() {
        TaskRunner.Companion.getInstance().execute { releaseRecognizer() }
    }

    /**
     * Taking LOCK makes the switch wait until any init, release or locked call leaves it; calls
     * already past their mode check finish in the mode they read.
     */
    fun setSynchronizedMode(enabled: Boolean) {
        synchronized(LOCK) {
            synchronizedMode = enabled
        }
    }

    /**
     * True means the message has been reported, if a listener was given, and the caller must stop.
     * In unlocked requests it runs under RELEASE_LOCK's read side, so release cannot clear the
     * recognizer between this check and the native call.
     */
    fun rejectIfNotReady(context: Context, listener: FaceResultListener?): Boolean {
        val initError = if (synchronizedMode) {
            synchronized(LOCK) {
                getInitError(context)
            }
        } else {
            getInitError(context)
        }
        initError?.let {
            listener?.error(it)
            return true
        }
        return false
    }

    fun isInitializing(): Boolean = initializing

    /**
     * startTime precedes locking, so the logged time includes lock waits. In synchronized mode a
     * readiness error is held in messageError and reported after LOCK is left; otherwise
     * rejectIfNotReady reports it inside the read lock and the method returns. The final success
     * or getErrorMessage text is reported outside any lock.
     */
    fun recognize(context: Context, request: FaceRecognize, listener: FaceResultListener) {
        val startTime = System.currentTimeMillis()
        var messageError: String? = null
        // Only read after the native call has replaced it; a readiness error returns first.
        var resultCode = FAIRecognizer.a
        if (synchronizedMode) {
            synchronized(LOCK) {
                messageError = getInitError(context)
                if (messageError == null) {
                    resultCode = recognizer!!.recognize(
                        request.bitmap,
                        request.locationList,
                        request.withLocation,
                        request.maxFaceNum,
                        request.probThreshold,
                        request.minFaceSize,
                        request.qualityControl,
                        request.topK,
                        request.faceList
                    )
                }
            }
        } else {
            RELEASE_LOCK.read {
                if (rejectIfNotReady(context, listener)) {
                    // Non-local return out of the inline read block; the read lock is released and
                    // nothing more is reported.
                    return
                } else {
                    resultCode = recognizer!!.recognize(
                        request.bitmap,
                        request.locationList,
                        request.withLocation,
                        request.maxFaceNum,
                        request.probThreshold,
                        request.minFaceSize,
                        request.qualityControl,
                        request.topK,
                        request.faceList
                    )
                }
            }
        }
        messageError?.let {
            listener.error(it)
            return
        }
        AppLogger.log("$TAG recognize耗时：${System.currentTimeMillis() - startTime}")
        if (resultCode == FAIRecognizer.a) {
            listener.success()
        } else {
            listener.error(getErrorMessage(resultCode))
        }
    }

    /**
     * Same locking, timing and reporting steps as recognize.
     */
    fun getFeature(context: Context, request: FaceGetFeature, listener: FaceResultListener) {
        val startTime = System.currentTimeMillis()
        var messageError: String? = null
        var resultCode = FAIRecognizer.a
        if (synchronizedMode) {
            synchronized(LOCK) {
                messageError = getInitError(context)
                if (messageError == null) {
                    resultCode = recognizer!!.getFeature(
                        request.bitmap,
                        request.maxFaceNum,
                        request.probThreshold,
                        request.minFaceSize,
                        request.qualityControl,
                        request.featLocList
                    )
                }
            }
        } else {
            RELEASE_LOCK.read {
                if (rejectIfNotReady(context, listener)) {
                    return
                } else {
                    resultCode = recognizer!!.getFeature(
                        request.bitmap,
                        request.maxFaceNum,
                        request.probThreshold,
                        request.minFaceSize,
                        request.qualityControl,
                        request.featLocList
                    )
                }
            }
        }
        messageError?.let {
            listener.error(it)
            return
        }
        AppLogger.log("${TAG}getFeature耗时：${System.currentTimeMillis() - startTime}")
        if (resultCode == FAIRecognizer.a) {
            listener.success()
        } else {
            listener.error(getErrorMessage(resultCode))
        }
    }

    /**
     * Same steps as recognize, calling detect.
     */
    fun detect(context: Context, request: FaceDetect, listener: FaceResultListener) {
        val startTime = System.currentTimeMillis()
        var messageError: String? = null
        var resultCode = FAIRecognizer.a
        if (synchronizedMode) {
            synchronized(LOCK) {
                messageError = getInitError(context)
                if (messageError == null) {
                    resultCode = recognizer!!.detect(
                        request.bitmap,
                        request.maxFaceNum,
                        request.probThreshold,
                        request.minFaceSize,
                        request.qualityControl,
                        request.locationList
                    )
                }
            }
        } else {
            RELEASE_LOCK.read {
                if (rejectIfNotReady(context, listener)) {
                    return
                } else {
                    resultCode = recognizer!!.detect(
                        request.bitmap,
                        request.maxFaceNum,
                        request.probThreshold,
                        request.minFaceSize,
                        request.qualityControl,
                        request.locationList
                    )
                }
            }
        }
        messageError?.let {
            listener.error(it)
            return
        }
        AppLogger.log("$TAG detect耗时：${System.currentTimeMillis() - startTime}")
        if (resultCode == FAIRecognizer.a) {
            listener.success()
        } else {
            listener.error(getErrorMessage(resultCode))
        }
    }

    fun getErrorMessage(errorCode: Int): String = FAIRecognizer.a(errorCode)

    /**
     * Returns -1 when there is no recognizer, else the recognizer's result; unlike the requests,
     * initializing and needsInit are not checked.
     */
    fun clearFeatures(): Int {
        if (synchronizedMode) {
            synchronized(LOCK) {
                return recognizer?.clearFeature() ?: -1
            }
        }
        return RELEASE_LOCK.read { recognizer?.clearFeature() ?: -1 }
    }

    /**
     * Same lock choice and -1 result as clearFeatures.
     */
    fun deleteFeature(faceID: String): Int {
        if (synchronizedMode) {
            synchronized(LOCK) {
                return recognizer?.deleteFeature(faceID) ?: -1
            }
        }
        return RELEASE_LOCK.read { recognizer?.deleteFeature(faceID) ?: -1 }
    }

    /**
     * Passes the whole list in one native call, with the same lock choice and -1 result.
     */
    fun pushFeatures(featureWithFaceIDs: ArrayList<FeatureWithFaceID>): Int {
        if (synchronizedMode) {
            synchronized(LOCK) {
                return recognizer?.pushFeature(featureWithFaceIDs) ?: -1
            }
        }
        return RELEASE_LOCK.read { recognizer?.pushFeature(featureWithFaceIDs) ?: -1 }
    }

    /**
     * Case-sensitive checks: a PRODUCT containing "rk3568" or a MODEL containing "3568" gives
     * true, so a PRODUCT of "RK3568" matches only if MODEL contains "3568".
     */
    fun isRk3568Device(): Boolean {
        val product = Build.PRODUCT
        if (product?.contains("rk3568") == true) {
            return true
        }
        val model = Build.MODEL
        return model?.contains("3568") == true
    }
}
