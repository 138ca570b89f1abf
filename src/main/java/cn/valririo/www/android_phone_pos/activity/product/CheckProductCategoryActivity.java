/*
 * Lists product categories for a stock check and returns the chosen one to the caller in the extra
 * "category". Each new adapter reloads the categories, puts an all-categories entry first, reloads
 * check histories and caches a product count per category. Each row shows a name, a count and the
 * time of the first matching history. Tapping an entry with uid 0 opens a full-list screen, whose
 * chosen position maps back onto the same list. After init, stocks are paged from the server into
 * the product table, 1000 per request, unless a full pass ended within five minutes.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import app.common.RamStatic;
import app.config.ApiRequest;
import app.config.ApiConfig;
import app.db.ProductTable;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.AppData;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.manager.ProductCheckCounter;
import db.CheckHistoryDao;
import app.display.AppLogger;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DateFormatter;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 盘点专用的选择类目界面
 */
public class CheckProductCategoryActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    /**
     * Rows of the list, rebuilt by every new CheckCategoryAdapter. Index 0 always holds the
     * all-categories entry with uid -999, so the list is never empty once an adapter exists.
     */
    List<SdkCategoryOption> categoryOptions;

    /**
     * 用于返回
     */
    List<SdkCategoryOption> selectableOptions;

    /**
     * Static, so it outlives this activity. It is set when a complete stock pass ends and stays 0
     * until then, so the first check in onInitDone always fetches.
     */
    static long lastStockFetchTime;
    /**
     * Paging cursor for stock requests: 0 for the first page, then the uid of the last stock on
     * the previous full page. It is reset to 0 once a short page ends the pass.
     */
    int stockStartId = 0;

    /**
     * Ends the screen with RESULT_OK and the chosen option under the extra "category". Both the
     * direct tap and the full-list answer finish through here.
     */
    final void returnSelectedOption(SdkCategoryOption option) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("category", option);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ctg);
        ButterKnife.bind(this);

        initBaseView();

        titleTv.setText(R.string.choose_check_category);
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries with uid 0 are not returned directly: the whole list and the tapped
                // position go to the full-list screen under request code 1064. Every other uid,
                // including the -999 all-categories entry, is returned at once.
                SdkCategoryOption current = categoryOptions.get(position);
                if (current.getSdkCategory().getUid() == 0) {
                    selectableOptions = categoryOptions; // the list the position is of, which the result is taken from
                    Intent intent = new Intent().setClassName(CheckProductCategoryActivity.this, "cn.valririo.www.android_phone_pos.activity.product.CheckProductCategoryFullListActivity");
                    intent.putExtra("selectableOptions", (Serializable) selectableOptions);
                    intent.putExtra("defaultPosition", position);
                    startActivityForResult(intent, 1064);
                } else {
                    returnSelectedOption(current);
                }
            }
        });
        ctgLs.setAdapter(new CheckCategoryAdapter());
    }

    /**
     * Queues one request for at most 1000 stocks starting at stockStartId and registers its tag,
     * because onHttpRespond ignores tags not in requestTags. The response handler continues the
     * paging.
     */
    final void fetchStock() {
        String url = ApiConfig.buildAuthUrl("auth/pad/products/get/stock/");
        HashMap<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("limitStartId", stockStartId);
        params.put("limitSize", 1000);
        ApiRequest<ProductStock[]> request = new ApiRequest<>(url, params, ProductStock[].class, tag + "update-stock");
        ManagerApp.getRequestQueue().add(request);

        addRequestTag(tag + "update-stock");
        AppLogger.log("onHttpRespond 00 data = " + tag + "update-stock");
    }

    @Override
    protected boolean onInitDone() {
        long now = System.currentTimeMillis();
        // 5 * 60 * 1000 is 300000 ms. If the last full pass ended 120000 ms ago the fetch is
        // skipped, while 400000 ms ago starts a new pass.
        if (now - lastStockFetchTime > 5 * 60 * 1000) {
            showLoading();
            fetchStock();
        }

        return super.onInitDone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1064 && resultCode == Activity.RESULT_OK) {
            // The answer is a position into selectableOptions, the list that was sent out. A
            // missing extra falls back to 0, the all-categories entry.
            int position = data.getIntExtra("defaultPosition", 0);
            returnSelectedOption(selectableOptions.get(position));
        }
    }

    @Subscribe
    public void onHttpRespond(final ApiRespondData respondData) {
        String tag = respondData.getTag();
        AppLogger.log("onHttpRespond data = " + tag);
        if (requestTags.contains(tag)) {
            if (tag.contains("update-stock")) {
                if (respondData.isSuccess()) {
                    // Stocks are written on a new thread, and later pages are requested from that
                    // thread. A full page of 1000 moves the cursor to the uid of its last stock: a
                    // last uid of 5230 makes the next request start at 5230. A shorter or empty
                    // page ends the pass, resets the cursor and records the end time for the
                    // five-minute check.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ProductStock[] productStocks = (ProductStock[]) respondData.getResult();
                            // Each page's stocks are written onto the stored products.
                            for (ProductStock productStock : productStocks) {
                                ProductTable.getInstance().updateStockValue(productStock.getProductUid(), productStock.getStock());
                            }
                            if (productStocks.length == 1000) {
                                stockStartId = (int) productStocks[999].getUid();
                                AppLogger.log("onHttpRespond update-stock stockStartId = " + stockStartId);
                                fetchStock();
                            } else {
                                stockStartId = 0;
                                lastStockFetchTime = System.currentTimeMillis();

                                AppLogger.log("onHttpRespond update stock end");
                            }
                        }
                    }).start();
                } else if (respondData.getVolleyError() == null) {
                    // A failure without a Volley error is reported with the response's own error
                    // messages.
                    showMessage(respondData.getAllErrorMessage());
                } else {
                    // 服务器或网络错误

                    if (isActive) {
                        // While the screen is active the warning appears as a dialog; otherwise
                        // only a toast is shown.
                        NetWarningDialogFragment.newInstance().showDialog(CheckProductCategoryActivity.this);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                }
            }
        }


    }

    /**
     * Replacing the adapter reruns its constructor, so categories, histories and counts are all
     * reloaded. The swap is posted to the UI thread because it touches the ListView.
     */
    public void refreshCategories() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ctgLs.setAdapter(new CheckCategoryAdapter());
            }
        });
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        int type = event.getType();
        AppLogger.log("onRefreshEvent type = " + type);
        // Only these six event types rebuild the list; any other type is just logged.
        if (type == 12 || type == 10 || type == 11 || type == 16 || type == 17 || type == 22) {
            AppLogger.log("onRefreshEvent currentFragment = " + currentFragment);
            refreshCategories();
        }
    }


    /**
     * All loading happens in the constructor, which also overwrites the activity's
     * categoryOptions, the shared productCheckHistories and the shared categoryProductCounts.
     */
    class CheckCategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;


        public CheckCategoryAdapter() {
            // queryType is 3 only while loadCategories runs, and is left at 1 afterward whatever
            // it was before.
            AppData.productQuery.queryType = 3;
            //首先获取类目ID，获取到sdkProduct的所有类目
            AppData.productQuery.loadCategories();
            AppData.productQuery.queryType = 1;

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This is a copy, so changing index 0 below leaves RamStatic.categoryOptions alone.
            categoryOptions = new ArrayList<>(RamStatic.categoryOptions);

            SdkCategory emptyCategory = new SdkCategory(-999);
            emptyCategory.setName(getString(R.string.all_category));
            SdkCategoryOption emptyOption = new SdkCategoryOption();
            emptyOption.setSdkCategory(emptyCategory);
            // A leading uid -998 entry is replaced by the synthetic one; otherwise the synthetic
            // one is inserted in front. So [-998, 7, 9] and [7, 9] both become [-999, 7, 9].
            if (categoryOptions.size() > 0 && categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                categoryOptions.set(0, emptyOption);
            } else {
                categoryOptions.add(0, emptyOption);
            }

            RamStatic.productCheckHistories = CheckHistoryDao.getInstance().query(null, null);

            ProductCheckCounter counter = ProductCheckCounter.getInstance();
            // Counts are rebuilt from scratch for every uid except 0; uid 0 entries get their
            // count lazily in bindPosition.
            AppData.categoryProductCounts = new HashMap<>();
            long ctgUid = 0;
            for (SdkCategoryOption option : categoryOptions) {
                ctgUid = option.getSdkCategory().getUid();
                if (ctgUid == 0) {
                    continue;
                }
                int cnt = counter.countByCategory(ctgUid);
                AppLogger.log("ctgUid = " + ctgUid + ", cnt = " + cnt);
                AppData.categoryProductCounts.put(ctgUid, cnt);
            }


        }

        @Override
        public int getCount() {
            return categoryOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = inflater.inflate(R.layout.adapter_product_check_ctg, parent, false);
            }

            ViewHolder holder = (ViewHolder) row.getTag();
            if (holder == null) {
                holder = new ViewHolder(row);
            }

            // A fresh holder starts at position -1, so its first call always binds. A holder
            // already showing this position skips the work.
            if (holder.position != position) {
                holder.bindPosition(position);
            }

            return row;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.ntf_msg_tv)
            TextView infoTv;

            int position = -1;

            ViewHolder(View row) {
                ButterKnife.bind(this, row);
            }


            /**
             * Shows "name(count)": a category named Drinks with 12 products reads Drinks(12). The
             * count comes from categoryProductCounts, or is computed and then cached. The info
             * text is cleared first. The first history in list order with this category's uid then
             * sets it to that history's time, and marks it activated unless the state is 0.
             */
            void bindPosition(int position) {
                SdkCategoryOption option = categoryOptions.get(position);
                long curCtgUid = option.getSdkCategory().getUid();

                Integer cnt = AppData.categoryProductCounts.get(curCtgUid);
                if (cnt == null) {
                    cnt = ProductCheckCounter.getInstance().countByCategory(curCtgUid);
                    AppData.categoryProductCounts.put(curCtgUid, cnt);
                }
                nameTv.setText(option.getSdkCategory().getName() + "(" + cnt + ")");

                infoTv.setText("");
                for (SdkProductCheckHistory history : RamStatic.productCheckHistories) {
                    if (history.getCategoryUid() != curCtgUid) {
                        continue;
                    }

                    int state = history.getState();

                    infoTv.setText(DateFormatter.formatDatetime(history.getDatetime()));
                    if (state == 0) {
                        infoTv.setActivated(false);
                    } else {
                        //已盘，打勾
                        infoTv.setActivated(true);
                    }

                    break;
                }

                // Recorded last, so getView can tell the holder is already bound to this position.
                this.position = position;
            }
        }
    }
}
