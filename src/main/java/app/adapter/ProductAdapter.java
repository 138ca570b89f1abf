/*
 * Shows products in a grid with name, a single price or a price range, a cover image from the
 * local image table, a stock flag and the cart count. getView first rebinds the per-product parts
 * through ProductViewHolder.bindProduct. It then always runs the adapter's own bindProduct for
 * price, count and the remove control. Counts are summed by barcode from the shared
 * RamStatic.sdkUserState.groupProducts, so they change on screen only when getView runs again.
 * Taps on the cell and on the remove control go to the ProductPhotoListener. When
 * AppSettings.productImageClickable is set, taps on the image go there too.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.db.ProductImageDao;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.PathUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

import app.navigation.DimenUtil;
import app.config.ApiConfig;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import app.display.AppLogger;

/**
 * Grid adapter for products. A recycled row keeps its ProductViewHolder in the view tag. Name,
 * image, stock flag and click listeners are rebound only when the product or its position changes.
 * Price and cart count are refreshed on every getView.
 */
public class ProductAdapter extends BaseAdapter {
    private Context context;

    /**
     * Kept by reference. A null list gives a count of zero.
     */
    private List<Product> products;

    private ProductPhotoListener listener;

    public ProductAdapter(Context context, List<Product> products, ProductPhotoListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    /**
     * Used only to look up cover images by barcode when a row is rebound.
     */
    private ProductImageDao productDao = ProductImageDao.getInstance();

    private class ProductViewHolder {

        View itemView;
        RelativeLayout rootRl;
        LinearLayout rootLl;
        TextView countView;
        NetworkImageView imageView;
        TextView nameView;
        TextView priceView;
        LinearLayout delLayout;
        ImageView delIcon;

        ImageView outOfStockIcon;
        ImageView discountIcon;
        //缓存带过来的对象，比较是否需要更新数据
        SdkProduct boundProduct = null;
        /**
         * Together with boundProduct, this lets getView tell whether the row already shows this
         * product at this position. A position of -1 never matches, so a new holder always binds.
         */
        int boundPosition = -1;

        ProductViewHolder(View itemView) {
            this.itemView = itemView;
            rootRl = itemView.findViewById(R.id.root_rl);
            rootLl = itemView.findViewById(R.id.root_ll);
            countView = itemView.findViewById(R.id.cnt);
            imageView = itemView.findViewById(R.id.img);
            nameView = itemView.findViewById(R.id.name_tv);
            priceView = (TextView) itemView.findViewById(R.id.price_tv);
            delLayout = itemView.findViewById(R.id.del_ll);
            delIcon = (ImageView) itemView.findViewById(R.id.del);
            outOfStockIcon = itemView.findViewById(R.id.out_of_store_iv);
            discountIcon = itemView.findViewById(R.id.discount_iv);
        }

        void bindProduct(final SdkProduct product ,final int position) {
            nameView.setText(product.getName());
            AppLogger.log("MainProductCursorAdapter mainProduct = " + product.getName());
            loadProductImage(product, this, position);
            // A product is flagged out of stock when the user state reports that not even one unit
            // is available.
            if (!RamStatic.sdkUserState.hasStock(product, BigDecimal.ONE)) {
                outOfStockIcon.setVisibility(View.VISIBLE);
            } else {
                outOfStockIcon.setVisibility(View.INVISIBLE);
            }

            // Tapping anywhere on the cell reports the position, with no image view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPhotoUpdate(position, null, null);
                }
            });

