/*
 * Shows the sale's selling products as centred text rows. Every bind and count reads the shared
 * list RamStatic.sdkUserState.state.sellingProducts directly, so whoever changes that list must
 * notify the adapter. A tap reports the row to the ProductPhotoListener. A long press reports the
 * row, its product and its view to the optional OrderItemListener.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProductPhotoListener;
import app.common.RamStatic;
import cn.valririo.www.mo.Product;

/** The kiosk's cart: one row per line of the sale (name and quantity); tapping a row takes one off. */
public class HysMainOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OrderItemListener {
        void onQuantityClick(int position, Product product, View tv);
    }

    private final Context context;
    private final ProductPhotoListener listener;
    private OrderItemListener orderItemListener;

    public HysMainOrderListAdapter(Context context, ProductPhotoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setOrderItemListener(OrderItemListener orderItemListener) {
        this.orderItemListener = orderItemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(tv) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Product product = RamStatic.sdkUserState.state.sellingProducts.get(position);
        TextView tv = (TextView) holder.itemView;
        // stripTrailingZeros drops zeros after the point, so 2.000 shows as x2 and 1.50 as x1.5;
        // toPlainString keeps 10 from printing as 1E+1.
        tv.setText(product.getSdkProduct().getName() + " x" + product.getQty().stripTrailingZeros().toPlainString());
        // The tap reads the holder's position at click time, while the long press below uses the
        // position and product captured at bind time.
        tv.setOnClickListener(v -> listener.onPhotoTap(holder.getAdapterPosition()));
        tv.setOnLongClickListener(v -> {
            if (orderItemListener != null) {
                orderItemListener.onQuantityClick(position, product, tv);
            }
            // Returning true consumes the long press, so no tap is reported after it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return RamStatic.sdkUserState.state.sellingProducts.size();
    }
}
