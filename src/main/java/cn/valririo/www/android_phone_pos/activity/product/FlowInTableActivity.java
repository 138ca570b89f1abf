/*
 * Lets the user review and correct a table recognised from an image, map its columns to product
 * fields, and turn the rows into a stock-in product list. The table lives in the CashierSettings
 * singleton. onCreate parses the intent JSON into it, and loadTableData rebuilds the SmartTable
 * columns from it. Every cell, row or column edit writes back to CashierSettings and then reloads
 * the table. Tapping a parent header opens a selector, and onActivityResult stores the chosen
 * field key (such as NAME or BARCODE) against that column's id in the shared mapping map. Confirm
 * reads the mapped columns and, on a background task, matches each row against the local product
 * table. It then sends the products as JSON to FlowInOrderActivity.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.db.ProductTable;
import app.hang.PosSettings;
import app.navigation.ActivityLauncher;
import selling.SellingManager;
import app.ui.product.CashierSettings;

import cn.valririo.www.android_phone_pos.activity.ocr.OcrCameraActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.BottomEditDialogFragment;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.ClosePageEvent;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.DensityUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.FlowInOcrTypeProduct;
import cn.valririo.www.vo.OcrIsAllowAgreement;
import cn.valririo.www.vo.OcrTable;
import cn.valririo.www.vo.OcrTableColumn;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductColorSize;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bin.david.form.core.SmartTable;
import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.ColumnInfo;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnClickListener;
import com.bin.david.form.listener.OnColumnItemClickListener;
import com.bin.david.form.listener.TableClickObserver;
import com.google.gson.reflect.TypeToken;

import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import q2.f_2;

public class FlowInTableActivity extends BaseActivity {
    /**
     * Each data row is one OcrTableColumn. The child columns read cells through field names
     * "content0", "content1" and so on. loadTableData replaces the whole TableData on every
     * reload.
     */
    private SmartTable<OcrTableColumn> tableView;
    /**
     * Set from taps on the top (X) sequence and compared with a cell's col in the highlight
     * formats, so it holds a table column index despite its name. Any value of -1 or below means
     * nothing is selected from that bar.
     */
    private int selectedRow = -1;//默认-1 没有选中
    /**
     * Set from taps on the left (Y) sequence and compared with a cell's row, so it holds a data
     * row index. Code tests it with "> -1", and dialogs and cell taps reset it to -3.
     */
    private int selectedColumnIndex = -3;//默认-3 非-1,0,1,2就可以了
    /**
     * The parent (mapping header) column last tapped. applyMappingResult reads its id when the
     * selector returns, so it must be set before the selector is launched.
     */
    private Column selectedColumn;//点击的映射的列
    /**
     * The child column of the last tapped cell. Its field name "contentN" gives the column index
     * used by getCurrentColumnIndex and updateCell.
     */
    private Column clickedColumn;
    /**
     * Despite the name, this is the row position of the tapped cell within clickedColumn. The
     * cell-panel row actions and updateCell use it as a row index.
     */
    private int clickedColumnIndex;

    /**
     * Runs the base primary action first and keeps its return value. It then triggers the confirm
     * button only when isMappingComplete passes, so a bad or unmapped table never submits from
     * here.
     */
    @Override
    protected boolean performPrimaryAction() {
        boolean scan = super.performPrimaryAction();
        boolean canSubmit = isMappingComplete();//是否已经映射完
        if (canSubmit) {
            findViewById(R.id.confirm_tv).performClick();
        }
        return scan;
    }

    /**
     * Only an RESULT_OK result with request code 330 carries a mapping key in SELECTED_ITEM. Any
     * other result leaves the mapping and headers untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 330 && resultCode == RESULT_OK) {
            applyMappingResult(data.getStringExtra("SELECTED_ITEM"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_in_table);


        // jsonString starts empty, so the extras are always read whenever an intent exists: "json"
        // holds the table, "timeMills" an image id passed on to parse, and "imagePath" the image
        // name.
        String jsonString = "";
        long imageId = 0L;
        String imageName = "";
        if (TextUtils.isEmpty(jsonString) && getIntent() != null) {
            jsonString = getIntent().getStringExtra("json");
            imageId = getIntent().getLongExtra("timeMills", 0L);
            imageName = getIntent().getStringExtra("imagePath");
        }

        // Color-size mode hands the raw JSON to a different screen and finishes before
        // CashierSettings is parsed here (that screen is this editor under its colour-size name).
        if (FeatureSwitch.isColorSizeMode() && !TextUtils.isEmpty(jsonString) && !(this instanceof ColorSizeFlowInTableActivity)) {
            ActivityLauncher.startColorSizeFlowInTable(this, jsonString, imageId, imageName);
            finish();
            return;
        }


        // Must run before initViews and loadTableData, because the table columns, rows and mapping
        // labels are all read back from CashierSettings.
        CashierSettings.getInstance().parse(jsonString, imageId);
        initTitleBar();
        initViews();
        loadTableData();
    }

    /**
     * Matches the icon chosen in initViews. In colour-size mode it opens the table settings
     * screen; otherwise it shows a full-screen help popup that closes when its container view is
     * tapped.
     */
    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        if (FeatureSwitch.isColorSizeMode()) {
            startActivity(new Intent(this, FlowInTableSetActivity.class));
        } else {
            View layout = View.inflate(this, R.layout.pop_flow_in_table_help, null);
            q2.b_2 window = new q2.b_2(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
            View view = layout.findViewById(com.google.android.material.R.id.container);
            view.setOnClickListener(v_v -> dismissHelpPopup(window, v_v));
        }
    }

    /**
     * Re-checks OCR availability on the server; the camera opens, and this page finishes, only if
     * that check passes.
     */
    private void onContinueScanningClicked(View view) {
        checkOcrAgreementAndOpenCamera();
    }//重新扫描

    /**
     * "CANCEL" clears whichever key points at the tapped column: the key is set to -1, removed
     * from the selected items, and the header is reset to the placeholder. Any other key first
     * unmaps the column's old key, then maps the new key to the column id. Example: column 2 holds
     * NAME and the user picks PRICE, so NAME becomes -1, PRICE becomes 2, and the header shows the
     * price label. Because map keys are unique, a key that was on another column moves to this
     * one.
     */
    private void applyMappingResult(String selectedItem) {
        boolean cancel = TextUtils.equals(selectedItem, "CANCEL");
        if (cancel) {
            String columnMappingKey = findMappingKeyForColumn(selectedColumn);
            if (!TextUtils.isEmpty(columnMappingKey)) {
                CashierSettings.getInstance().getMappingMap().put(columnMappingKey, -1);
                CashierSettings.getInstance().getSelectedItems().remove(columnMappingKey);
                selectedColumn.setColumnName(getString(R.string.flow_in_table_mapping));
                // Only the header text on the existing Column object changed, so a redraw is
                // enough and no rebuild is needed.
                tableView.postInvalidate();
            }
        } else {
            String columnMappingKey = findMappingKeyForColumn(selectedColumn);
            String mappingLabel = getMappingLabel(selectedItem);
            if (!TextUtils.isEmpty(columnMappingKey)) {
                // Clearing the old key first keeps at most one key pointing at this column, which
                // findMappingKeyForColumn relies on when it returns the first match.
                CashierSettings.getInstance().getMappingMap().put(columnMappingKey, -1);
                CashierSettings.getInstance().getSelectedItems().remove(columnMappingKey);
            }
            CashierSettings.getInstance().getMappingMap().put(selectedItem, selectedColumn.getId());
            CashierSettings.getInstance().getSelectedItems().add(selectedItem);
            selectedColumn.setColumnName(mappingLabel);
            tableView.postInvalidate();
        }
    }

    /**
     * The colour-size mode flag picks which builder converts the mapped columns into products.
     */
    private void onConfirmClicked(View view) {
        if (FeatureSwitch.isColorSizeMode()) {
            buildProductsFromColorSizeTable();
        } else {
            buildProductsFromBarcodeTable();
        }
    }

    /**
     * A column passes only when it has data and every cell is non-empty after full-width spaces
     * are removed and the text is trimmed, with no invalid characters. A single blank or garbled
     * cell fails the whole column; an empty or missing column fails too.
     */
    private boolean isColumnValid(int col) {
        List<String> columnList = CashierSettings.getInstance().getColumnData(col);
        if (ListUtils.isEmpty(columnList)) {
            return false;
        }

        for (String content : columnList) {
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.replace("　", "").trim()) || containsInvalidChars(content)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Colour-size mode always passes. Otherwise both GOODS_NO and NAME must be mapped, and every
     * cell in both columns must pass isColumnValid.
     */
    private boolean isMappingComplete() {
        if (FeatureSwitch.isColorSizeMode()) {
            return true;
        } else {
            Map<String, Integer> map = CashierSettings.getInstance().getMappingMap();
            //有没映射的条码 goods_no 不能提交
            int colBarcode = getMappingIndex(map, "GOODS_NO");
            if (colBarcode < 0) {
                return false;
            }
            //有没映射的 name 不能提交
            int colName = getMappingIndex(map, "NAME");
            if (colName < 0) {
                return false;
            }

            boolean barcodeAllNumber = isColumnValid(colBarcode);
            boolean nameAllNotEmpty = isColumnValid(colName);
            //没有正确数据 不能提交了
            if (!(barcodeAllNumber && nameAllNotEmpty)) {
                // The toast appears only when both keys are mapped but their data fails. A missing
                // mapping returns false without any message.
                showToast(R.string.flow_in_table_check_data);
            }
            return barcodeAllNumber && nameAllNotEmpty;
        }
    }

    /**
     * The handlers wired by buildRowPanelView act on the tapped cell. Column actions use the index
     * parsed from the cell's field name; row actions use clickedColumnIndex, the cell's row
     * position. Each is debounced by ClickGuard with a key per action, and refreshAfterEdit then
     * reloads the table and closes the dialog.
     */
    private void onDeleteColumnClicked(BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("delColumn")) {
            return;
        }
        CashierSettings.getInstance().deleteColumn(getCurrentColumnIndex());
        refreshAfterEdit(dialogFragment);
    }

    private void onAddColumnLeftClicked(BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("addColumnLeft")) {
            return;
        }
        CashierSettings.getInstance().addColumnLeft(getCurrentColumnIndex());
        refreshAfterEdit(dialogFragment);
    }

    private void onAddColumnRightClicked(BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("addColumnRight")) {
            return;
        }
        CashierSettings.getInstance().addColumnRight(getCurrentColumnIndex());
        refreshAfterEdit(dialogFragment);
    }

    private void onDeleteRowClicked(BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("delRow")) {
            return;
        }
        CashierSettings.getInstance().deleteRow(clickedColumnIndex);
        refreshAfterEdit(dialogFragment);
    }

    private void onAddRowTopClicked(BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("addRowTop")) {
            return;
        }
        CashierSettings.getInstance().addRowAbove(clickedColumnIndex);
        refreshAfterEdit(dialogFragment);
    }

    private void addRowAtEnd(BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("addRowBottom")) {
            return;
        }
        CashierSettings.getInstance().addRowBelow(clickedColumnIndex);
        refreshAfterEdit(dialogFragment);
    }

    /**
     * The "At" variants take the index captured when buildColumnPanelView ran, so they act on the
     * sequence header that was tapped rather than on a cell. They share ClickGuard keys with the
     * cell-panel handlers, so a fast repeat across both panels is also blocked.
     */
    private void deleteRowAt(int row, BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("delRow")) {
            return;
        }
        CashierSettings.getInstance().deleteRow(row);
        refreshAfterEdit(dialogFragment);
    }//删除相应行

    private void addRowAboveAt(int row, BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("addRowTop")) {
            return;
        }
        CashierSettings.getInstance().addRowAbove(row);
        refreshAfterEdit(dialogFragment);
    }

    private void addRowBelowAt(int row, BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("addRowBottom")) {
            return;
        }
        CashierSettings.getInstance().addRowBelow(row);
        refreshAfterEdit(dialogFragment);
    }

    private void deleteColumnAt(int col, BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("delColumn")) {
            return;
        }
        CashierSettings.getInstance().deleteColumn(col);
        refreshAfterEdit(dialogFragment);
    }

    private void addColumnLeftAt(int col, BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("addColumnLeft")) {
            return;
        }
        CashierSettings.getInstance().addColumnLeft(col);
        refreshAfterEdit(dialogFragment);
    }

    private void addColumnRightAt(int col, BottomEditDialogFragment dialogFragment, View view) {
        if (ClickGuard.isFastClick("addColumnRight")) {
            return;
        }
        CashierSettings.getInstance().addColumnRight(col);
        refreshAfterEdit(dialogFragment);
    }

    /**
     * Paints the library's selection rectangle only while no data row is selected from the Y bar.
     * It draws a 1dp main-colour outline and then a light fill over the same rect. The table
     * config's shared Paint is reused, so its style and colour stay changed after this call.
     */
    private void drawSelectFrame(Canvas canvas, Rect rect, Rect rect1, TableConfig config) {
        if (selectedColumnIndex < 0) {
            Paint paint = config.getPaint();
            paint.setColor(getResources().getColor(R.color.mainColor));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DensityUtil.dp2px(this, 1.0F));
            canvas.drawRect(rect, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.mainColorLight4));
            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        }
    }

    //点击表格
    private void handleTableTap(float x, float y) {
        // Debounces taps. A hit in the X bar clears selectedRow and picks the first loop index
        // whose boundary from computeCellCoordinates lies beyond the tap x. A hit in the Y bar
        // resets selectedColumnIndex and picks the first data index whose bottom boundary lies
        // below the tap y. Either hit opens showRowColumnEditDialog; a tap that matches no index
        // opens nothing.
        if (ClickGuard.isFastTap()) {
            return;
        }
        Rect xRect = tableView.getXSequence().getRect();
        if (xRect.contains((int) x, (int) y)) {
            selectedRow = -1;
            int rowsSize = tableView.getTableData().getColumns().size();
            for (int row = 0; row < rowsSize; row++) {
                int[] coord = computeCellCoordinates(1, row);
                if (x < coord[0]) {
                    selectedRow = row;
                    showRowColumnEditDialog();
                    break;
                }
            }
        } else {
            Rect yRect = tableView.getYSequence().getRect();
            if (yRect.contains((int) x, (int) y)) {
                selectedColumnIndex = -3;

                int[] base = computeCellCoordinates(1, 1);
                int topTitleHeight = tableView.getXSequence().getRect().bottom - tableView.getXSequence().getRect().top;
                int itemHeight = 2 * (base[1] - computeCellCoordinates(0, 1)[1]);
                // Y-bar taps at or above this height never select a row, which keeps the header
                // band from selecting anything.
                int validHeightThreshold = topTitleHeight + itemHeight;

                // The loop runs once per data value in the first column, which is the number of
                // table rows.
                int columnSize = ((Column) tableView.getTableData().getColumns().get(0)).getDatas().size();
                for (int col = 0; col < columnSize; col++) {
                    int[] coord = computeCellCoordinates(col, 1);
                    if (!(y > validHeightThreshold && y < coord[1])) continue;
                    selectedColumnIndex = col;

                    showRowColumnEditDialog();
                    break;
                }
            }
        }
    }

    //编辑某一格数据
    private void showCellEditDialog(String currentValue) {
        // The dialog is prefilled with the cell's current value. Its delete callback does nothing,
        // so only the confirm action and the row/column panel change data.
        BottomEditDialogFragment dialogFragment = new BottomEditDialogFragment();
        dialogFragment.setInputText(currentValue);
        dialogFragment.setInputVisible(true);
        View view = buildRowPanelView(dialogFragment);
        dialogFragment.setCustomView(view);
        dialogFragment.setOnEditListener(new BottomEditDialogFragment.EditListener() {
            @Override
            public void onDelete() {
            }

            @Override
            public void onConfirm(String selectText) {
                // The text is written twice: into the Column's own list so that postInvalidate
                // shows it at once, and into CashierSettings, which later reloads and submissions
                // read.
                clickedColumn.getDatas().set(clickedColumnIndex, selectText);
                CashierSettings.getInstance().updateCell(clickedColumnIndex, clickedColumn.getFieldName(), selectText);
                tableView.postInvalidate();
            }
        });
        dialogFragment.show(this);

        // Focus is requested 200 ms later, after show() has had time to attach the dialog's input.
        AsyncTaskRunner.runDelayed(() -> {
            dialogFragment.focusInput();
        }, 200);
    }

    //行列编辑列表
    private void showRowColumnEditDialog() {
        // With a column chosen from the X bar, the dialog shows the input and the checkbox; the
        // extra option appears only in colour-size mode, and confirm batch-edits that column. With
        // a row chosen from the Y bar, it shows the input and delete, and confirm batch-edits the
        // row. With neither chosen, the input is hidden.
        BottomEditDialogFragment dialogFragment = new BottomEditDialogFragment();
        dialogFragment.setTitle(getString(R.string.flow_in_order_edit_batch));
        if (selectedRow > -1) {
            dialogFragment.setInputVisible(true);
            dialogFragment.setCheckVisible(true);
            dialogFragment.setExtraOptionVisible(FeatureSwitch.isColorSizeMode());
        } else if (selectedColumnIndex > -1) {
            dialogFragment.setInputVisible(true);
            dialogFragment.setCheckVisible(false);
            dialogFragment.setExtraOptionVisible(false);
            dialogFragment.setDeleteVisible(true);
        } else {
            dialogFragment.setInputVisible(false);
            dialogFragment.setCheckVisible(false);
            dialogFragment.setExtraOptionVisible(false);
        }

        View view = buildColumnPanelView(dialogFragment);
        dialogFragment.setCustomView(view);
        dialogFragment.setOnEditListener(new BottomEditDialogFragment.EditListener() {
            @Override
            public void onDelete() {
                // The index is copied before both selections are reset, so deleteRow gets the
                // chosen row while the reload that follows draws no stale highlight.
                if (selectedColumnIndex > -1) {
                    int index = selectedColumnIndex;
                    selectedRow = -1;
                    selectedColumnIndex = -3;
                    CashierSettings.getInstance().deleteRow(index);
                    refreshAfterEdit(dialogFragment);
                }
            }

            @Override
            public void onConfirm(String value) {
                // The checkbox state is passed only for column edits; row edits ignore it.
                if (selectedRow > -1) {
                    CashierSettings.getInstance().batchEditColumn(selectedRow, value, dialogFragment.isChecked());
                } else if (selectedColumnIndex > -1) {
                    CashierSettings.getInstance().batchEditRow(selectedColumnIndex, value);
                }
                refreshAfterEdit(dialogFragment);
            }
        });
        dialogFragment.setDismissListener(new BottomEditDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                // Resetting on dismiss stops the highlight formats from painting the old selection
                // after the dialog closes.
                selectedRow = -1;
                selectedColumnIndex = -3;
            }

            @Override
            public void onCancel() {

            }
        });
        dialogFragment.show(this);
        AsyncTaskRunner.runDelayed(() -> {
            dialogFragment.focusInput();
        }, 200);
    }

    /**
     * Rebuilds the table from CashierSettings and dismisses the dialog with state loss allowed, so
     * the dismiss does not throw if the activity state is already saved. A null dialog is skipped.
     * The app handler then redraws once more after 800 ms.
     */
    private void refreshAfterEdit(BottomEditDialogFragment dialogFragment) {
        loadTableData();
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
        ManagerApp.getInstance().getHandler().postDelayed(() -> tableView.postInvalidate(), 800);
    }//刷新界面

    //获取字符串的映射对象
    private int getMappingIndex(Map<String, Integer> map, String key) {
        // A missing key returns -1, the same value the mapping map uses for a key that is not
        // mapped.
        Integer value = map.get(key);
        if (value == null) {
            return -1;
        }
        return value;
    }

    //获取当前列的index
    private int getCurrentColumnIndex() {
        // Strips "content" from the field name, so "content3" gives 3. The names come from
        // loadTableData as "content" plus an index, so the rest is always numeric. With no cell
        // tapped yet, the result is 0.
        if (clickedColumn != null) {//点击某一列，列index
            String t = clickedColumn.getFieldName().replace("content", "");
            return Integer.valueOf(t);
        } else {
            return 0;
        }
    }

    //找到当前列的映射关系空字符串表示没映射
    private String findMappingKeyForColumn(Column column) {
        // Returns the first key, in map iteration order, whose value equals the column id. It
        // returns "" when none matches, and callers test for that with TextUtils.isEmpty.
        Map<String, Integer> map = CashierSettings.getInstance().getMappingMap();

        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            int colMap = entry.getValue();
            int col = column.getId();
            if (colMap == col) {
                return entry.getKey();
            }
        }
        return "";
    }

    //获取label
    private String getMappingLabel(String mapping) {
        // Turns a mapping key into its header label. Any key not listed, such as "CANCEL", gives
        // "".
        switch (mapping) {
            case "BARCODE":
                return getString(R.string.flow_in_table_mapping_barcode);
            case "NAME":
                return getString(R.string.flow_in_table_mapping_name);
            case "NUM":
                return getString(R.string.flow_in_table_mapping_number);
            case "PRICE":
                return getString(R.string.flow_in_table_mapping_price);
            case "GOODS_NO":
                return getString(R.string.goods_number);
            case "COLOR":
                return getString(R.string.color);
            case "SIZE":
                return getString(R.string.size);
            case "FACTORY":
                return getString(R.string.factory_number);
            case "SELL":
                return getString(R.string.product_add_sell_price);
            default:
                return "";
        }
    }

    //获得label
    private String getColumnMappingLabel(int column) {
        // Checks the keys in a fixed order, BARCODE first and SELL last, and the first key mapped
        // to this column index picks the label. With no match, the placeholder mapping label is
        // shown.
        Map<String, Integer> map = CashierSettings.getInstance().getMappingMap();
        if (column == map.get("BARCODE")) {
            return getString(R.string.flow_in_table_mapping_barcode);
        } else if (column == map.get("NAME")) {
            return getString(R.string.flow_in_table_mapping_name);
        } else if (column == map.get("NUM")) {
            return getString(R.string.flow_in_table_mapping_number);
        } else if (column == map.get("PRICE")) {
            return getString(R.string.flow_in_table_mapping_price);
        } else if (column == map.get("GOODS_NO")) {
            return getString(R.string.goods_number);
        } else if (column == map.get("COLOR")) {
            return getString(R.string.color);
        } else if (column == map.get("SIZE")) {
            return getString(R.string.size);
        } else if (column == map.get("FACTORY")) {
            return getString(R.string.factory_number);
        } else if (column == map.get("SELL")) {
            return getString(R.string.product_add_sell_price);
        } else {
            return getString(R.string.flow_in_table_mapping);
        }
    }

    /**
     * In colour-size mode, control passes to the colour-size stock-in screen and this page
     * finishes. The rest builds colour and size grids grouped by goods number.
     */
    private void buildProductsFromColorSizeTable() {
        if (FeatureSwitch.isColorSizeMode()) {
            ActivityLauncher.startColorSizeFlowIn(this);
            finish();
            return;
        }

        // Every key is read as a column index; -1 means unmapped.
        Map<String, Integer> map = CashierSettings.getInstance().getMappingMap();
        int colName = map.get("NAME");
        int colNum = map.get("NUM");
        int colPrice = map.get("PRICE");
        int colGoodsNo = map.get("GOODS_NO");
        int colColor = map.get("COLOR");
        int colSize = map.get("SIZE");
        int colFactory = map.get("FACTORY");
        int colSell = map.get("SELL");

        // The goods number column is required because it decides which rows become one product.
        if (colGoodsNo < 0) {
            showToast(R.string.flow_in_table_mapping_goods_no_warn);
            return;
        }

        List<String> nameList = new ArrayList<>();
        List<String> numList = new ArrayList<>();
        List<String> priceList = new ArrayList<>();
        List<String> goodsNoList;
        List<String> colorList = new ArrayList<>();
        List<String> sizeList = new ArrayList<>();
        List<String> factoryList = new ArrayList<>();
        List<String> sellPriceList = new ArrayList<>();

        if (colName > -1) {
            nameList = CashierSettings.getInstance().getColumnData(colName);
        }
        if (colNum > -1) {
            numList = CashierSettings.getInstance().getColumnData(colNum);
        }

        if (colPrice > -1) {
            priceList = CashierSettings.getInstance().getColumnData(colPrice);
        }
        goodsNoList = CashierSettings.getInstance().getColumnData(colGoodsNo);
        // Describes a list of SdkProductColorSize, used to parse the default colour and size
        // series JSON stored in PosSettings.
        Type type = new TypeToken<List<SdkProductColorSize>>() {
        }.getType();
        String defaultColorSeries = PosSettings.getFlowInColorJson();
        if (colColor > -1) {
            colorList = CashierSettings.getInstance().getColumnData(colColor);
        }
        // A colour source is needed: either a mapped colour column with data or a saved default
        // series. Size is checked the same way below.
        if (ListUtils.isEmpty(colorList) && TextUtils.isEmpty(defaultColorSeries)) {
            showToastText(getString(R.string.flow_in_table_color_size_warn, getString(R.string.color)));
            return;
        }

        String defaultSizeSeries = PosSettings.getFlowInSizeJson();
        if (colSize > -1) {
            sizeList = CashierSettings.getInstance().getColumnData(colSize);
        }
        if (ListUtils.isEmpty(sizeList) && TextUtils.isEmpty(defaultSizeSeries)) {
            showToastText(getString(R.string.flow_in_table_color_size_warn, getString(R.string.size)));
            return;
        }

        if (colFactory > -1) {
            factoryList = CashierSettings.getInstance().getColumnData(colFactory);
        }

        if (colSell > -1) {
            sellPriceList = CashierSettings.getInstance().getColumnData(colSell);
        }

        showLoading();

        // Copies made for use inside the background callback.
        List<String> finalNameList = nameList;
        List<String> finalNumList = numList;
        List<String> finalPriceList = priceList;
        List<String> finalFactoryList = factoryList;
        List<String> finalSellPriceList = sellPriceList;
        List<String> finalColorList = colorList;
        List<String> finalSizeList = sizeList;

        AsyncTaskRunner.execute(new AsyncTaskRunner.AsyncCallback<List<FlowInOcrTypeProduct>>() {
            @Override
            public List<FlowInOcrTypeProduct> doInBackground() {
                List<FlowInOcrTypeProduct> result = new ArrayList<>();
                List<String> goodsNoListTmp = new ArrayList<>();
                // One pass per goods-number cell. A blank raw cell inherits the previous product's
                // goods number, so its colour and size are appended to that product. A cell that
                // is not blank but sanitizes to empty is skipped, and so are blank cells before
                // the first product. Example: cells "A1", "", "#" give A1, then A1 again
                // (appended), then a skipped row.
                for (int i = 0; i < goodsNoList.size(); i++) {
                    String goodsNo = "";
                    if (i < goodsNoList.size()) {
                        goodsNo = sanitizeCode(goodsNoList.get(i));
                    }
                    if (TextUtils.isEmpty(goodsNo)) {
                        if (result.size() <= 0) {
                            continue;
                        }
                        //货号为空的行沿用上一行的货号
                        if (TextUtils.isEmpty(goodsNoList.get(i))) {
                            goodsNo = result.get(result.size() - 1).getGoodsNo();
                        } else {
                            continue;
                        }
                    }

                    FlowInOcrTypeProduct product = new FlowInOcrTypeProduct();
                    FlowInOcrTypeProduct.FlowInProduct p = new FlowInOcrTypeProduct.FlowInProduct();
                    product.setProduct(p);

                    List<String> productColumns = new ArrayList<>();
                    List<OcrTableColumn> productColumnData = new ArrayList<>();
                    //重复的卡货号 追加进去颜色尺码数据
                    if (goodsNoListTmp.contains(goodsNo)) {
                        // goodsNoListTmp gains one entry each time a product is added to result,
                        // so its index finds the matching product. A missing colour or size falls
                        // back to that product's first one, and the quantity is parsed from
                        // toIntegerText.
                        FlowInOcrTypeProduct productTmp = result.get(goodsNoListTmp.indexOf(goodsNo));
                        String color = "";
                        String size = "";
                        if (i < finalColorList.size()) {
                            color = finalColorList.get(i);
                        } else {
                            color = productTmp.getColors().get(0);
                        }

                        if (i < finalSizeList.size()) {
                            size = finalSizeList.get(i);
                        } else {
                            size = productTmp.getSizes().get(0);
                        }

                        String num = "0";
                        if (i < finalNumList.size()) {
                            num = toIntegerText(finalNumList.get(i));
                        }
                        productTmp.addColum(size);
                        productTmp.addRow(color);
                        productTmp.addColorSizeNum(color, size, Long.parseLong(num));
                        continue;
                    }

                    // Local lookup of products whose attribute5 equals the goods number and whose
                    // attribute8 is 1.
                    List<SdkProduct> products = ProductTable.getInstance().listByWhere("attribute5=? AND attribute8=1", new String[]{goodsNo});
                    // Holds whether matches existed before filtering, so a row is dropped only
                    // when every match was removed as stopped.
                    boolean isEmpty = ListUtils.isNotEmpty(products);
                    products = filterStoppedProducts(products);

                    //已停售的商品不处理
                    if (isEmpty && ListUtils.isEmpty(products)) {
                        // Rows whose local matches were all filtered out produce no product.
                        continue;
                    }

                    ArrayList<SdkProductColorSize> colors = new ArrayList<>();
                    ArrayList<SdkProductColorSize> sizes = new ArrayList<>();

                    // For an existing product, the barcode, name, category and sell price come
                    // from the first local match.
                    if (ListUtils.isNotEmpty(products)) {//老商品
                        product.setNew(false);
                        SdkProduct sdkProduct = products.get(0);
                        p.setBarcode(sdkProduct.getBarcode());
                        p.setName(sdkProduct.getName());
                        p.setCategoryUid(sdkProduct.getCategoryUid());
                        p.setSellPrice(sdkProduct.getSellPrice());

                        if (sdkProduct.getSdkCategory() != null) {
                            product.setCategory(sdkProduct.getSdkCategory());
                        }
                        product.setGoodsNo(goodsNo);
                        goodsNoListTmp.add(goodsNo);
                    } else {//新商品
                        product.setNew(true);
                        product.setGoodsNo(goodsNo);
                        goodsNoListTmp.add(goodsNo);
                    }

                    // The table's name is used only when no existing product supplied one; the
                    // sell price below follows the same rule.
                    if (i < finalNameList.size() && TextUtils.isEmpty(p.getName())) {
                        p.setName(finalNameList.get(i));
                    }

                    if (i < finalPriceList.size()) {
                        p.setWarehousingUnitPrice(formatPrice(finalPriceList.get(i)));
                    }

                    if (i < finalFactoryList.size()) {
                        product.setFactoryNumber(sanitizeCode(finalFactoryList.get(i)));
                    }

                    if (p.getSellPrice() == null && i < finalSellPriceList.size()) {
                        p.setSellPrice(formatPrice(finalSellPriceList.get(i)));
                    }


                    List<String> colorNameList = new ArrayList<>();
                    List<String> sizeNameList = new ArrayList<>();
                    // A mapped colour column with data contributes only this row's colour.
                    // Otherwise the colour names come from the saved default series, and sizes are
                    // chosen the same way.
                    if (ListUtils.isNotEmpty(finalColorList)) {
                        colorNameList.add(finalColorList.get(i));
                    } else if (ListUtils.isNotEmpty(colors)) {
                        colorNameList.addAll(extractSizeNames(colors));
                    } else {
                        List<SdkProductColorSize> colorSizes = JsonUtil.getGson().fromJson(defaultColorSeries, type);
                        colorNameList.addAll(extractSizeNames(colorSizes));
                    }

                    if (ListUtils.isNotEmpty(finalSizeList)) {
                        sizeNameList.add(finalSizeList.get(i));
                    } else if (ListUtils.isNotEmpty(sizes)) {
                        sizeNameList.addAll(extractSizeNames(sizes));
                    } else {
                        List<SdkProductColorSize> sizeSizes = JsonUtil.getGson().fromJson(defaultSizeSeries, type);
                        sizeNameList.addAll(extractSizeNames(sizeSizes));
                    }

                    // Header row layout: the label column, one column per size, then a total
                    // column. With sizes S and M, this gives [label, S, M, total].
                    productColumns.add(getString(R.string.label_content_color_size));
                    for (String s : sizeNameList) {
                        productColumns.add(s);
                    }
                    productColumns.add(getString(R.string.lcd_all_amount));

                    //初始化行
                    for (int ii = 0; ii < colorNameList.size(); ii++) {
                        OcrTableColumn column = new OcrTableColumn(productColumns.size());
                        column.update(0, colorNameList.get(ii));
                        productColumnData.add(column);
                    }
                    OcrTableColumn columnGemAll = new OcrTableColumn(productColumns.size());
                    columnGemAll.update(0, getString(R.string.lcd_all_amount));
                    productColumnData.add(columnGemAll);
                    product.setColumns(productColumns);
                    product.setColumnData(productColumnData);

                    String color = "";
                    String size = "";

                    if (i < finalColorList.size()) {
                        color = finalColorList.get(i);
                    } else {
                        color = colorNameList.get(0);
                    }

                    if (i < finalSizeList.size()) {
                        size = finalSizeList.get(i);
                    } else {
                        size = sizeNameList.get(0);
                    }

                    String num = "0";
                    if (i < finalNumList.size()) {
                        num = toIntegerText(finalNumList.get(i));
                    }
                    long numLong;
                    // Parsing is guarded; toIntegerText already falls back to "0", and any value
                    // Long.parseLong still rejects counts as 0.
                    try {
                        numLong = Long.parseLong(num);
                    } catch (Exception e) {
                        numLong = 0;
                    }
                    product.addColorSizeNum(color, size, numLong);
                    result.add(product);
                }
                return result;
            }

            // A non-empty result is serialised as the "PRODUCTS" extra for FlowInOrderActivity. An
            // empty result shows the goods-number warning instead. On error, only the loading view
            // is hidden.
            @Override
            public void onSuccess(List<FlowInOcrTypeProduct> products) {
                dismissLoading();
                if (ListUtils.isNotEmpty(products)) {
                    Intent intent = new Intent(FlowInTableActivity.this, FlowInOrderActivity.class);
                    intent.putExtra("PRODUCTS", JsonUtil.getGson().toJson(products));
                    startActivity(intent);
                } else {
                    showToast(R.string.flow_in_table_mapping_goods_no_warn);
                }
            }

            @Override
            public void onError(Throwable ex) {
                dismissLoading();
            }
        });
    }

    /**
     * Needs either BARCODE or NAME mapped. Duplicate non-empty barcodes stop the whole conversion
     * before any lookup runs. When barcodes are mapped, each row is matched by barcode; otherwise
     * it is matched by exact name.
     */
    private void buildProductsFromBarcodeTable() {
        Map<String, Integer> map = CashierSettings.getInstance().getMappingMap();
        int colBarcode = map.get("BARCODE");
        int colName = map.get("NAME");
        int colNum = map.get("NUM");
        int colPrice = map.get("PRICE");
        int colSellPrice = map.get("SELL");

        if (colBarcode < 0 && colName < 0) {
            showToast(R.string.flow_in_table_mapping_barcode_warn);
            return;
        }

        List<String> barcodeList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        List<String> numList = new ArrayList<>();
        List<String> priceList = new ArrayList<>();
        List<String> sellPriceList = new ArrayList<>();

        if (colBarcode > -1) {
            barcodeList = CashierSettings.getInstance().getColumnData(colBarcode);
        }

        // Duplicates are checked on the raw cell text, before sanitizing, so "A1" and "A1 " count
        // as different values.
        if (hasDuplicateValues(barcodeList, getString(R.string.barcode))) {
            return;
        }

        if (colName > -1) {
            nameList = CashierSettings.getInstance().getColumnData(colName);
        }
        if (colNum > -1) {
            numList = CashierSettings.getInstance().getColumnData(colNum);
        }
        if (colPrice > -1) {
            priceList = CashierSettings.getInstance().getColumnData(colPrice);
        }

        if (colSellPrice > -1) {
            sellPriceList = CashierSettings.getInstance().getColumnData(colSellPrice);
        }

        showLoading();
        List<String> finalBarcodeList = barcodeList;
        List<String> finalNameList = nameList;
        List<String> finalNumList = numList;
        List<String> finalPriceList = priceList;
        List<String> finalSellPriceList = sellPriceList;

        AsyncTaskRunner.execute(new AsyncTaskRunner.AsyncCallback<List<FlowInOcrTypeProduct>>() {
            // Loops up to the longer of the barcode and name lists; a row missing from either list
            // uses "". Example: 5 barcodes and 3 names give 5 rows, and rows 4 and 5 have empty
            // names.
            @Override
            public List<FlowInOcrTypeProduct> doInBackground() {
                List<FlowInOcrTypeProduct> result = new ArrayList<>();
                int maxCount = Math.max(finalBarcodeList.size(), finalNameList.size());
                for (int i = 0; i < maxCount; i++) {
                    String barcode = "";
                    String name = "";
                    if (i < finalBarcodeList.size()) {
                        barcode = sanitizeCode(finalBarcodeList.get(i));
                    }

                    if (i < finalNameList.size()) {
                        name = finalNameList.get(i);
                    }
                    // Because && binds tighter than ||, a row is skipped when barcodes are mapped
                    // and this row's sanitized barcode is empty, or when no barcodes exist and
                    // this row's name is empty.
                    if (ListUtils.isNotEmpty(finalBarcodeList) && TextUtils.isEmpty(barcode)
                            || ListUtils.isEmpty(finalBarcodeList) && TextUtils.isEmpty(name)) {
                        continue;
                    }

                    FlowInOcrTypeProduct product = new FlowInOcrTypeProduct();
                    FlowInOcrTypeProduct.FlowInProduct p = new FlowInOcrTypeProduct.FlowInProduct();
                    product.setProduct(p);

                    if (ListUtils.isNotEmpty(finalBarcodeList)) {
                        p.setBarcode(barcode);
                        // Tries an exact barcode match first. If nothing is found and either
                        // search switch is on, it falls back to a paged category query on the
                        // barcode with the current sale mode.
                        List<SdkProduct> sdkProducts = ProductTable.getInstance().listByWhere("barcode=?", new String[]{barcode});

                        if (ListUtils.isEmpty(sdkProducts) && (FeatureSwitch.isBarcodeSearchExtended() || FeatureSwitch.isBarcodeSearchFallback())) {
                            Cursor cursor = ProductTable.getInstance().queryCategoryPaged(barcode, false, 8, 0, RamStatic.sdkUserState.saleMode);
                            sdkProducts = ProductTable.getInstance().cursorToList(cursor, false);
                        }

                        // Holds whether matches existed before filtering; a row is dropped only
                        // when all of its matches were stopped products.
                        boolean isEmpty = ListUtils.isNotEmpty(sdkProducts);
                        sdkProducts = filterStoppedProducts(sdkProducts);

                        if (isEmpty && ListUtils.isEmpty(sdkProducts)) {
                            continue;
                        }
                        // For an existing product, the local record's name, barcode, category and
                        // sell price replace the table values. A new product keeps the scanned
                        // barcode and takes its name from the table.
                        if (ListUtils.isNotEmpty(sdkProducts)) {//老商品
                            product.setNew(false);
                            SdkProduct sdkProduct = sdkProducts.get(0);
                            p.setName(sdkProduct.getName());
                            p.setBarcode(sdkProduct.getBarcode());
                            p.setCategoryUid(sdkProduct.getCategoryUid());
                            p.setSellPrice(sdkProduct.getSellPrice());

                            if (sdkProduct.getSdkCategory() != null) {
                                product.setCategory(sdkProduct.getSdkCategory());
                            }
                        } else {//新商品
                            product.setNew(true);
                            p.setName(name);
                        }
                    } else if (ListUtils.isEmpty(finalBarcodeList)) {
                        p.setName(name);
                        List<SdkProduct> sdkProducts = ProductTable.getInstance().listByWhere("name=?", new String[]{name});
                        boolean isEmpty = ListUtils.isNotEmpty(sdkProducts);
                        sdkProducts = filterStoppedProducts(sdkProducts);
                        if (isEmpty && ListUtils.isEmpty(sdkProducts)) {
                            continue;
                        }
                        // 用名称搜索时 如果在商品资料中未找到记录则为新建商品导入
                        if (ListUtils.isNotEmpty(sdkProducts)) {
                            product.setNew(false);
                            SdkProduct sdkProduct = sdkProducts.get(0);
                            p.setBarcode(sdkProduct.getBarcode());
                            p.setCategoryUid(sdkProduct.getCategoryUid());
                            p.setSellPrice(sdkProduct.getSellPrice());
                            if (sdkProduct.getSdkCategory() != null) {
                                product.setCategory(sdkProduct.getSdkCategory());
                            }

                        } else {
                            product.setNew(true);
                            p.setBarcode(barcode);
                        }
                    }

                    // Quantity goes through padStock and the purchase price through formatPrice.
                    // The table's sell price is used only when no local product supplied one.
                    if (i < finalNumList.size()) {
                        p.setStock(padStock(finalNumList.get(i)));
                    }

                    if (i < finalPriceList.size()) {
                        p.setWarehousingUnitPrice(formatPrice(finalPriceList.get(i)));
                    }

                    if (p.getSellPrice() == null && i < finalSellPriceList.size()) {
                        p.setSellPrice(formatPrice(finalSellPriceList.get(i)));
                    }
                    result.add(product);
                }
                return result;
            }

            // Same hand-off as the goods-number builder, but an empty result shows the barcode
            // warning.
            @Override
            public void onSuccess(List<FlowInOcrTypeProduct> products) {
                dismissLoading();
                if (ListUtils.isNotEmpty(products)) {
                    Intent intent = new Intent(FlowInTableActivity.this, FlowInOrderActivity.class);
                    intent.putExtra("PRODUCTS", JsonUtil.getGson().toJson(products));
                    startActivity(intent);
                } else {
                    showToast(R.string.flow_in_table_mapping_barcode_warn);
                }
            }

            @Override
            public void onError(Throwable ex) {
                dismissLoading();
            }
        });
    }

    /**
     * Each table column becomes a two-level header. The parent shows the mapping label and has its
     * id set to the column position. The child shows the OCR caption and reads cells through
     * "content" plus that position. Widths are computed per caption from the longest cell text.
     * configureTable runs after every setTableData, because the new TableData needs its formats
     * and listeners set again.
     */
    private void loadTableData() {
        List<OcrTableColumn> data = CashierSettings.getInstance().getRows();
        Map<String, Integer> columnWidthMap = computeColumnWidths(data);

        List<Column> columns = new ArrayList<>();
        int col = 0;
        for (OcrTable.ColumnsDTO column : CashierSettings.getInstance().getColumns()) {
            Column<String> child1 = new Column<String>(column.getCaption(), "content" + col, new q2.a_2(columnWidthMap));
            Column<String> child = new Column<String>(getColumnMappingLabel(col), child1);
            // This id is the value the mapping map stores, and findMappingKeyForColumn and
            // isMappedColumn compare against it.
            child.setId(col);
            child1.setOnColumnItemClickListener(new OnColumnItemClickListener<String>() {
                @Override
                public void onClick(Column<String> column, String value, String s, int position) {
                    // Negative positions carry no data cell, so they are ignored.
                    if (position < 0) {
                        return;
                    }
                    // Clears both sequence selections, so only the cell highlight and the cell
                    // dialog apply.
                    selectedRow = -1;
                    selectedColumnIndex = -3;
                    clickedColumn = column;
                    clickedColumnIndex = position;
                    showCellEditDialog(value);
                }
            });
            col++;
            columns.add(child);
        }
        TableData tableData = new TableData<>("", data, columns);
        tableView.setTableData(tableData);
        configureTable();
    }

    private void configureTable() {
        tableView.getConfig().setShowTableTitle(false);
        tableView.getConfig().setShowXSequence(true);
        tableView.getConfig().setShowYSequence(true);
        tableView.getConfig().R(true);
        tableView.getConfig().S(true);
        tableView.getConfig().T(true);
        tableView.setZoom(true, 1.5f, 1f);
        FontStyle.setDefaultTextSize(DensityUtil.sp2px(this, 13.0F));
        tableView.getConfig().P(DensityUtil.dp2px(this, 7.0F));
        tableView.getConfig().Z(DensityUtil.dp2px(this, 7.0F));
        tableView.getConfig().setMinTableWidth(1888);
        tableView.getTableData().setXSequenceFormat(new g7.d_2<Integer>() {
            @Override
            public String format(Integer integer) {
                return String.valueOf(integer);
            }
        });
        tableView.getConfig().setXSequenceCellBgFormat(new ICellBackgroundFormat<Integer>() {
            @Override
            public void drawBackground(Canvas c, Rect rect, Integer col, Paint paint) {
                // Fills the X-bar cell whose index equals selectedRow.
                if (col == selectedRow) {//选中，填充背景色
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(R.color.evvoVelDishesNormalSolid));
                    c.drawRect(rect, paint);
                }
            }

            @Override
            public int getTextColor(Integer t) {
                return 0;
            }
        });

        tableView.getTableData().setYSequenceFormat(new g7.d_2<Integer>() {
            @Override
            public String format(Integer integer) {
                // Y-bar labels: position 1 is blank, position 2 shows a heading string, and from
                // position 3 on the label is shifted down by 2. Example: 3 shows "1" and 5 shows
                // "3".
                if (integer == 1) {
                    return "";
                } else if (integer == 2) {
                    return getString(R.string.pin_print_num);
                }
                return String.valueOf(integer - 2);
            }
        });

        tableView.getConfig().setYSequenceCellBgFormat(new ICellBackgroundFormat<Integer>() {
            @Override
            public void drawBackground(Canvas c, Rect rect, Integer column, Paint paint) {
                // Subtracting 3 maps a Y-bar position to a data row index, so position 3 (labelled
                // "1") matches selectedColumnIndex 0.
                int actualCol = column - 3;
                if (actualCol == selectedColumnIndex) {//选中，填充背景色
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(R.color.evvoVelDishesNormalSolid));
                    c.drawRect(rect, paint);
                }
            }

            @Override
            public int getTextColor(Integer t) {
                return 0;
            }
        });

        tableView.getConfig().setContentCellBackgroundFormat(new ICellBackgroundFormat<CellInfo>() {
            @Override
            public void drawBackground(Canvas c, Rect rect, CellInfo info, Paint paint) {
                // Fills the whole selected data row or the whole selected table column, using the
                // same crossed pairing as the selection fields.
                if (info.row == selectedColumnIndex || info.col == selectedRow) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(R.color.evvoVelDishesNormalSolid));
                    c.drawRect(rect, paint);
                }
            }

            @Override
            public int getTextColor(CellInfo t) {
                return 0;
            }
        });

        int padding = DensityUtil.dp2px(this, 16.0F);
        // Uses 16dp padding for the title. The overrides below supply this activity as the context
        // and give only parent headers a down-arrow icon; parent headers are the ones whose taps
        // open the selector.
        tableView.getTableData().setTitleDrawFormat(new f_2(padding, padding, 2, 10) {
            @Override
            protected Context i() {
                return FlowInTableActivity.this;
            }

            @Override
            protected int j(Column b) {
                if (b.isParent()) {
                    return R.drawable.icon_arrow_down;
                } else {
                    return 0;
                }
            }
        });

        tableView.setSelectFormat((canvas, rect, rect1, globalConfig) -> drawSelectFrame(canvas, rect, rect1, globalConfig));

        tableView.getConfig().setColumnCellBackgroundFormat(new ICellBackgroundFormat<Column>() {
            @Override
            public void drawBackground(Canvas c, Rect rect, Column column, Paint paint) {
                // The column index is read from the child's field name, with a parent using its
                // first child, so both header levels of the selected column are filled. Other
                // parent headers get the login_bg fill.
                String t = column.isParent() ? ((Column) column.getChildren().get(0)).getFieldName() : column.getFieldName();
                if (TextUtils.equals(t.replace("content", ""), String.valueOf(selectedRow))) {//选中，填充背景色
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(R.color.evvoVelDishesNormalSolid));
                    c.drawRect(rect, paint);
                } else if (column.isParent()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(R.color.login_bg));
                    c.drawRect(rect, paint);
                }
            }

            @Override
            public int getTextColor(Column t) {
                // Parent headers that some key is mapped to draw their text in the main colour.
                boolean isMapping = isMappedColumn(t);
                if (t.isParent() && isMapping) {//映射的字体高亮
                    return getResources().getColor(R.color.mainColor);
                } else {
                    return 0;
                }
            }
        });

        tableView.setOnColumnClickListener(new OnColumnClickListener() {

            @Override
            public void onClick(ColumnInfo columnInfo) {
                // Only parent header taps open the selector. The current set of chosen keys is
                // passed in its toString form, and the result returns through onActivityResult.
                if (columnInfo.column.isParent()) {
                    selectedColumn = columnInfo.column;
                    Intent intent = new Intent(FlowInTableActivity.this, FlowInTableItemSelectorActivity.class);
                    intent.putExtra("SELECTED_ITEM", CashierSettings.getInstance().getSelectedItems().toString());
                    ActivityLauncher.startItemSelector(FlowInTableActivity.this, intent);
                }
            }

        });
        // Raw tap coordinates on the table go to handleTableTap for sequence-bar hit testing.
        tableView.getMatrixHelper().register((TableClickObserver) (x, y) -> handleTableTap(x, y));
    }

    /**
     * The right icon follows the mode in the same way onTitleRightClick does: settings in
     * colour-size mode, help otherwise.
     */
    private void initViews() {
        ImageView rightIv = (ImageView) findViewById(R.id.right_iv);
        tableView = (SmartTable<OcrTableColumn>) findViewById(R.id.table);
        if (FeatureSwitch.isColorSizeMode()) {
            rightIv.setImageResource(R.drawable.icon_set);
        } else {
            rightIv.setImageResource(R.drawable.icon_help_white);
        }
        rightIv.setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_tv).setOnClickListener(v -> onConfirmClicked(v));
        findViewById(R.id.continue_scanning_tv).setOnClickListener(v -> onContinueScanningClicked(v));
    }

    //计算每一个格子的每一列
    private Map<String, Integer> computeColumnWidths(List<OcrTableColumn> OcrTableColumn) {
        // For each column, finds the longest non-empty cell text across all rows and stores it
        // under the column caption. Example: cells "ab", "" and "abcde" give 5. Columns that share
        // a caption share one entry, and the later column wins.
        Map<String, Integer> columnWidthMap = new HashMap<>();
        int col = 0;
        for (OcrTable.ColumnsDTO column : CashierSettings.getInstance().getColumns()) {
            int maxLength = 0;
            for (OcrTableColumn row : OcrTableColumn) {
                String value = row.getData(col);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                if (value.length() > maxLength) {
                    maxLength = value.length();
                }
            }
            columnWidthMap.put(column.getCaption(), maxLength);
            col++;
        }
        return columnWidthMap;
    }

    /**
     * 检查字符串中是否含有无效字符
     *
     * @param input 要检查的字符串
     * @return 如果字符串含有无效字符返回true，否则返回false
     */
    private boolean containsInvalidChars(String input) {
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            // Two specific code points are treated as recognition garbage.
            if (c == '\u25A0' || c == '\uFFFD') {
                return true;
            }

            // Control characters such as NUL are rejected, but tab, line feed and carriage return
            // pass because they count as whitespace.
            if (Character.isISOControl(c) && !Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    // 检查字符是否为中文字符的方法
    private boolean isChineseChar(char c) {
        // Besides CJK ideographs, this also matches CJK punctuation, general punctuation and
        // half/full-width forms. In sanitizeCode, that drops full-width letters such as "Ａ", while
        // full-width digits still pass the earlier isDigit check.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * Finishes this page when a ClosePageEvent is delivered through Otto.
     */
    @Subscribe
    public void closePage(ClosePageEvent closePageEvent) {
        finish();
    }

    /**
     * Static helper so the popup's click lambda only needs the window to close.
     */
    private static void dismissHelpPopup(q2.b_2 window, View v) {
        window.dismiss();
    }

    /**
     * Sends the common parameters plus an "account" header to the OCR agreement endpoint. On a
     * successful response, it parses the "result" object from the raw JSON and opens the camera,
     * finishing this page, only when the agreement is allowed and free uses remain. Otherwise it
     * shows the no-free-count toast. A parse failure or network error shows the API error toast;
     * an unsuccessful response only hides the loading view.
     */
    private void checkOcrAgreementAndOpenCamera() {
        showLoading();
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "open/api/ocr/isAllowAgreement");
        HashMap headers = new HashMap<>(ApiConfig.commonParams);
        ApiRequest apiRequest = new ApiRequest<>(url, headers, OcrIsAllowAgreement.class, "open/api/ocr/isAllowAgreement");
        HashMap<String, String> accountHeaders = new HashMap<>();
        accountHeaders.put("account", RamStatic.valririoAccount.getAccount());
        apiRequest.addHeaders(accountHeaders);
        ManagerApp.getRequestQueue().add(apiRequest);
        apiRequest.setSuccessListener(new Response.Listener<ApiRespondData<ApiRespondData>>() {
            @Override
            public void onResponse(ApiRespondData<ApiRespondData> respondData) {
                dismissLoading();
                if (respondData.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(respondData.getRaw());
                        String result = jsonObject.getString("result");
                        OcrIsAllowAgreement ocrIsAllowAgreement = JsonUtil.getGson().fromJson(result, OcrIsAllowAgreement.class);
                        if (ocrIsAllowAgreement.getAllowAgreement() && ocrIsAllowAgreement.getHasAvailableCount()) {
                            Intent intent = new Intent(FlowInTableActivity.this, OcrCameraActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            showToast(R.string.ocr_not_have_free_count);
                        }
                    } catch (Exception e) {
                        showToastText(getString(R.string.api_error));
                    }
                }
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                showToastText(getString(R.string.api_error));
            }
        });
    }//检查是否打开ocr照相接口

    /**
     * Drops products marked stop-supply, but only in direct-sale mode and only for a non-empty
     * list. In any other case the same list object, empty or null included, is returned unchanged.
     */
    private List<SdkProduct> filterStoppedProducts(List<SdkProduct> products) {
        if (SellingManager.isDirectSaleType(RamStatic.sdkUserState.saleMode) && !ListUtils.isEmpty(products)) {
            List<SdkProduct> validProducts = new ArrayList<>();
            for (SdkProduct product : products) {
                if (!product.isStopSupply()) {
                    validProducts.add(product);
                }
            }
            return validProducts;
        }
        return products;
    }//过滤掉停售的商品

    /**
     * Collects each entry's name in order and is used for both colours and sizes. A null or empty
     * input gives a new empty list.
     */
    private List<String> extractSizeNames(List<SdkProductColorSize> colorSizeList) {
        if (ListUtils.isEmpty(colorSizeList)) {
            return new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (SdkProductColorSize colorSize : colorSizeList) {
            names.add(colorSize.getName());
        }
        return names;
    }

    /**
     * Formats with MoneyUtil using a fallback of "0" and 8, where formatPrice uses "" and 2.
     */
    private String padStock(String value) {
        return MoneyUtil.format(value, "0", 8);
    }

    /**
     * True when any key's mapped index equals the column id. Unmapped keys hold -1, which never
     * equals a column position.
     */
    private boolean isMappedColumn(Column column) {
        for (Map.Entry<String, Integer> entry : CashierSettings.getInstance().getMappingMap().entrySet()) {
            int colMap = entry.getValue();
            int col = column.getId();
            if (colMap == col) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first non-empty value seen twice, after a toast naming the column and
     * the value. Example: ["A", "", "A"] warns about "A"; repeated empty cells never count.
     */
    private boolean hasDuplicateValues(List<String> values, String columnName) {
        Set<String> seen = new HashSet<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value) && !seen.add(value)) {
                showToastText(getString(R.string.flow_in_table_repeat_warn, columnName, value));
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps digits, letters outside the blocks matched by isChineseChar, and the ASCII hyphen, and
     * drops everything else, including spaces and line breaks. Example: " 12-ab\n" becomes
     * "12-ab", and "Ａ1" becomes "1". Null or empty input gives "".
     */
    private String sanitizeCode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        char[] chars = value.toCharArray();

        //过滤掉换行符值
        StringBuilder result = new StringBuilder();
        for (char aChar : chars) {
            if (Character.isDigit(aChar) || (Character.isLetter(aChar) && !isChineseChar(aChar))) {
                result.append(aChar);
            } else if (TextUtils.equals("-", String.valueOf(aChar))) {//" - " 和 中文中的 "-" 字符不一样
                result.append(aChar);
            }
        }
        return result.toString();
    }

    /**
     * Purchase and sell prices are formatted to two places, with "" as the fallback.
     */
    private String formatPrice(String value) {
        return MoneyUtil.format(value, "", 2);
    }

    /**
     * intValue drops any fractional part, so "12.9" gives "12". Any parse failure gives "0".
     */
    private String toIntegerText(String value) {
        try {
            return String.valueOf(MoneyUtil.parse(value).intValue());
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Used by the cell dialog. Each action reads clickedColumn and clickedColumnIndex when the
     * button is pressed, not when the panel is built.
     */
    private View buildRowPanelView(BottomEditDialogFragment dialogFragment) {
        View view = View.inflate(this, R.layout.view_table_panel, null);
        view.findViewById(R.id.delRow).setOnClickListener(v -> onDeleteRowClicked(dialogFragment, v));
        view.findViewById(R.id.addRowTop).setOnClickListener(v -> onAddRowTopClicked(dialogFragment, v));
        view.findViewById(R.id.addRowBottom).setOnClickListener(v -> addRowAtEnd(dialogFragment, v));
        view.findViewById(R.id.delColumn).setOnClickListener(v -> onDeleteColumnClicked(dialogFragment, v));
        view.findViewById(R.id.addColumnLeft).setOnClickListener(v -> onAddColumnLeftClicked(dialogFragment, v));
        view.findViewById(R.id.addColumnRight).setOnClickListener(v -> onAddColumnRightClicked(dialogFragment, v));
        return view;
    }

    /**
     * A column chosen from the X bar shows only the column section; a row chosen from the Y bar
     * shows only the row section. The index is captured now. Example: selectedColumnIndex 4 makes
     * the row buttons delete or insert around data row 4. With neither chosen, both sections are
     * hidden.
     */
    private View buildColumnPanelView(BottomEditDialogFragment dialogFragment) {
        boolean showRow = false;
        boolean showColumn = false;
        int row = 0;

        if (selectedRow > -1) {
            row = selectedRow;
            showRow = false;
            showColumn = true;
        } else if (selectedColumnIndex > -1) {
            row = selectedColumnIndex;
            showRow = true;
            showColumn = false;
        }

        View view = View.inflate(this, R.layout.view_table_panel, null);
        View rowLl = view.findViewById(R.id.row_ll);
        View columnLl = view.findViewById(R.id.column_ll);
        rowLl.setVisibility(showRow ? View.VISIBLE : View.GONE);
        columnLl.setVisibility(showColumn ? View.VISIBLE : View.GONE);

        int rowIndex = row;
        view.findViewById(R.id.delRow).setOnClickListener(v -> deleteRowAt(rowIndex, dialogFragment, v));
        view.findViewById(R.id.addRowTop).setOnClickListener(v -> addRowAboveAt(rowIndex, dialogFragment, v));
        view.findViewById(R.id.addRowBottom).setOnClickListener(v -> addRowBelowAt(rowIndex, dialogFragment, v));
        view.findViewById(R.id.delColumn).setOnClickListener(v -> deleteColumnAt(rowIndex, dialogFragment, v));
        view.findViewById(R.id.addColumnLeft).setOnClickListener(v -> addColumnLeftAt(rowIndex, dialogFragment, v));
        view.findViewById(R.id.addColumnRight).setOnClickListener(v -> addColumnRightAt(rowIndex, dialogFragment, v));
        return view;
    }

    /**
     * Converts a fractional column and row position into screen pixels. Heights come from the list
     * returned by getColumns() and widths from the array returned by
     * getTableInfo().getLineHeightArray(). The loop adds entries up to
     * index row + 1, but only the fractional part of that last entry counts. With heights 20, 30
     * and 40, row 1.5 gives 20 + 30 + 40 * 0.5 = 70, and row 1 gives 20 + 30 = 50. The sum is then
     * scaled by getZoom(), truncated to int, and offset by the top-left corner of the visible rect.
     */
    public int[] computeCellCoordinates(double col, double row) {
        Rect rect = tableView.getMatrixHelper().getZoomProviderRect(tableView.getShowRect(), tableView.getTableData().getTableInfo().getTableRect(), tableView.getTableData().getTableInfo());
        int x = 0;
        int y = 0;
        List<Column> column = tableView.getTableData().getColumns();
        int[] rows = tableView.getTableData().getTableInfo().getLineHeightArray();
        int count = column.size();
        // The loop end is clamped to the last entry, so a row past the end sums every entry.
        // Example: with 2 entries and row 5, both are added in full.
        for (int i = 0; i <= (count > row + 1 ? row + 1 : count - 1); i++) {
            int h = column.get(i).getComputeWidth();
            if (i == (int) row + 1) {
                y += h * (row - (int) row);
            } else {
                y += h;
            }
        }

        // The same clamp applies to the width array, so col 0 adds entries 0 and 1 in full.
        for (int i = 0; i <= (rows.length > col + 1 ? col + 1 : rows.length - 1); i++) {
            int w = rows[i];
            if (i == (int) col + 1) {
                x += w * (col - (int) col);
            } else {
                x += w;
            }
        }
        x = (int) (x * tableView.getConfig().getZoom());
        y = (int) (y * tableView.getConfig().getZoom());

        return new int[]{x + rect.left, y + rect.top};
    }

}
