/*
 * Lets the user crop and rotate a photo of a document, then recognizes it as a table on a server,
 * stores the result locally and passes it on. onCreate reads the intent extras and initViews loads
 * the image into the uCrop view. Confirm crops the image to PNG, and startRecognition compresses
 * it with Luban and works on a background thread. Type 0 goes through recognizeTicket, where
 * detectHeader and then normalizeTable reshape the OcrTable; every other type goes through
 * recognizeByUpload. onSuccess then returns the result to the caller, opens the flow-in table
 * screen or posts bus events.
 */
package cn.valririo.www.android_phone_pos.activity.ocr

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import app.config.ApiConfig
import app.config.FileUploadRequest
import app.config.FutureApiRequest

import app.db.OrcAnalyzeTicketDao

import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ClosePageEvent
import cn.valririo.www.otto.OrcAnalyzeDataEvent
import cn.valririo.www.util.AsyncTaskRunner
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.DensityUtil
import cn.valririo.www.util.Encryption
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.FileStorageUtil
import cn.valririo.www.util.JsonFieldUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.OcrTable
import cn.valririo.www.vo.OrcAnalyzeData

import com.android.volley.toolbox.RequestFuture
import com.yalantis.ucrop.GestureCropImageView
import com.yalantis.ucrop.OverlayView
import com.yalantis.ucrop.TransformImageView
import com.yalantis.ucrop.UCropView

import app.hang.CompressOptions

import crop.CropCallback

import com.squareup.otto.Subscribe

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import popup.DiscountPopupWindow


import app.common.RamStatic

import app.ui.product.CashierSettings

import top.zibin.luban.Luban

/**
 * Cropping screen for recognition; the crop view, the loading popup and the two intent flags below
 * decide how a finished recognition leaves this screen.
 */
class OcrCropActivity : BaseActivity() {
    /**
     * 0 selects recognizeTicket and any other value selects recognizeByUpload; it is also
     * forwarded to the camera screen and stored with each saved record.
     */
    private var type = 0
    private lateinit var mGestureCropImageView: GestureCropImageView
    private lateinit var mOverlayView: OverlayView
    private lateinit var coverView: FrameLayout
    /**
     * When true, results go back through setResult and the camera is started for a result, instead
     * of opening or replacing screens.
     */
    private var returnToOcrWeb = false
    /**
     * Set only by showLoadingPopup and cleared only by dismissLoadingPopup; while true, back
     * presses are ignored and the popup is not shown again.
     */
    private var isLoading = false
    private var loadingPopup: DiscountPopupWindow? = null
    /**
     * Written by recognizeTicket on the background thread and read in onSuccess on the main
     * thread, hence volatile; it stays empty for the upload path.
     */
    @Volatile
    private var resultImagePath = ""

    /**
     * Cell kinds that detectHeader compares between the captions and the first row.
     */
    private enum class CaptionType {
        EMPTY,
        NUMBER,
        STRING
    }

