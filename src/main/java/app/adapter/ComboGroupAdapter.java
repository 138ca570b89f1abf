/*
 * Shows each promotion combo group as a grid cell with its name, a single price or a price range,
 * a cover image and how many of that combo are in the cart. getView reuses inflated rows and keeps
 * a ComboViewHolder in each row's tag. The holder rebinds name, price and image only when the row
 * is shown for a different position than last time. The cart count and both click listeners are
 * set on every getView call. Counts come from the shared RamStatic.sdkUserState.groupProducts, so
 * they change on screen only when getView runs again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import com.android.volley.toolbox.NetworkImageView;

import app.display.AppLogger;

import java.math.BigDecimal;
import java.util.List;

import app.config.ApiConfig;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.navigation.DimenUtil;

public class ComboGroupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SdkPromotionComboGroup> comboGroups;
    private ProductPhotoListener listener;

    /**
     * The list is kept by reference. A null list makes getCount return zero, so getView is then
     * never asked for a row.
     */
    public ComboGroupAdapter(Context context, List<SdkPromotionComboGroup> comboGroups, ProductPhotoListener listener) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.comboGroups = comboGroups;
        this.listener = listener;
    }

    /**
     * Keeps the row's child views and the position last bound. The position starts at -1, so a new
     * holder is always bound on its first use.
     */
    private class ComboViewHolder {
        LinearLayout rootLayout;    // 根布局
        TextView countView;
        NetworkImageView imageView;
        TextView nameView;
        TextView priceView;
        LinearLayout delLayout;
        ImageView delIcon;

        ImageView outOfStockIcon;

        int position = -1;

        /**
         * The position is recorded only after name, price and image are set, and getView compares
         * it to skip these steps when the same position comes back to this row.
         */
        void bindPosition(int position) {
            bindComboItem(position, this);
            loadImage(position);
            this.position = position;
        }

        void bindViews(View rootView) {
            rootLayout = rootView.findViewById(R.id.root_ll);
            countView = rootView.findViewById(R.id.cnt);
            imageView = rootView.findViewById(R.id.img);
            nameView = rootView.findViewById(R.id.name_tv);
            priceView = rootView.findViewById(R.id.price_tv);
            delLayout = rootView.findViewById(R.id.del_ll);
            delIcon = rootView.findViewById(R.id.del);
            outOfStockIcon = rootView.findViewById(R.id.out_of_store_iv);
        }
        
        public void loadImage(final int position) {
            SdkPromotionComboGroup comboGroup = comboGroups.get(position);
            // 更新图片
            String comboImagePath = comboGroup.getDefaultImagePath();
            imageView.setDefaultImageResId(DimenUtil.getDefaultImageResId());
            imageView.setErrorImageResId(DimenUtil.getDefaultImageResId());
            // The image view's own tag holds the image path last requested for it, while the row's
            // tag holds this holder, so the two never collide.
            String tag = (String) imageView.getTag();
            // With no path, the URL and tag are cleared so a recycled row stops showing the
            // previous combo's image. With the same path as the tag, nothing is reloaded and the
            // current request is kept.
            if (StringUtil.isNullOrEmpty(comboImagePath)) {
                imageView.setImageUrl(null, ManagerApp.getImageLoader());
                imageView.setTag(null);
            } else if (StringUtil.isNullOrEmpty(tag) || !tag.equals(comboImagePath)) {
                String imgUrl = ApiConfig.imageBaseUrl + comboImagePath;
                imageView.setImageUrl(imgUrl, ManagerApp.getImageLoader());
                imageView.setTag(comboImagePath);
            }
        }
    }

    /**
     * Shows a range when there is no maximum or the maximum differs from the minimum. For example,
     * a minimum of 10 and a maximum of 15 give symbol, 10, "~", symbol, 15, each amount formatted
     * by MoneyUtil. Equal prices show the symbol and one amount.
     */
    private void bindComboItem(int position,ComboViewHolder viewHolder) {
        SdkPromotionComboGroup comboGroup = this.comboGroups.get(position);
        //更新名称
        BigDecimal minComboPrice = comboGroup.getComboPrice();
        BigDecimal maxComboPrice = comboGroup.getComboPriceMax();
        String comboPriceStr = MoneyUtil.format(minComboPrice);
        viewHolder.nameView.setText(comboGroup.getComboName());
        // 更新价格
        if (maxComboPrice == null || minComboPrice.compareTo(maxComboPrice) != 0) {
            String minComboPriceStr = MoneyUtil.format(minComboPrice);
            String maxComboPriceStr = MoneyUtil.format(maxComboPrice);
            comboPriceStr = CurrencyConfig.symbol + minComboPriceStr + "~" + CurrencyConfig.symbol + maxComboPriceStr;
            viewHolder.priceView.setText(comboPriceStr);
        } else {
            viewHolder.priceView.setText(CurrencyConfig.symbol + comboPriceStr);
        }

    }

    @Override
    public int getCount() {
        if (this.comboGroups == null) {
            return 0;
        }
        return comboGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position ,View convertView, ViewGroup parent) {
        SdkPromotionComboGroup comboGroup = this.comboGroups.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_main_product, parent, false);
        }
        ComboViewHolder viewHolder = (ComboViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ComboViewHolder();
            viewHolder.bindViews(convertView);
            convertView.setTag(viewHolder);
        }
        // A fresh holder has position -1, so it never matches a real position and always binds
        // here.
        if (viewHolder.position != position) {
            viewHolder.bindPosition(position);
        }

        //绑定购物车数量和点击事件
        SdkPromotionComboGroup group = this.comboGroups.get(position);
        BigDecimal allCnt = BigDecimal.ZERO;
        // Cart entries that have a main product are skipped. Only entries whose group uid equals
        // this combo's promotion rule uid are summed. For example, two such entries with
        // quantities 1 and 2 show "x3".
        for (GroupProduct groupProduct : RamStatic.sdkUserState.groupProducts) {
            if (groupProduct.getMainProduct() != null)
                continue;
            Long comboUId = groupProduct.getGroupUid();
            if (comboUId != null && comboUId.longValue() == group.getSdkPromotionRule().getUid()) {
                allCnt = allCnt.add(groupProduct.getGroupQty());
            }
        }

        AppLogger.log("GGGGGG allCnt = " + allCnt);
        // With nothing in the cart, the count and remove control are hidden, so a recycled row
        // cannot keep the previous combo's count.
        if (allCnt.compareTo(BigDecimal.ZERO) > 0) {
            viewHolder.countView.setText("x" + MoneyUtil.format(allCnt));
            viewHolder.countView.setVisibility(View.VISIBLE);

            viewHolder.delIcon.setImageResource(R.drawable.del);
            viewHolder.delLayout.setVisibility(View.VISIBLE);
            // The listener is recreated on every call, so it always reports the row's current
            // position.
            viewHolder.delLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoTap(position);
                    }
                }
            });

        } else {
            viewHolder.countView.setVisibility(View.GONE);
            viewHolder.delLayout.setVisibility(View.GONE);
        }

        final ComboViewHolder holder = viewHolder;
        // The tapped row's image view is passed along with the position, so the listener receives
        // the view that shows this combo's image.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoUpdate(position, null, holder.imageView);
                }
            }
        });

        convertView.setTag(viewHolder);
        return convertView;
    }

}
