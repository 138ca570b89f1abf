package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;

/**
 * The lines of the quick cart shown over the camera scanner: the sale's product groups as they
 * were when the adapter was made (a group is one product, or a combo).
 */
public class QuickProductAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupProduct> items;

    public QuickProductAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>(RamStatic.sdkUserState.groupProducts);
    }

    public List<GroupProduct> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GroupProduct getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_quick_product, parent, false);
        GroupProduct group = items.get(position);
        Product main = group.getMainProduct();
        String name = main != null ? main.getSdkProduct().getName() : group.getGroupName();
        ((TextView) view.findViewById(R.id.name_tv)).setText(name);
        // an ordinary line is its one product; a combo's qty and subtotal are the group's
        ((TextView) view.findViewById(R.id.qty_tv)).setText(MoneyUtil.format(main != null ? main.getQty() : group.getGroupQty()));
        ((TextView) view.findViewById(R.id.amount_tv)).setText(MoneyUtil.format(main != null ? main.getAmount() : group.getGroupSubtotal()));
        return view;
    }
}