    /**
     * Pure helpers, with no activity state, that classify captions and cells and do the number
     * parsing used to reshape OCR tables.
     */
    companion object {
        /**
         * 常见尺寸
         */
        private val sizeNames = hashSetOf(
            "XXS", "XS", "S", "M", "L", "XL", "XXL", "XXXL", "2XL", "3XL", "4XL", "5XL", "6XL",
            "80", "90", "100", "110", "120", "130", "140", "150",
            "25", "26", "27", "28", "29",
            "均码", "一码", "二码", "加大", "特大"
        )

        /**
         * 纯数字尺寸：20~50，或 70~190 之间的整十数
         */
        private fun isSizeNumber(title: String): Boolean {
            // Non-numeric text such as "2XL" or "170/92A" fails toIntOrNull and returns false
            // here. For example 25 and 45 pass, 80 passes as a multiple of ten, while 85, 60 and
            // 200 fail.
            val size = title.toIntOrNull() ?: return false
            return if (size in 20..50) {
                true
            } else if (size in 70..190) {
                size % 10 == 0
            } else {
                false
            }
        }

        /**
         * 尺码：常见尺寸、纯数字尺寸、2XL 这类写法或 170/92A 这类格式
         */
        private fun isSize(title: String): Boolean {
            // Both regexes must match the whole caption: "10XL" matches the first and "170/92A"
            // the second. The caption is expected to be normalized and uppercased already.
            return sizeNames.contains(title) || isSizeNumber(title) || Regex("[1-9]\\d?XL").matches(title) || Regex("\\d{3}/\\d{2,3}[A-Z]").matches(title)
        }

        private fun normalizeCaption(caption: String?): String {
            // Removes half- and full-width spaces and line breaks, turns the full-width slash into
            // "/", then uppercases with Locale.ROOT, so " 2 xl " becomes "2XL" and "qty" becomes
            // "QTY".
            return caption?.replace(" ", "")?.replace("　", "")?.replace("／", "/")?.replace("\n", "")?.replace("\r", "")
                ?.trim()?.uppercase(Locale.ROOT) ?: ""
        }

        /**
         * Needs an exact match after normalization, unlike the price and amount checks, which
         * match substrings.
         */
        private fun isQuantityCaption(caption: String?) = when (normalizeCaption(caption)) {
            "数量", "库存", "入库数量", "QTY" -> true
            else -> false
        }

        /**
         * Substring match, so any caption that contains one of these words counts; normalizeTable
         * uses only the first matching column as the price.
         */
        private fun isPriceCaption(caption: String?): Boolean {
            val text = normalizeCaption(caption)
            return text.contains("结算价")
                    || text.contains("进价")
                    || text.contains("采购价")
                    || text.contains("成本")
                    || text.contains("单价")
                    || text.contains("售价")
        }

        /**
         * Substring match; normalizeTable recalculates every matching column that is not also a
         * size column.
         */
        private fun isAmountCaption(caption: String?): Boolean {
            val text = normalizeCaption(caption)
            return text.contains("结算额")
                    || text.contains("金额")
                    || text.contains("小计")
                    || text.contains("总价")
        }

        /**
         * An empty caption is never a size column.
         */
        private fun isSizeCaption(caption: String?): Boolean {
            val text = normalizeCaption(caption)
            if (text.isEmpty()) return false
            return isSize(text)
        }

        /**
         * Only the first non-blank cell decides: ["", "合计", "100"] is a summary row, but ["A1",
         * "合计"] is not; a row of only blanks is not.
         */
        private fun isSummaryRow(row: List<String?>): Boolean {
            for (value in row) {
                val text = value?.replace(" ", "")?.trim() ?: ""
                if (text.isEmpty()) {
                    continue
                }
                return text.startsWith("合计") || text.startsWith("总计") || text.startsWith("小计")
            }
            return false
        }

        /**
         * Removes thousands separators, both yen signs and one trailing percent sign before
         * parsing, so "¥1,200.50" gives 1200.50 and "15%" gives 15. Unparsable text gives null
         * instead of throwing.
         */
        private fun parseDecimal(value: String): BigDecimal? {
            val text = value.replace(",", "")
                .replace("￥", "")
                .replace("¥", "")
                .removeSuffix("%")
                .trim()
            if (text.isEmpty()) {
                return null
            }
            return try {
                BigDecimal(text)
            } catch (_: NumberFormatException) {
                null
            }
        }

        /**
         * For example null or "  " is EMPTY, "¥3" is NUMBER because parseDecimal accepts it, and
         * "M" is STRING.
         */
        private fun classifyCell(value: String?): CaptionType {
            val text = value?.trim() ?: ""
            if (text.isEmpty()) {
                return CaptionType.EMPTY
            }
            return if (parseDecimal(text) != null) {
                CaptionType.NUMBER
            } else {
                CaptionType.STRING
            }
        }

        /**
         * An index outside the row gives "", so rows shorter than the header and the index -1 are
         * tolerated.
         */
        private fun getCellOrEmpty(row: List<String>, index: Int): String {
            return if (index !in row.indices) {
                ""
            } else {
                row[index].orEmpty()
            }
        }

        /**
         * A column is kept if it has a caption, or if any row other than a summary row has text in
         * it; summary rows alone never keep a column.
         */
        private fun hasColumnContent(
            columns: List<OcrTable.ColumnsDTO>,
            rows: List<List<String>>,
            columnIndex: Int
        ): Boolean {
            if (!TextUtils.isEmpty(columns[columnIndex].caption)) {
                return true
            }
            for (row in rows) {
                if (isSummaryRow(row)) {
                    continue
                }
                if (!TextUtils.isEmpty(getCellOrEmpty(row, columnIndex))) {
                    return true
                }
            }
            return false
        }

        /**
         * Multiplies the price cell by the quantity and rounds half-up to two places: price "35.5"
         * and quantity "3" give "106.50". It returns null when there is no price column or either
         * value fails to parse, so the caller keeps the original cell.
         */
        private fun calcAmount(
            row: List<String>,
            priceColumnIndex: Int,
            quantity: String
        ): String? {
            if (priceColumnIndex < 0) {
                return null
            }
            val price = parseDecimal(getCellOrEmpty(row, priceColumnIndex)) ?: return null
            val quantityValue = parseDecimal(quantity) ?: return null
            return price.multiply(quantityValue).setScale(2, RoundingMode.HALF_UP).toPlainString()
        }

    }

