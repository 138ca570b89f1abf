/*
 * Turns a list of products into one plain text row per product, showing the product's name and its
 * stock separated by two spaces. The list is kept by reference, not copied.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.mo.Product;

/** The check-zero (stock-take) list of the kiosk: product name and stock. */
public class CheckProductAdapter extends BaseAdapter {
    private final Context context;
    private final List<Product> products;

    public CheckProductAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of asking for positions.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names the same product only while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView, which every row built here is;
        // otherwise a new one is made.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Product product = products.get(position);
        tv.setText(product.getSdkProduct().getName() + "  " + product.getSdkProduct().getStock());
        return tv;
    }
}
