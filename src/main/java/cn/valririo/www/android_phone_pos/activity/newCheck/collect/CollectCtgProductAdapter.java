/*
 * Draws each product as a two-line TextView. On every draw it reads the current task of the
 * collect manager's current scheme and queries the progress store for that product's result.
 * Nothing is cached, so calling notifyDataSetChanged after a count is saved is enough to show the
 * new quantity. The manager must already hold a current scheme with a current task when the list
 * is drawn.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.db.StocktakingProgressManager;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.StocktakingSchemeTask;
import cn.valririo.www.vo.StocktakingSchemeTaskResult;

/**
 * The products of the chosen category on the collecting screen: name, barcode and the quantity
 * collected for it in the current task (read at each draw, so a redraw shows a new count).
 */
public class CollectCtgProductAdapter extends BaseAdapter {
    private final Context context;
    private final List<SdkProduct> products;

    public CollectCtgProductAdapter(Context context, List<SdkProduct> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The product uid serves as the row id.
        return products.get(position).getUid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(16, 16, 16, 16);
        SdkProduct product = products.get(position);
        StocktakingSchemeTask task = StocktakingCollectManager.Companion.getInstance().getCurrentScheme().getCurrentTask();
        // The query matches on scheme uid, task uid and product uid. Only the first result is
        // shown, and no result leaves the quantity off the row.
        List<StocktakingSchemeTaskResult> results = StocktakingProgressManager.getInstance().queryWhere(
                "schemeUid=? AND schemeTaskUid=? AND uid=?", new String[]{String.valueOf(task.getSchemeUid()),
                        String.valueOf(task.getUid()), String.valueOf(product.getUid())});
        // For example, a stored quantity that formats as 2 gives a second line of the barcode
        // followed by two spaces and ×2.
        String qty = results.isEmpty() ? "" : "  ×" + MoneyUtil.format(results.get(0).getQuantity());
        view.setText(product.getName() + "\n" + product.getBarcode() + qty);
        return view;
    }
}
