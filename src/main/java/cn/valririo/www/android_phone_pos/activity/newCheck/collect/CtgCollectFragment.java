/*
 * Shows stocktaking categories on the left and the products of the selected category on the right,
 * and passes a tapped product to the collecting activity. onCreateView builds the category list,
 * trimming it when products are filtered by supplier, then posts a click on the first row. Each
 * row click, or a subcategory chosen in the popup, calls loadProducts, which queries off the main
 * thread and installs a fresh adapter. A shared loadSerial counter, bumped on every load and in
 * onDestroyView, lets only the newest load reach the UI. Refreshes that arrive while the page is
 * hidden wait in pendingRefresh until it is shown again.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.db.ProductTable;
import app.navigation.DimenUtil;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.BaseCheckingFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import app.display.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.printer.NetworkPrinterDriver;

public class CtgCollectFragment extends BaseCheckingFragment {
    /**
     * Supplies the root, child and subcategory lists plus per-category product counts;
     * onCreateView reads it once.
     */
    private StocktakingSession categoryProvider;
    /**
     * The list actually shown in ctgLs; row positions index into it, so it must stay the same list
     * the category adapter was given.
     */
    private List<SdkCategoryOption> categoryOptions;
    private CollectCategoryAdapter categoryAdapter;
    private CollectCtgProductAdapter productAdapter;
    private long categoryUid;       // 指定主分类 uid（0 表示全量）
    private TextView footerTv;
    private View footerView;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.product_ls)
    ListView productLs;

    /**
     * 异步加载的顺序号：每次开始新加载自增，后台任务回主线程时比对，
     * 快速切换分类时只展示最后一次的结果，避免旧结果覆盖新结果。
     */
    private int loadSerial = 0;
    /**
     * Fragment 是否对用户可见：不可见时推迟刷新，切回可见时再刷新。
     */
    private boolean userVisible = true;
    /**
     * 是否有待处理的刷新（不可见时收到刷新置 true，切回可见时刷新并清除）。
     */
    private boolean pendingRefresh = false;
    /**
     * 当前盘点对象是否按供应商过滤商品（盘点类型支持且 entityType=supplier 时生效）：
     * true 表示只展示盘点对象供应商下的商品；false 保持全量。
     */
    private boolean supplierFilter = false;
    /**
     * 盘点对象选中的供应商 uid 集合。
     */
    private final ArrayList<Long> supplierUids = new ArrayList<>();
    /**
     * 分类是否有供应商商品的缓存（categoryUid -> 是否有商品），避免重复查询。
     */
    private final HashMap<Long, Boolean> categoryHasProducts = new HashMap<>();
    /**
     * Last category passed to loadProducts, possibly a subcategory from the popup; onRefresh and
     * the visibility handler reload it.
     */
    private SdkCategoryOption selectedCategory;

    /**
     * A uid of 0 makes onCreateView list root categories; any other value lists that category's
     * children.
     */
    public static CtgCollectFragment newInstance(long categoryUid) {
        CtgCollectFragment fragment = new CtgCollectFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("categoryUid", categoryUid);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 按供应商过滤商品：仅保留供应商属于选中供应商集合的商品；未开启过滤时原样返回。
     */
    private List<SdkProduct> filterBySupplier(List<SdkProduct> products) {
        // Returns the input list itself when filtering is off, the supplier set is empty, or the
        // list is null or empty. Products with no supplier are always dropped. Example: with
        // supplierUids [5], products whose suppliers are 5, 7 and none keep only the first.
        if (!supplierFilter || supplierUids.isEmpty() || ListUtils.isEmpty(products)) {
            return products;
        }
        ArrayList<SdkProduct> filtered = new ArrayList<>();
        for (SdkProduct p : products) {
            if (p != null && p.getSdkSupplier() != null && supplierUids.contains(p.getSdkSupplier().getUid())) {
                filtered.add(p);
            }
        }
        return filtered;
    }

    /**
     * 判断分类是否有供应商商品（用于供应商模式下过滤左侧分类列表）：缓存命中直接返回，
     * 否则查该分类下商品并按供应商过滤，非空即有。
     */
    private boolean isCategoryVisible(long categoryUid) {
        if (!supplierFilter || supplierUids.isEmpty()) {
            return true;
        }
        Boolean cached = categoryHasProducts.get(categoryUid);
        if (cached != null) {
            return cached;
        }
        // Queries the database on the calling thread, which is the main thread in onCreateView and
        // in row clicks. The cached answer avoids repeating the query for the same category until
        // refreshSupplierFilter clears the map.
        boolean visible = !filterBySupplier(ProductTable.getInstance().listByCategoryIds(
                1, stockTakingUid, Collections.singletonList(categoryUid))).isEmpty();
        categoryHasProducts.put(categoryUid, visible);
        return visible;
    }

    /**
     * 读取当前盘点的供应商过滤配置。
     */
    private void refreshSupplierFilter() {
        StocktakingCollectManager manager = StocktakingCollectManager.Companion.getInstance();
        // Filtering turns on only for the stocktaking type accepted by isTypeTwentyThree with
        // entity type "supplier", and is switched back off below if no entity keys are set.
        supplierFilter = manager.isTypeTwentyThree(manager.getStockTakingType())
                && TextUtils.equals(manager.getEntityType2(), "supplier");
        supplierUids.clear();
        // The cache is cleared together with the uid set because its answers depend on which
        // suppliers are selected.
        categoryHasProducts.clear();
        if (!supplierFilter) {
            return;
        }
        List<Long> keys = manager.getEntityKeys();
        if (ListUtils.isEmpty(keys)) {
            supplierFilter = false;
            return;
        }
        supplierUids.addAll(keys);
    }

    /**
     * 加载指定分类下的商品列表（异步）。
     * <p>
     * 通过 {@link #loadSerial} 顺序号：每次发起新加载自增并记住本次序号，
     * 后台任务回主线程时比对序号，若已被更新的加载取代则丢弃本次结果，只展示最后一次分类的商品。
     *
     * @param category 要加载商品的分类；为空或 productLs 未就绪时直接忽略
     * @param callback 列表已写入 UI 后在主线程回调；
     *                 若本次加载已被更新的加载取代则不会回调
     */
    private void loadProducts(SdkCategoryOption category, LoadCallback callback) {
        if (!validCheck() || productLs == null || category == null) {
            // Fragment 已销毁或未就绪，忽略本次加载请求（validCheck 校验，避免更新已销毁视图）
            return;
        }
        // Example: clicking category A takes serial 1, then B takes 2; when A's query finishes, 1
        // no longer equals loadSerial, so its result is dropped.
        final int serial = ++loadSerial;
        // Starting a real load satisfies any deferred refresh.
        pendingRefresh = false;
        // 记住当前选中分类，供可见性变化时复用刷新商品
        selectedCategory = category;
        // Captured so onResult can tell whether the view was recreated while the query ran.
        final ListView listView = productLs;
        AsyncTaskRunner.execute(new AsyncTaskRunner.Task<List<SdkProduct>>() {
            @Override
            public List<SdkProduct> compute() {
                StocktakingCollectManager manager = StocktakingCollectManager.Companion.getInstance();
                String entityType = manager.getEntityType2();
                // The entity type picks the query. Product tags or product uids restrict the
                // category by the entity keys. A category type whose keys omit this category
                // yields an empty list. Otherwise, including a listed category, all of the
                // category's products are taken, filtered by supplier when that mode is on.
                if (TextUtils.equals(entityType, "productTag")) {
                    return ProductTable.getInstance().listByCategoriesAndTags(
                            1,
                            stockTakingUid,
                            manager.getEntityKeys(),
                            category.getSdkCategory().getUid());
                } else if (TextUtils.equals(entityType, "product")) {
                    return ProductTable.getInstance().listByCategoriesAndUids(
                            1,
                            stockTakingUid,
                            manager.getEntityKeys(),
                            category.getSdkCategory().getUid());
                } else if (TextUtils.equals(entityType, "category") && !manager.getEntityKeys().contains(category.getSdkCategory().getUid())) {
                    return new ArrayList<>();
                } else {
                    List<SdkProduct> products = ProductTable.getInstance().listByCategoryIds(
                            1,
                            stockTakingUid,
                            Collections.singletonList(category.getSdkCategory().getUid()));
                    // 盘点对象按供应商：当前分类再过滤到供应商下商品
                    return supplierFilter ? filterBySupplier(products) : products;
                }
            }

            @Override
            public void onResult(List<SdkProduct> products) {
                // 回主线程：Fragment 已销毁，或列表已换成别的 ListView，忽略（validCheck 校验）
                if (!CtgCollectFragment.this.validCheck() || productLs != listView) {
                    return;
                }
                // 已被更新的分类加载取代，丢弃本次结果
                if (serial != loadSerial) {
                    return;
                }
                // A new adapter is built for each load rather than updating the old one; the
                // product click handler reads items from this field.
                productAdapter = new CollectCtgProductAdapter(getActivity(), products);
                productLs.setAdapter(productAdapter);
                // 列表写入后再回调
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        });
    }

    interface LoadCallback {
        void onLoaded();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ctg_check, container, false);
        ButterKnife.bind(this, rootView);

        if (getArguments() != null) {
            categoryUid = getArguments().getLong("categoryUid", 0);
        }

        // The scheme must be read before the category lists below, and the supplier settings must
        // be loaded before the trimming loop that depends on supplierFilter.
        categoryProvider = StocktakingCollectManager.Companion.getInstance().getCurrentScheme();
        // 供应商模式：按盘点对象供应商过滤左侧分类列表（只展示有供应商商品的分类）
        refreshSupplierFilter();

        if (categoryUid != 0) {
            categoryOptions = categoryProvider.getChildCategories(categoryUid);
        } else {
            categoryOptions = categoryProvider.getRootCategories();
        }

        if (ListUtils.isNotEmpty(categoryOptions) && supplierFilter) {
            // Copied so removals do not change the provider's list. Walking from the end keeps the
            // indices not yet visited valid as items are removed.
            categoryOptions = new ArrayList<>(categoryOptions);
            for (int i = categoryOptions.size() - 1; i >= 0; i--) {
                if (!isCategoryVisible(categoryOptions.get(i).getCategoryUid())) {
                    categoryOptions.remove(i);
                }
            }
        }

        // Passing productLs as parent with attach false gives the footer list layout params
        // without adding it yet; the load callbacks add it.
        footerView = inflater.inflate(R.layout.list_footer, productLs, false);
        footerTv = footerView.findViewById(R.id.tv);

        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkCategoryOption selectedCate = categoryOptions.get(position);
                long stockTakingCategoryUid = selectedCate.getSdkCategory().getUid();
                // Subcategories come from the provider's map keyed by the clicked category's uid;
                // a missing entry leaves subcategory null and skips the popup.
                List<SdkCategoryOption> subcategory = (List<SdkCategoryOption>) categoryProvider.getSubcategoryMap().get(stockTakingCategoryUid);

                // 切换分类前隐藏子分类标题
                productLsHeaderTv.setVisibility(View.GONE);

                if (ListUtils.isNotEmpty(subcategory)) {
                    // Copied before trimming for the same reason as the root list. Outside
                    // supplier mode, a subcategory whose count is missing or 0 is dropped; for
                    // example, counts {11: 4, 12: 0} keep only 11.
                    subcategory = new ArrayList<>(subcategory);
                    for (int i = (subcategory.size() - 1); i >= 0; i--) {
                        long subUid = subcategory.get(i).getCategoryUid();
                        boolean remove;
                        if (supplierFilter) {
                            // 供应商模式：去掉无供应商商品的子分类
                            remove = !isCategoryVisible(subUid);
                        } else {
                            Long itemCount = (Long) categoryProvider.getProductCountMap().get(subUid);
                            remove = itemCount == null || itemCount == 0;
                        }
                        if (remove) {
                            subcategory.remove(i);
                        }
                    }

                    // The popup opens only if some subcategory survives; the parent category's own
                    // products load either way.
                    if (subcategory.size() > 0) {
                        AppLogger.log("showSubcategoryPop");
                        subcategoryPop.showPopup(getActivity(), view, selectedCate, subcategory);
                    }
                }

                // Highlights the clicked row before its products arrive.
                categoryAdapter.setSelectedPosition(position);
                // 异步加载该分类商品，写入列表后更新页脚
                loadProductsAt(position, new LoadCallback() {
                    @Override
                    public void onLoaded() {
                        if (productLs.getVisibility() == View.VISIBLE) {
                            // Removing first keeps at most one copy of the footer. Its text then
                            // says either that the category has no products or that the list has
                            // ended.
                            productLs.removeFooterView(footerView);
                            if (productLs.getAdapter().getCount() == 0) {
                                footerTv.setText(R.string.category_no_product);
                                DimenUtil.addFooter(productLs, 60, footerView, false);
                            } else {
                                footerTv.setText(R.string.list_end);
                                DimenUtil.addFooter(productLs, 60, footerView, true);
                            }
                        }
                    }
                });
            }
        });
        categoryAdapter = new CollectCategoryAdapter(getActivity(), categoryOptions);
        ctgLs.setAdapter(categoryAdapter);

        // ClickGuard ignores fast repeat taps. The product goes to the hosting activity, which
        // must be a CheckDataCollectingModeActivity, together with this page's categoryUid.
        productLs.setOnItemClickListener((parent, view, position, id) -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            AppLogger.log("productLs onItemClick = " + position);
            SdkProduct product = (SdkProduct) productAdapter.getItem(position);
            if (product != null) {
                ((CheckDataCollectingModeActivity) getActivity()).onProductSelected(product, true, categoryUid);
            } else {
                showToast(R.string.product_not_found);
            }
        });

        if (ListUtils.isNotEmpty(categoryOptions)) {
            // 布局完成后默认选中第一个分类
            final ListView listView = ctgLs;
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the click if the view was destroyed or replaced before the post ran.
                    // performItemClick goes through the row listener above, so the first category
                    // gets the same subcategory popup, load and footer handling as a tap.
                    if (validCheck() && ctgLs == listView) {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // invalidate 之前所有挂起的异步加载，避免其回调更新已销毁的视图
        loadSerial++;
        super.onDestroyView();
        // Clears the bound view fields, so later callbacks depend on validCheck and the null
        // checks on productLs.
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh(boolean refresh) {
        super.onRefresh(refresh);
        // 刷新当前分类商品；不可见时推迟到切回可见再刷新
        if (selectedCategory != null) {
            if (userVisible) {
                loadProducts(selectedCategory, null);
            } else {
                // Only set once a category has been chosen, so the later reload always has a
                // target.
                pendingRefresh = true;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the validity check so visibility is tracked even before the view exists.
        userVisible = isVisibleToUser;
        if (!validCheck() || productLs == null) {
            return;
        }
        if (isVisibleToUser) {
            if (pendingRefresh) {
                // A deferred refresh reloads products; otherwise the current adapters are just
                // redrawn.
                loadProducts(selectedCategory, null);
            } else {
                onCaculateEvent();
            }
        }
    }

    @Override
    public void onCaculateEvent() {
        AppLogger.log("CtgCheckFragment onCaculateEvent");
        if (!validCheck() || productLs == null || selectedCategory == null) {
            return;
        }
        // Redraws both lists from their current data without querying again; productAdapter stays
        // null until the first load completes.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        categoryAdapter.notifyDataSetChanged();
    }

    private void loadProductsAt(int categoryIndex, LoadCallback callback) {
        // categoryIndex is an adapter position; it matches categoryOptions because that same
        // filtered list backs categoryAdapter.
        SdkCategoryOption selectedCate = categoryOptions.get(categoryIndex);
        loadProducts(selectedCate, callback);
    }

    /**
     * 子分类弹窗：选中子分类后在商品列表上方显示 “分类名 > 子分类名”，并加载该子分类的商品。
     */
    NetworkPrinterDriver subcategoryPop = new NetworkPrinterDriver() {

        @Override
        protected void onChildCategorySelected(String title, SdkCategoryOption categoryOption) {
            if (!CtgCollectFragment.this.validCheck() || ctgLs == null) {
                return;
            }
            // title is the parent category name supplied by the popup. The subcategory becomes
            // selectedCategory through loadProducts, so later refreshes reload it rather than the
            // parent.
            String ctgName = getCategoryName(categoryOption);
            productLsHeaderTv.setText(title + " > " + ctgName);
            productLsHeaderTv.setVisibility(View.VISIBLE);
            final ListView listView = ctgLs;
            listView.post(new Runnable() {

                @Override
                public void run() {
                    // Same recreated-view guard as the first-category post; the footer handling
                    // below mirrors the row click.
                    if (CtgCollectFragment.this.validCheck() && ctgLs == listView) {
                        loadProducts(categoryOption, new LoadCallback() {
                            @Override
                            public void onLoaded() {
                                if (productLs.getVisibility() == View.VISIBLE) {
                                    productLs.removeFooterView(footerView);
                                    if (productLs.getAdapter().getCount() == 0) {
                                        footerTv.setText(R.string.category_no_product);
                                        DimenUtil.addFooter(productLs, 60, footerView, false);
                                    } else {
                                        footerTv.setText(R.string.list_end);
                                        DimenUtil.addFooter(productLs, 60, footerView, true);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    };
}