    /**
     * Attached to the crop image view by initViews; a load failure closes the screen.
     */
    private val transformListener: TransformImageView.TransformImageListener = object : TransformImageView.TransformImageListener {
        override fun onLoadComplete() {
            // Hides the loading shown before loadImage, then fades the crop view in over 300 ms.
            hideLoading()
            findViewById<UCropView>(R.id.ucrop).animate().alpha(
                1f
            ).setDuration(300).interpolator = AccelerateInterpolator()
        }

        override fun onLoadFailure(e: Exception) {
            finish()
        }

        override fun onScale(currentScale: Float) {
        }

        override fun onRotate(currentAngle: Float) {
        }
    }

    /**
     * Dismisses the popup only when it exists and is showing, but always clears isLoading, so back
     * presses work again.
     */
    private fun dismissLoadingPopup() {
        loadingPopup?.takeIf { it.isShowing }?.dismiss()
        isLoading = false
    }

    /**
     * Returns null for a missing or absent file, which makes loadImage finish the screen. On API
     * 24 and above it tries the package's fileProvider authority and falls back to a file URI if
     * FileProvider rejects the path.
     */
    private fun getUriFromFile(file: File?): Uri? {
        if (file == null || !file.exists()) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= 24) {
            try {
                FileProvider.getUriForFile(this, "${application.packageName}.fileProvider", file)
            } catch (_: IllegalArgumentException) {
                Uri.fromFile(file)
            }
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * 有表头时把尺码列拆开：每个尺码列生成一行，尺码列的表头放进“尺寸”列，
     * 该列的值作为数量，金额列按单价和数量重新计算
     */
    private fun normalizeTable(ocrTable: OcrTable) {
        // Runs only when the feature switch is on and detectHeader has marked a header. Example:
        // columns [款号, S, M, L, 数量, 单价, 金额] with row [A1, 2, 3, "", 5, 10, 50] become [款号, 尺寸, 数量,
        // 单价, 金额] with rows [A1, S, 2, 10, 20.00], [A1, M, 3, 10, 30.00] and [A1, L, "", 10, 50].
        if (!FeatureSwitch.isSizeSplitEnabled() || ocrTable.hasHeader != true) {
            return
        }
        val columns = ocrTable.columns
        val rows = ocrTable.rows
        if (!ListUtils.isNotEmpty(columns) || !ListUtils.isNotEmpty(rows)) {
            return
        }
        // Size columns are found by their captions only; with none, the table is left as it is.
        val sizeIndexes = columns.indices.filter { isSizeCaption(columns[it].caption) }
        if (sizeIndexes.isEmpty()) {
            return
        }
        val sizeIndexSet = sizeIndexes.toHashSet()
        // Either index is -1 when no caption matches; the price index only feeds calcAmount, which
        // then returns null.
        val quantityIndex = columns.indexOfFirst { isQuantityCaption(it.caption) }
        val priceIndex = columns.indexOfFirst { isPriceCaption(it.caption) }
        val amountIndexes = columns.indices
            .filter { it !in sizeIndexSet && isAmountCaption(columns[it].caption) }
            .toHashSet()
        // Size columns are always dropped, and so are columns with neither a caption nor content;
        // this list fixes the order of the output columns.
        val keepColumnIndexes = columns.indices
            .filter { it !in sizeIndexSet && hasColumnContent(columns, rows, it) }
        // The 尺寸 column goes right before the quantity column. When there is no quantity column,
        // indexOf(-1) is -1, so 尺寸 is appended at the end.
        val insertSizeColumnPosition = keepColumnIndexes.indexOf(quantityIndex).takeIf { it >= 0 }
            ?: keepColumnIndexes.size
        val normalizedRows = ArrayList<List<String>>()
        // Summary rows are dropped, and every other row expands into one row per size column, even
        // when that size cell is empty.
        for (row in rows) {
            if (isSummaryRow(row)) {
                continue
            }
            for (sizeColumnIndex in sizeIndexes) {
                getCellOrEmpty(row, sizeColumnIndex)
                normalizedRows.add(
                    buildRow(
                        row = row,
                        columns = columns,
                        keepColumnIndexes = keepColumnIndexes,
                        insertSizeColumnPosition = insertSizeColumnPosition,
                        sizeColumnIndex = sizeColumnIndex,
                        quantityColumnIndex = quantityIndex,
                        priceColumnIndex = priceIndex,
                        amountColumnIndexes = amountIndexes
                    )
                )
            }
        }
        // With only summary rows nothing is produced, and the original columns and rows are kept.
        if (normalizedRows.isEmpty()) {
            return
        }
        // Builds the header in the same positional order as buildRow, so both must change together
        // or cells will shift under the wrong captions.
        val normalizedColumns = ArrayList<OcrTable.ColumnsDTO>()
        for (position in keepColumnIndexes.indices) {
            if (position == insertSizeColumnPosition) {
                normalizedColumns.add(newColumn("尺寸"))
            }
            val columnIndex = keepColumnIndexes[position]
            normalizedColumns.add(newColumn(columns[columnIndex].caption.orEmpty()))
        }
        if (insertSizeColumnPosition >= keepColumnIndexes.size) {
            normalizedColumns.add(newColumn("尺寸"))
        }
        // Without a quantity column, buildRow appends the size cell value last, so a 数量 header is
        // appended to match it.
        if (quantityIndex < 0) {
            normalizedColumns.add(newColumn("数量"))
        }
        ocrTable.columns = normalizedColumns
        ocrTable.rows = normalizedRows
    }

    /**
     * 检测是否有表头
     *
     * 表头与第一行有任一列的类型（空、数字、文字）不同，或列数与第一行不一致时，视为有表头。
     *
     * 没有表头时，会把表头文字作为第一行数据插入，并清空表头
     */
    private fun detectHeader(ocrTable: OcrTable) {
        // Must run before normalizeTable, which only reshapes tables marked with a header. Rows
        // must be a mutable list, because a header without one is moved into it.
        val columns = ocrTable.columns
        val rows = ocrTable.rows
        if (!ListUtils.isNotEmpty(columns) || !ListUtils.isNotEmpty(rows)) {
            return
        }
        val firstRow = rows[0]
        // A column count that differs from the first row means a header is assumed without
        // comparing cells.
        if (columns.size != firstRow.size || columns.isEmpty()) {
            ocrTable.hasHeader = true
            return
        }
        val hasHeader = isHeaderRow(columns, firstRow)
        ocrTable.hasHeader = hasHeader
        // Example: captions [A1, 5] and first row [B2, 6] classify the same, so the captions are
        // moved down as a new first row and blanked. Captions [款号, 数量] with [A1, 5] differ in the
        // second column, so they stay a header.
        if (!hasHeader) {
            val firstRowValues = ArrayList<String>()
            for (column in columns) {
                firstRowValues.add(column.caption.orEmpty())
                column.caption = ""
            }
            rows.add(0, firstRowValues)
        }
    }

    /**
     * Any column whose caption kind differs from the first row's cell kind counts as a header. It
     * indexes firstRow by the caption indexes, which relies on the caller's equal-size check.
     */
    private fun isHeaderRow(
        columns: List<OcrTable.ColumnsDTO>,
        firstRow: List<String>
    ): Boolean {
        for (i in columns.indices) {
            if (classifyCell(columns[i].caption) != classifyCell(firstRow[i])) {
                return true
            }
        }
        return false
    }

    /**
     * Produces one output row for a single size column, in the same layout normalizeTable builds
     * for the captions. The size caption goes into the 尺寸 slot, and the size cell value replaces
     * the quantity.
     */
    private fun buildRow(
        row: List<String>,
        columns: List<OcrTable.ColumnsDTO>,
        keepColumnIndexes: List<Int>,
        insertSizeColumnPosition: Int,
        sizeColumnIndex: Int,
        quantityColumnIndex: Int,
        priceColumnIndex: Int,
        amountColumnIndexes: Set<Int>
    ): List<String> {
        val normalizedRow = ArrayList<String>()
        val sizeValue = getCellOrEmpty(row, sizeColumnIndex)
        for (position in keepColumnIndexes.indices) {
            if (position == insertSizeColumnPosition) {
                normalizedRow.add(columns[sizeColumnIndex].caption.orEmpty())
            }
            val columnIndex = keepColumnIndexes[position]
            // The original quantity value is discarded in favour of this size's count.
            if (columnIndex == quantityColumnIndex) {
                normalizedRow.add(sizeValue)
            } else if (columnIndex in amountColumnIndexes) {
                // Amounts are recalculated from the price and this size's count, and the original
                // amount is kept when that fails.
                normalizedRow.add(
                    calcAmount(row, priceColumnIndex, sizeValue) ?: getCellOrEmpty(row, columnIndex)
                )
            } else {
                normalizedRow.add(getCellOrEmpty(row, columnIndex))
            }
        }
        if (insertSizeColumnPosition >= keepColumnIndexes.size) {
            normalizedRow.add(columns[sizeColumnIndex].caption.orEmpty())
        }
        if (quantityColumnIndex < 0) {
            normalizedRow.add(sizeValue)
        }
        return normalizedRow
    }

    private fun newColumn(caption: String): OcrTable.ColumnsDTO {
        return OcrTable.ColumnsDTO().apply { this.caption = caption }
    }

    /**
     * Must run before initViews, whose take-picture handler forwards both values.
     */
    private fun readIntentExtras() {
        type = intent.getIntExtra("type", 0)
        returnToOcrWeb = intent.getBooleanExtra("return_to_ocr_web", false)
    }

    /**
     * Sets up the crop view, the rotate, reset, retake and confirm buttons, and starts the first
     * image load with loading shown.
     */
    private fun initViews() {
        val padding2 = DensityUtil.dp2px(this, 20f)
        DensityUtil.dp2px(this, 18f)
        val uCropView = findViewById<UCropView>(R.id.ucrop)
        mGestureCropImageView = uCropView.cropImageView
        mOverlayView = uCropView.overlayView
        coverView = uCropView.coverView
        // The same 20 dp padding is applied to the image and the overlay so the crop frame lines
        // up with the image.
        mGestureCropImageView.setPadding(padding2, padding2, padding2, padding2)
        mOverlayView.setPadding(padding2, padding2, padding2, padding2)
        mOverlayView.freestyleCropMode = OverlayView.FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH
        mGestureCropImageView.setTransformImageListener(transformListener)
        findViewById<TextView>(R.id.take_picture).setOnClickListener {
            val intent = Intent(this, OcrCameraActivity::class.java).apply {
                putExtra("type", type)
                putExtra("return_to_ocr_web", returnToOcrWeb)
            }
            // When returning to the web flow, this screen stays open and passes on the camera's
            // result in onActivityResult; otherwise the camera replaces it.
            if (returnToOcrWeb) {
                startActivityForResult(intent, 4104)
            } else {
                startActivity(intent)
                finish()
            }
        }
        findViewById<TextView>(R.id.restoration_tv).setOnClickListener {
            // Resetting gives the crop view a new image view, so the field is fetched again and
            // padded before the image is reloaded.
            findViewById<UCropView>(R.id.ucrop).resetCropImageView()
            mGestureCropImageView = findViewById<UCropView>(R.id.ucrop).cropImageView
            mGestureCropImageView.setPadding(padding2, padding2, padding2, padding2)
            loadImage(intent)
        }
        findViewById<TextView>(R.id.left_tv).setOnClickListener {
            rotateImage(-90)
        }
        findViewById<TextView>(R.id.right_tv).setOnClickListener {
            rotateImage(90)
        }
        findViewById<TextView>(R.id.confirm_tv).setOnClickListener {
            // Shows the blocking popup before cropping; it is dismissed on a failed crop or when
            // recognition ends.
            showLoadingPopup()
            cropAndSave()
        }
        showLoading()
        loadImage(intent)
    }

    /**
     * Rotates by the given degrees, then snaps the image back so it still covers the crop bounds.
     */
    private fun rotateImage(i: Int) {
        mGestureCropImageView.postRotate(i.toFloat())
        mGestureCropImageView.setImageToWrapCropBounds()
    }

    /**
     * Loads INPUT_PATH into the crop view, with a new file in the crop directory as the crop
     * output. A missing input or any exception closes the screen.
     */
    private fun loadImage(intent: Intent) {
        val inputPath = intent.getStringExtra("INPUT_PATH")
        val inputUri = getUriFromFile(FileStorageUtil.getFile(inputPath))
        val dataSource = FileStorageUtil.createFileName()
        val tempFile = File(FileStorageUtil.getCropDir(), dataSource)
        val outputUri = Uri.fromFile(tempFile)
        if (inputUri != null && outputUri != null) {
            try {
                // A bounds-only decode reads the image size without loading pixels; the size sets
                // the crop aspect ratio to match the photo.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(inputPath, options)
                val width = options.outWidth.toFloat()
                val height = options.outHeight.toFloat()
                options.inJustDecodeBounds = false
                setAspectRatio(width, height)
                mGestureCropImageView.setImageUri(inputUri, outputUri)
            } catch (_: Exception) {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Does nothing while finishing, while a popup is already up or when isActive is false, so
     * isLoading stays false in those cases.
     */
    private fun showLoadingPopup() {
        if (isFinishing || isLoading) {
            return
        }
        if (!isActive) {
            return
        }
        // The popup is inflated once and reused on later confirms.
        if (loadingPopup == null) {
            val contentView = View.inflate(this, R.layout.pop_analyze_ticket_loading, null)
            loadingPopup = DiscountPopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        loadingPopup!!.run {
            setBackgroundDrawable(ColorDrawable())
            showAtLocation(window.decorView, 17, 0, 0)
        }
        isLoading = true
    }

    /**
     * Runs on the background thread and blocks up to 30 s on each of two requests: the image
     * upload, then a completion call given the uploaded image's URL. Any failed response returns
     * "", which onSuccess reports as a failed recognition.
     */
    private fun recognizeByUpload(imagePath: String, timeMills: Long): String {
        val path = "productImages/" + RamStatic.loginAccount.userId + "/" + MoneyUtil.generateId() + ".jpg"
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/image/uploadimage?path=") + path + "&account=" + RamStatic.loginAccount.account
        val headers = HashMap(ApiConfig.commonParams)
        val uploadFuture = RequestFuture.newFuture<ApiRespondData<Any>>()
        val fileUploadResult =
            FileUploadRequest(url, headers, null, uploadFuture, "path=$path&account=${RamStatic.loginAccount.account}").also {
                it.setFileInfo("uploadImages", "uploadImage.jpg", imagePath, "image/jpg")
            }.let {
                ManagerApp.getRequestQueue().add(it)
                uploadFuture.get(30000, TimeUnit.MILLISECONDS)
            }
        if (!fileUploadResult.isSuccess) {
            return ""
        }
        val imageUrl = ApiConfig.imageBaseUrl + path
        val aiApiDomain = ApiConfig.buildUrl(ApiConfig.baseUrl, "aichannel/completions")
        val params = HashMap<String, Any>(ApiConfig.commonParams).apply {
            put("businessType", 1)
            put("picUrl", imageUrl)
            put("account", RamStatic.loginAccount.account)
        }
        val aiFuture = RequestFuture.newFuture<ApiRespondData<Any>>()
        val aiResponse = FutureApiRequest(aiApiDomain, params, null, aiFuture, "aichannel/completions")
            .also { ManagerApp.getRequestQueue().add(it) }
            .let { aiFuture.get(30000, TimeUnit.MILLISECONDS) }
        if (!aiResponse.isSuccess) {
            return ""
        }
        val resultJson = JsonFieldUtil.getString(aiResponse.raw, "result")
        // A missing result, or the literal text null in any of three spellings, counts as no
        // result.
        if (TextUtils.isEmpty(resultJson) || TextUtils.equals(resultJson, "null") || TextUtils.equals(resultJson, "NULL") || TextUtils.equals(resultJson, "Null")) {
            return ""
        }
        // Each key of the result object becomes a column and its value the matching entry of a
        // single row, in the order the keys are iterated.
        val columns = ArrayList<String>()
        val rows = ArrayList<String>()
        val iterator = JSONObject(resultJson).keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            columns.add(key)
            rows.add(JsonFieldUtil.getString(resultJson, key))
        }
        if (!ListUtils.isNotEmpty(columns) || !ListUtils.isNotEmpty(rows)) {
            return ""
        }
        val orcAnalyzeData = OrcAnalyzeData().apply {
            this.timeMills = timeMills
            this.columns = JsonUtil.getGson().toJson(columns)
            this.rows = JsonUtil.getGson().toJson(rows)
            this.path = imageUrl
            this.type = this@OcrCropActivity.type
        }
        // Saves one record, deletes the compressed upload and returns that record as JSON, which
        // onSuccess parses back into OrcAnalyzeData.
        OrcAnalyzeTicketDao.saveRecords(arrayListOf(orcAnalyzeData), type)
        FileStorageUtil.deleteFile(imagePath)
        return JsonUtil.toJson(orcAnalyzeData)
    }

    /**
     * Uploads the image for table recognition and waits up to 30 s on the background thread. It
     * then reshapes the returned OcrTable and saves one record per row.
     */
    private fun recognizeTicket(imagePath: String, timeMills: Long): String {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "open/api/ocr/analyzeTicket?cashierId=") + RamStatic.cashierData.loginCashier.uid
        val defaultHeaders = ApiConfig.commonParams
        val headers = HashMap(defaultHeaders)
        val future = RequestFuture.newFuture<ApiRespondData<Any>>()
        val request = FileUploadRequest(url, headers, null, future, "open/api/ocr/analyzeTicket?cashierId=").apply {
            setFileInfo("imageFile", "imageFile.jpg", imagePath, "image/jpg")
        }
        val authHeaders = HashMap<String, String>()
        authHeaders["account"] = RamStatic.loginAccount.account
        // The signature is the MD5 of account, device number, time stamp and access token. The
        // device number and time stamp are read from the request's own headers, so the signature
        // uses the same values that are sent.
        val requestHeaders = request.headers
        if (requestHeaders != null) {
            val rawDeviceNum = requestHeaders["deviceNumber"] as? String
            val rawTimeStamp = requestHeaders["time-stamp"] as? String
            val token = Encryption.encryptToMd5String(RamStatic.loginAccount.account + rawDeviceNum + rawTimeStamp + RamStatic.loginAccount.valririoTocken.accessToken)
            authHeaders["data-token-signature-v2"] = token
        }
        request.addHeaders(authHeaders)
        ManagerApp.getRequestQueue().add(request)
        val result = future.get(30000, TimeUnit.MILLISECONDS)
        if (!result.isSuccess) {
            return ""
        }
        val resultJson = JsonFieldUtil.getString(result.raw, "result")
        if (TextUtils.isEmpty(resultJson) || TextUtils.equals(resultJson, "null") || TextUtils.equals(resultJson, "NULL") || TextUtils.equals(resultJson, "Null")) {
            return ""
        }
        val originalTable = JsonUtil.fromJson(resultJson, OcrTable::class.java)
        // Order matters: detectHeader sets hasHeader, which normalizeTable requires.
        detectHeader(originalTable)
        normalizeTable(originalTable)
        val newResultJson = JsonUtil.getGson().toJson(originalTable)
        // An empty table is returned as JSON but not saved, and resultImagePath is left unchanged.
        if (!ListUtils.isNotEmpty(originalTable.columns) || !ListUtils.isNotEmpty(originalTable.rows)) {
            return newResultJson
        }
        val list = ArrayList<OrcAnalyzeData>()
        // Keeps a copy of the image named by timeMills, so the saved records and the result extras
        // point to the same file.
        val imagePathName = FileStorageUtil.getFilePath("Image", "$timeMills.png")
        FileStorageUtil.copyFile(imagePath, imagePathName)
        resultImagePath = imagePathName
        // Every record shares the same columns JSON, timeMills and image path, and holds one row.
        for (row in originalTable.rows) {
            val analyzeData = OrcAnalyzeData().apply {
                this.timeMills = timeMills
                this.columns = JsonUtil.getGson().toJson(originalTable.columns)
                this.rows = JsonUtil.getGson().toJson(row)
                this.path = imagePathName
                this.type = this@OcrCropActivity.type
            }
            list.add(analyzeData)
        }
        OrcAnalyzeTicketDao.saveRecords(list, type)
        return newResultJson
    }

    /**
     * timeMills is taken once on the calling thread, so the saved records, the image name and the
     * result extras all share it.
     */
    private fun startRecognition(inputUri: Uri) {
        val timeMills = DateUtil.currentTimeMillis()
        AsyncTaskRunner.execute(object : AsyncTaskRunner.AsyncCallback<String?>() {
            override fun doInBackground(): String {
                // Luban compresses the cropped image into its target directory, leaving images
                // under the 100 threshold uncompressed; no output file gives an empty result.
                val files = Luban.with(this@OcrCropActivity).load(inputUri)
                    .ignoreBy(100)
                    .setTargetDir(CompressOptions.TARGET_DIR)
                    .get()
                if (!ListUtils.isNotEmpty(files)) {
                    return ""
                }
                val imagePath = files[0].absolutePath
                return if (type == 0) {
                    recognizeTicket(imagePath, timeMills)
                } else {
                    recognizeByUpload(imagePath, timeMills)
                }
            }

            override fun onSuccess(result: String?) {
                dismissLoadingPopup()
                if (!TextUtils.isEmpty(result)) {
                    // For type 0 the result is returned to the caller or opens the flow-in table
                    // screen. Otherwise ClosePageEvent is posted before the data event, and that
                    // event also reaches closePage here.
                    if (type == 0) {
                        if (returnToOcrWeb) {
                            val intent = Intent().apply {
                                putExtra("ocr_result", result)
                                putExtra("ocr_time_mills", timeMills)
                                putExtra("ocr_image_path", resultImagePath)
                            }
                            setResult(-1, intent)
                        } else {
                            val flowInIntent = Intent().setClassName(this@OcrCropActivity, "cn.valririo.www.android_phone_pos.activity.product.FlowInTableActivity").apply {
                                putExtra("json", result)
                                putExtra("timeMills", timeMills)
                                putExtra("imagePath", resultImagePath)
                            }
                            startActivity(flowInIntent)
                        }
                    } else {
                        BusProvider.getInstance().post(ClosePageEvent())
                        val data = JsonUtil.fromJson(result!!, OrcAnalyzeData::class.java)
                        BusProvider.getInstance().post(OrcAnalyzeDataEvent(data))
                    }
                    // Temporary files are cleared only after a successful result; on failure the
                    // user stays on the screen to retry.
                    FileStorageUtil.clearCache()
                    finish()
                } else {
                    showToast(R.string.ocr_recognition_failed)
                }
            }

            override fun onError(throwable: Throwable?) {
                dismissLoadingPopup()
                showToast(R.string.ocr_recognition_failed)
            }
        })
    }

    /**
     * Only the camera request started in initViews is passed on, and only in the return-to-web
     * flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4104 && returnToOcrWeb) {
            setResult(resultCode, data)
            finish()
        }
    }

    /**
     * Ignored while recognition runs. When not returning to the web flow, with type not 1 and the
     * flow-in table screen not marked open, it opens that screen with empty json instead of going
     * back.
     */
    override fun onBackPressed() {
        if (isLoading) {
            return
        }
        if (!returnToOcrWeb && !CashierSettings.getInstance().isFlowInTableOpened() && type != 1) {
            startActivity(Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.FlowInTableActivity").apply {
                putExtra("json", "")
            })
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The extras must be read before initViews, which starts loading the image.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_crop)
        initTitleBar()
        readIntentExtras()
        initViews()
    }

    override fun onDestroy() {
        FileStorageUtil.clearCache()
        super.onDestroy()
    }

    /**
     * Mirrors onBackPressed, but calls goBack when the flow-in table screen is open, and it is not
     * blocked while loading.
     */
    override fun onTitleLeftClick(view: View) {
        if (returnToOcrWeb || type == 1) {
            finish()
        } else if (CashierSettings.getInstance().isFlowInTableOpened()) {
            goBack()
        } else {
            startActivity(Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.FlowInTableActivity").apply {
                putExtra("json", "")
            })
            finish()
        }
    }

    /**
     * A failed bounds decode leaves non-positive sizes, so 0.75 is used; a 3000 × 4000 photo also
     * gives 0.75.
     */
    private fun setAspectRatio(width: Float, height: Float) {
        val targetRatio = if (width <= 0f || height <= 0f) {
            0.75f
        } else {
            width / height
        }
        mGestureCropImageView.setTargetAspectRatio(targetRatio)
    }

    /**
     * Crops to a lossless PNG and starts recognition with the cropped file's URI; a crop failure
     * closes the screen.
     */
    private fun cropAndSave() {
        mGestureCropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, object : CropCallback {
            override fun onCropped(url: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                startRecognition(url)
            }

            override fun onCropFailure(throwable: Throwable?) {
                dismissLoadingPopup()
                finish()
            }
        })
    }

    /**
     * Otto subscriber that closes this screen whenever a ClosePageEvent is posted.
     */
    @Subscribe
    fun closePage(event: ClosePageEvent?) {
        finish()
    }
}