            // The product and position are stored last. getView compares them to decide whether
            // to rebind.
            boundProduct = product;
            boundPosition = position;
        }
    }

    @Override
    public View getView(final int position , View convertView, ViewGroup parent) {
        // A new row gets a holder built from its views. A recycled row reuses the holder stored in
        // its tag.
        ProductViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main_product, parent, false);
            holder = new ProductViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ProductViewHolder) convertView.getTag();

        Product product = products.get(position);
        SdkProduct sdkProduct = product.getSdkProduct();
        // The rebind is skipped only when both the product, compared by equals, and the position
        // match what this holder last bound.
        if (holder.boundProduct == null || !holder.boundProduct.equals(sdkProduct) || holder.boundPosition != position) {
            holder.bindProduct(sdkProduct,position);
        }
        bindProduct(product, holder, position);

        return convertView;
    }

    /**
     * Runs on every getView call, because cart quantities can change while the product shown in
     * the row stays the same.
     */
    private void bindProduct(Product product, ProductViewHolder holder, final int position) {
        BigDecimal minSellPrice = product.getShowMinPrice();
        BigDecimal maxSellPrice = product.getShowMaxPrice();
        // When the minimum and maximum differ, both raw amounts are joined with "~", each preceded
        // by the currency symbol. Otherwise one amount is shown, formatted by MoneyUtil.
        if (minSellPrice.compareTo(maxSellPrice) != 0) {
            String priceText = CurrencyConfig.symbol + minSellPrice + "~" + CurrencyConfig.symbol + maxSellPrice;
            holder.priceView.setText(priceText);
        } else {
            holder.priceView.setText(CurrencyConfig.symbol + MoneyUtil.format(minSellPrice));
        }

        BigDecimal allCnt = BigDecimal.ZERO;
        String showBarcode = product.getShowBarcode();
        // Only cart entries with a main product count here. A show barcode ending in "-" matches
        // by prefix, so "A1-" collects "A1-RED" and "A1-BLUE". Any other show barcode must match
        // exactly.
        for (GroupProduct groupProduct : RamStatic.sdkUserState.groupProducts) {
            Product p = groupProduct.getMainProduct();
            if (p != null) {
                String barcode = p.getSdkProduct().getBarcode();
                // 前缀
                if (showBarcode.endsWith("-")) {
                    if (barcode.startsWith(showBarcode)) {
                        allCnt = allCnt.add(p.getQty());
                    }
                } else {
                    if (barcode.equals(showBarcode)) {
                        allCnt = allCnt.add(p.getQty());
                    }
                }
            }
        }
        // The background is reset on every call so that a recycled row starts from the normal cell
        // look.
        holder.rootRl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.main_product_item_bg));
        if (allCnt.compareTo(BigDecimal.ZERO) > 0) {
            holder.countView.setText(MoneyUtil.format(allCnt));

            holder.countView.setVisibility(View.VISIBLE);
            // A total above one shows the subtract icon, and exactly one shows the delete icon.
            // For example, quantities 1 and 2 give "3" with the subtract icon.
            if (allCnt.compareTo(BigDecimal.ONE) > 0) {
                holder.delIcon.setImageResource(R.drawable.sub);
            } else {
                holder.delIcon.setImageResource(R.drawable.del);
            }
            holder.delLayout.setVisibility(View.VISIBLE);
            holder.delLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoTap(position);
                    }
                }
            });
        } else {
            holder.countView.setVisibility(View.GONE);
            holder.delLayout.setVisibility(View.GONE);
        }

    }

    private void loadProductImage(SdkProduct sdkProduct, ProductViewHolder holder, final int position) {
        // 更新图片
        List<SdkProductImage> images = productDao.query("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});
        SdkProductImage cover = null;
        if (images.size() > 0) {
            // Rows with a null or empty path are skipped. Among the rest, the last one wins, and
            // its path is normalized in place before use.
            for (SdkProductImage image : images) {
                // 可能存在坏数据
                if (image.getPath() != null && !image.getPath().equals("")) {
                    image.setPath(PathUtil.normalizePath(image.getPath()));
                    cover = image;
                }
            }
        }
        String tag = (String) holder.imageView.getTag();
        holder.imageView.setDefaultImageResId(DimenUtil.getDefaultImageResId());
        holder.imageView.setErrorImageResId(DimenUtil.getDefaultImageResId());
        // The listener is attached only when the setting is on.
        if (AppSettings.productImageClickable) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoDelete(position);
                    }
                }
            });
        }

        String imgPath = cover != null ? cover.getPath() : null;
        // Without a cover path, the URL and tag are cleared so the recycled view falls back from
        // the previous image. A path equal to the tag is not requested again.
        if (StringUtil.isNullOrEmpty(imgPath)) {
            holder.imageView.setImageUrl(null, ManagerApp.getImageLoader());
            holder.imageView.setTag(null);
        } else if (StringUtil.isNullOrEmpty(tag) || !tag.equals(imgPath)) {
            String imgUrl = ApiConfig.imageBaseUrl + imgPath;
            AppLogger.log("MainProductAdapter imgUrl = " + imgUrl);
            holder.imageView.setImageUrl(imgUrl, ManagerApp.getImageLoader());
            holder.imageView.setTag(imgPath);
        }
    }

}
