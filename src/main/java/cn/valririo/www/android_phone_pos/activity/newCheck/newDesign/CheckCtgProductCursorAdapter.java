/*
 * Binds each cursor row into a reused row view: the row becomes an SdkProduct and its stock is
 * shown. On every bind, the count for the same product under AppSession.currentPlan is looked up
 * in CheckProductDao. That count is converted to the product's base unit before the difference,
 * counted minus stock, is shown. Without a current plan or a saved updateStock, the row reads as
 * not checked.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import app.db.CheckProductDao;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;
import session.AppSession;

/**
 * The products of a stock-taking (rows of StockTakingSelectionDao's product queries): name,
 * barcode, stock, the quantity counted under the current plan and the difference between them.
 */
public class CheckCtgProductCursorAdapter extends CursorAdapter {

    public CheckCtgProductCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_check_ctg_product, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must carry the columns that ProductTable.toSdkProduct reads.
        SdkProduct product = ProductTable.getInstance().toSdkProduct(cursor);
        ((TextView) view.findViewById(R.id.name_tv)).setText(product.getName());
        ((TextView) view.findViewById(R.id.barcode_tv)).setText(product.getBarcode());
        // A missing stock counts as zero, both on screen and in the difference.
        BigDecimal stock = product.getStock() == null ? BigDecimal.ZERO : product.getStock();
        ((TextView) view.findViewById(R.id.stock_tv)).setText(MoneyUtil.format(stock));
        TextView countedTv = view.findViewById(R.id.checked_qty_tv);
        TextView differenceTv = view.findViewById(R.id.difference_tv);
        SdkProductCK counted = null;
        if (AppSession.currentPlan != null) {
            List<SdkProductCK> rows = CheckProductDao.getInstance().query("planUid=? AND uid=?",
                    new String[]{AppSession.currentPlan.getUid() + "", product.getUid() + ""});
            // Only the first matching count row is used.
            counted = rows.isEmpty() ? null : rows.get(0);
        }
        if (counted == null || counted.getUpdateStock() == null) {
            countedTv.setText(R.string.not_checked);
            differenceTv.setText("");
            return;
        }
        BigDecimal countedQty = counted.getUpdateStock();
        if (counted.getProductUnitUid() != null) {
            // If getBaseUnitQty turns 2 of the counted unit into 24, then 24 is shown and
            // compared. A null result keeps the quantity as it was counted.
            BigDecimal base = product.getBaseUnitQty(countedQty, counted.getProductUnitUid());
            countedQty = base == null ? countedQty : base;
        }
        countedTv.setText(MoneyUtil.format(countedQty));
        BigDecimal difference = countedQty.subtract(stock);
        // Only a positive difference gets an explicit plus sign. For example, counted 24 against
        // stock 20 shows +4, counted 18 shows the formatted -2, and an equal count shows no sign.
        differenceTv.setText((difference.signum() > 0 ? "+" : "") + MoneyUtil.format(difference));
    }
}
