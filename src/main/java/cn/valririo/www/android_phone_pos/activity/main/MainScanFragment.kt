/*
 * Runs a camera barcode scanner and posts each decoded code as an InputEvent of type 0 on the Otto
 * bus. A result is handled only if several checks pass: the fragment is active and visible, the
 * host is not starting, and at least a second has passed since the last handled result. A handled
 * result beeps, posts the event and schedules a timer that re-arms decoding. The isStarting flag
 * is set through setStarting from the host on resume. While it is true, results are dropped and
 * the quick cart panel is made unclickable. scanDisposable is shared by the restart timer,
 * setStarting and the pause and destroy callbacks, and each of them disposes any pending restart.
 */
package cn.valririo.www.android_phone_pos.activity.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import barcode.ScanResult
import barcode.ScanResultCallback
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.ClickGuard
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.MLCompoundBarcodeView
import io.reactivex.disposables.Disposable
import com.squareup.otto.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MainScanFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): MainScanFragment {
            return MainScanFragment()
        }
    }

    /**
     * Flipped only in toggleTorch, so it tracks the button presses, not a state read back from the
     * camera.
     */
    private var isTorchOn = false

    private var beepManager: BeepManager? = null

    /**
     * Created in onViewCreated. setStarting checks isInitialized because it is public and may run
     * before the view exists.
     */
    private lateinit var quickCarPanel: QuickCartHelper

    /**
     * Pending restart timer; disposing it before every new schedule means only the latest restart
     * can fire.
     */
    private var scanDisposable: Disposable? = null

    private var isStarting = false

    private val barcodeCallback = object : ScanResultCallback {
        override fun onScanResult(barcodeResult: ScanResult) {
            if (!isActive()) {
                return
            }

            if (!this@MainScanFragment.isVisible) {
                return
            }

            // While the host is starting, results are dropped without updating the debounce time.
            if (isStarting) {
                return
            }

            // Results arriving within a second of the last handled one are ignored
            val now = System.currentTimeMillis()
            // With currentTime at 1000, a result at 1500 is ignored and one at 2100 is handled.
            // The first result is always handled because currentTime starts at 0.
            if (now - currentTime > 1000) {
                currentTime = now
                this@MainScanFragment.view?.findViewById<MLCompoundBarcodeView>(R.id.barcode_v)?.e()
                beepManager?.playBeepSoundAndVibrate()
                val inputEvent = InputEvent()
                inputEvent.type = 0
                // A null text becomes an empty string, so the event is still posted.
                inputEvent.data = barcodeResult.text?.trim() ?: ""
                BusProvider.getInstance().post(inputEvent)
                // Decoding is re-armed about a second later, and resumeDecoding re-checks the
                // fragment's state then.
                scheduleRestart(1000)
            }
        }

        override fun onResultPoints(list: List<ResultPoint>) {
        }

        // Lives in the callback object, so it persists across results for the fragment's lifetime.
        private var currentTime: Long = 0

    }

    // Devices with more than one camera are switched to camera 0
    private fun configureCamera() {
        // Only applies when more than one camera is reported; the requested camera id is forced to
        // 0.
        if (ClickGuard.cameraCount() > 1) {
            val settings = requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).getBarcodeView().getCameraSettings()
            if (settings.getRequestedCameraId() != 0) {
                settings.setRequestedCameraId(0)
            }
            if (requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).getBarcodeView().isPreviewActive()) {
                requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).e()
            }
            // The edited settings object is written back to the barcode view after the preview
            // check.
            requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).getBarcodeView().setCameraSettings(settings)
        }
    }

    private fun toggleTorch() {
        if (isTorchOn) {
            requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).h()
        } else {
            requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).i()
        }
        isTorchOn = !isTorchOn
    }

    private fun goBack() {
        activity?.onBackPressed()
    }

    @SuppressLint("CheckResult")
    private fun scheduleRestart(delayMs: Int) {
        scanDisposable?.dispose()
        scanDisposable = Observable.timer(delayMs.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                resumeDecoding()
            }
    }

    /**
     * Applies the same checks as the scan callback plus isHidden. If any fails, decoding stays off
     * until setStarting or another restart runs.
     */
    private fun resumeDecoding() {
        if (!isActive()) {
            return
        }

        if (!this@MainScanFragment.isVisible) {
            return
        }

        if (isHidden) {
            return
        }

        if (isStarting) {
            return
        }

        requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).b(barcodeCallback)
        requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).g()
    }

    /**
     * The flag and panel are updated and any pending restart is disposed even when the fragment is
     * not active.
     */
    fun setStarting(starting: Boolean) {
        isStarting = starting
        if (this::quickCarPanel.isInitialized) {
            quickCarPanel.setClickable(!starting)
        }

        scanDisposable?.dispose()

        if (!isActive()) {
            return
        }

        // Decoding is re-armed only when not starting and the fragment is shown and not hidden.
        if (!starting && isVisible && !isHidden) {
            requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).b(barcodeCallback)
            requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).g()
        } else {
            requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).e()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Needs onViewCreated to have run, since quickCarPanel is used without an initialization
        // check.
        quickCarPanel.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Passes RefreshEvent from the bus straight to the quick cart panel.
     */
    @Subscribe
    fun onCaculateEvent(event: RefreshEvent) {
        quickCarPanel.onCaculateEvent(event)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The scan colour set here is replaced in onDestroyView with colorPrimaryDark from the
        // statebutton resources.
        ClickGuard.setStatusBarColor(requireActivity(), R.color.check_scan_bg)
        // Kept in rootView so onViewCreated can hand it to QuickCartHelper.
        rootView = inflater.inflate(R.layout.activity_main_scan, container, false)
        return rootView
    }

    override fun onDestroyView() {
        scanDisposable?.dispose()
        ClickGuard.setStatusBarColor(requireActivity(), deadline.statebutton.R.color.colorPrimaryDark)
        super.onDestroyView()
    }

    override fun onPause() {
        // Disposing first stops a pending timer from re-arming decoding after pause.
        scanDisposable?.dispose()
        requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).e()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A host other than MainActivity counts as not starting.
        val mainActivity: MainActivity? = if (activity is MainActivity) {
            activity as MainActivity
        } else {
            null
        }
        setStarting(mainActivity?.isStarting() ?: false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // QuickCartHelper casts this activity to BaseActivity, so the host must be one.
        quickCarPanel = QuickCartHelper(activity as FragmentActivity?, rootView)
        quickCarPanel.setup(savedInstanceState)

        requireView().findViewById<ImageView>(R.id.right_iv).setOnClickListener {
            toggleTorch()
        }

        requireView().findViewById<ImageView>(R.id.left_iv).setOnClickListener {
            goBack()
        }

        quickCarPanel.updateCheckoutButton()
        configureCamera()
        beepManager = BeepManager(requireActivity())
        // The callback is attached here. onResume then calls setStarting, which decides whether
        // decoding resumes.
        requireView().findViewById<MLCompoundBarcodeView>(R.id.barcode_v).b(barcodeCallback)
    }
}
