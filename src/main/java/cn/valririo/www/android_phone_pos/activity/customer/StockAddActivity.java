/*
 * Screen for creating a stocktaking plan, or, when a StocktakingScheme arrives in the intent, for
 * showing that plan read-only with a delete action. In create mode the user picks a type from five
 * buttons and a time range, set by presets or date pickers. Some types also need a range of
 * shelves, categories or suppliers, chosen in other activities that report back through
 * onActivityResult. The plan name is filled in automatically with a sequence number counted from
 * the local database and then corrected from the server. createScheme posts the plan and then
 * either closes the page or loads the scheme's settings and opens a collection screen. The
 * creating flag blocks type switches and repeat submits, and a handler re-checks every 30 seconds
 * whether now lies inside the chosen range.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ApiConfig;
import app.config.ApiRequest;
import app.db.DbHelper;
import app.navigation.ActivityLauncher;
import app.common.RamStatic;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.collect.StocktakingCollectManager;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.kdsV2Valririo.DateUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.StockRefreshEvent;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.ApiStocktakingScheme;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.StocktakingScheme;
import cn.valririo.www.vo.StocktakingShelvesSetting;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import app.display.AppLogger;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class StockAddActivity extends BaseActivity {
    /**
     * Non-null means detail mode. It is set from the intent extra in onCreate and never reassigned
     * in this class, so the choice between the create and detail paths is fixed for the page's
     * life.
     */
    private StocktakingScheme stocktakingScheme;
    /**
     * Shelf uids for stock type 1. distinct keeps them free of duplicates, and createScheme
     * applies distinct again before it builds tasks.
     */
    private ArrayList<Long> selectedShelvesUids = new ArrayList<>();
    private ArrayList<SdkCategoryOption> selectedCategories = new ArrayList<>();
    private ArrayList<Long> selectedSupplierUids = new ArrayList<>();
    /**
     * Screen-side type code: 5 store, 6 category, 4 self, 3 supplier and 1 shelves, matching the
     * type_*_tv buttons. Code 2 can only come from the intent extra. getStockTakingType maps the
     * code to the server's value. The default of 5 applies when the intent gives none.
     */
    private int stockType = 5;
    /**
     * Set from the pressed button just before createScheme runs. The success callback reads it to
     * choose between opening collection and finishing.
     */
    private boolean checkAfterCreate;
    /**
     * True from createScheme until a failure resets it. It stays true on success because the page
     * then finishes or moves on to collection, so no second submit or type switch gets through.
     */
    private boolean creating;
    /**
     * Last in-range result applied to the button's look. It is null until the first check, so the
     * first call always paints the button.
     */
    private Boolean lastInTimeRange;
    /**
     * Compact date-time stamped into the last sequenced name by buildSequencedName. The
     * server-side rename reuses it so that only the sequence suffix changes.
     */
    private String nameDateTime = "";
    /**
     * Bound to the main looper so the periodic refresh runs on the UI thread, where it touches
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Re-evaluates the create-and-check button every 30 seconds while the page is visible
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCreateAndCheckButton();
            // Reposting itself keeps the loop going until onPause removes it. onResume removes any
            // pending copy before running, so only one chain exists at a time.
            handler.postDelayed(this, 30000L);
        }
    };
    /**
     * These view fields are null until ButterKnife.bind in onCreate, so any code that touches them
     * must run after it.
     */
    @Bind(R.id.title_tv)
    AutofitTextView title_tv;
    @Bind(R.id.stock_start_time_tv)
    TextView stock_start_time_tv;
    @Bind(R.id.stock_end_time_tv)
    TextView stock_end_time_tv;
    @Bind(R.id.stock_name_tv)
    TextView stock_name_tv;
    @Bind(R.id.stock_range_tv)
    TextView stock_range_tv;
    @Bind(R.id.stock_type_card)
    LinearLayout stock_type_card;
    @Bind(R.id.stock_range_card)
    LinearLayout stock_range_card;
    @Bind(R.id.stock_time_preset_scroll)
    View stock_time_preset_scroll;
    @Bind(R.id.stock_preset_today)
    TextView stock_preset_today;
    @Bind(R.id.stock_preset_week)
    TextView stock_preset_week;
    @Bind(R.id.stock_preset_month)
    TextView stock_preset_month;
    @Bind(R.id.stock_preset_three_days)
    TextView stock_preset_three_days;
    @Bind(R.id.stock_preset_seven_days)
    TextView stock_preset_seven_days;
    @Bind(R.id.stock_range_ll)
    LinearLayout stock_range_ll;
    @Bind(R.id.ll_bottom_btn)
    LinearLayout ll_bottom_btn;
    @Bind(R.id.title_bar)
    LinearLayout title_bar;
    @Bind(R.id.action_tv)
    Button action_tv;
    @Bind(R.id.create_and_check_tv)
    Button create_and_check_tv;
    @Bind(R.id.type_store_tv)
    TextView type_store_tv;
    @Bind(R.id.type_category_tv)
    TextView type_category_tv;
    @Bind(R.id.type_self_tv)
    TextView type_self_tv;
    @Bind(R.id.type_supplier_tv)
    TextView type_supplier_tv;
    @Bind(R.id.type_shelves_tv)
    TextView type_shelves_tv;
    @Bind(R.id.stock_start_time_ll)
    LinearLayout stock_start_time_ll;
    @Bind(R.id.stock_end_time_ll)
    LinearLayout stock_end_time_ll;
    @Bind(R.id.stock_name_arrow)
    ImageView stock_name_arrow;
    @Bind(R.id.stock_start_time_arrow)
    ImageView stock_start_time_arrow;
    @Bind(R.id.stock_end_time_arrow)
    ImageView stock_end_time_arrow;
    @Bind(R.id.stock_range_arrow)
    ImageView stock_range_arrow;

    // Counts today's locally stored schemes whose names carry a sequenced prefix
    private int getTodaySupplierAndSelfSelectSchemeCount() {
        // Returns 0 when there is no database, when the cursor is empty or on any exception, so
        // the caller's sequence then starts at 1.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DbHelper.getDatabase();
            if (db == null) {
                return 0;
            }
            // The bounds are strings compared with >= and <, so the count is only right when
            // createDatetime uses the same text layout as these bounds.
            String startTime = DateUtils2.getTodayDate() + " 00:00:00";
            Calendar tomorrowCalendar = Calendar.getInstance();
            tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
            String endTime = DateUtils2.formatDate(tomorrowCalendar) + " 00:00:00";
            // Each of the six LIKE patterns ends in %, so it matches any name that begins with
            // that prefix. They are the same six prefixes that isTodaySchemeName checks against
            // server data, so the local and server counts look at the same kinds of names.
            String[] args = new String[]{
                    startTime,
                    endTime,
                    "供应商盘点%",
                    "按供应商盘点%",
                    "自选盘点%",
                    "全店盘点%",
                    "分类盘点%",
                    "按分类盘点%"
            };
            cursor = db.query(
                    "stocktakingscheme",
                    new String[]{"COUNT(*)"},
                    "createDatetime>=? AND createDatetime<? AND ("
                            + "name LIKE ? OR name LIKE ? OR name LIKE ? OR "
                            + "name LIKE ? OR name LIKE ? OR name LIKE ?)",
                    args,
                    null,
                    null,
                    null
            );
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            // COUNT(*) yields one row, so column 0 is the number of matching schemes.
            return cursor.getInt(0);
        } catch (Exception e) {
            AppLogger.error("getTodaySupplierAndSelfSelectSchemeCount", e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void initData() {
        // Missing list extras become empty lists, so later isEmpty checks never see null.
        stockType = getIntent().getIntExtra("StockType", 5);
        ArrayList<Long> s = (ArrayList<Long>) getIntent().getSerializableExtra("selectShelvesUids");
        // distinct turns null into an empty list and removes duplicate uids while keeping their
        // order.
        selectedShelvesUids = distinct(s);
        ArrayList<SdkCategoryOption> p = (ArrayList<SdkCategoryOption>) getIntent().getSerializableExtra("selectCtg");
        selectedCategories = p == null ? new ArrayList() : p;
        ArrayList<Long> k = (ArrayList<Long>) getIntent().getSerializableExtra("selectSupplierUids");
        selectedSupplierUids = k == null ? new ArrayList() : k;

        // The type views are painted before the mode check. In detail mode they are set up here
        // and then hidden along with their card.
        refreshTypeViews();
        // Detail mode hides the type card, the presets and the create-and-check button. The
        // remaining action button is relabelled as delete below.
        if (stocktakingScheme != null) {
            create_and_check_tv.setVisibility(View.GONE);
            stock_type_card.setVisibility(View.GONE);
            stock_time_preset_scroll.setVisibility(View.GONE);
        }
        if (stocktakingScheme != null) {
            setTitleText(getString(R.string.detail));
            stock_name_tv.setText(stocktakingScheme.getName());
            stock_name_tv.setEnabled(false);
            stock_start_time_tv.setText(stocktakingScheme.getStartDatetime());
            stock_end_time_tv.setText(stocktakingScheme.getEndDatetime());
            stock_range_card.setVisibility(View.GONE);
            action_tv.setText(getString(R.string.delete));
            stock_name_arrow.setVisibility(View.GONE);
            stock_start_time_arrow.setVisibility(View.GONE);
            stock_end_time_arrow.setVisibility(View.GONE);
            stock_range_arrow.setVisibility(View.GONE);
        } else {
            // Create mode gets a fresh name and the today preset, which also fills both time
            // fields and paints the create-and-check button.
            refreshStockName(true);
        }
    }

    /**
     * Recognises names built by buildSequencedName: the current type's sequenced prefix followed
     * by text that ends in 14 digits, a dash and 3 digits. A name the user has edited fails this
     * check, so the server refresh leaves it alone.
     */
    private boolean isGeneratedName(String stockName) {
        if (TextUtils.isEmpty(stockName)) {
            return false;
        }
        return stockName.startsWith(getSequencedNamePrefix(stockType)) && stockName.matches("^.+\\d{14}-\\d{3}$");
    }

    /**
     * Both fields must parse; otherwise -1 fails start >= 0 or end >= start. The end must not come
     * before the start, and now must lie between them. Adding 999 ms to end makes the whole last
     * second count, so an end of 23:59:59 still matches at 23:59:59.800.
     */
    private boolean isNowInTimeRange() {
        long start = parseDateTime(stock_start_time_tv.getText());
        long end = parseDateTime(stock_end_time_tv.getText());
        long now = System.currentTimeMillis();
        return start >= 0 && end >= start && now >= start && now <= end + 999L;
    }

    /**
     * today is the compact date from DateUtils2. A name counts only when one of the six prefixes
     * is immediately followed by that date.
     */
    private boolean isTodaySchemeName(String name, String today) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.startsWith("供应商盘点" + today)
                || name.startsWith("按供应商盘点" + today)
                || name.startsWith("自选盘点" + today)
                || name.startsWith("全店盘点" + today)
                || name.startsWith("分类盘点" + today)
                || name.startsWith("按分类盘点" + today);
    }

    /**
     * LinkedHashSet drops repeated uids while keeping first-seen order, so [3, 1, 3] becomes [3,
     * 1]. Every path returns a new list, and null or empty input yields an empty one.
     */
    private ArrayList<Long> distinct(ArrayList<Long> shelvesUids) {
        if (shelvesUids == null || shelvesUids.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<Long> newShelvesUids = new ArrayList<>(new LinkedHashSet<>(shelvesUids));
        return newShelvesUids;
    }

    private void startCollect(final long schemeUid, final String schemeOrderNo) {
        // The type, name, range text and categories are captured before the asynchronous query, so
        // the callback uses the values from the moment of creation even if the views change
        // meanwhile.
        final int type = getStockTakingType();
        final int currentStockType = stockType;
        final String schemeName = stock_name_tv.getText().toString();
        final String supplierRangeText = stock_range_tv.getText().toString();
        // A copy of the list, so later changes to selectedCategories cannot alter what the
        // callback sends.
        final ArrayList<SdkCategoryOption> categorySnapshot = new ArrayList<>(selectedCategories);
        showLoading();
        StocktakingCollectManager.Companion.getInstance().queryScheme(type, schemeUid, new StocktakingCollectManager.SettingsCallback() {
            @Override
            public void onSettingsLoaded(ArrayList<StocktakingShelvesSetting> settings) {
                hideLoading();
                Intent it;
                // Supplier-task types go to the supplier collection screen with the order number,
                // name and range text. Every other type goes to the area screen with a
                // category-product flag.
                if (StocktakingCollectManager.Companion.getInstance().isSupplierTaskType(type)) {
                    it = new Intent().setClassName(StockAddActivity.this, "cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectSupplierTaskActivity");
                    it.putExtra("stockTakingType", type);
                    it.putExtra("schemeOrderNo", schemeOrderNo);
                    it.putExtra("schemeName", schemeName);
                    // For stock type 6 the selected category uids are passed as range keys; two
                    // selected categories yield a list of their two uids.
                    if (currentStockType == 6) {
                        ArrayList<Long> categoryRangeKeys = new ArrayList<>();
                        for (SdkCategoryOption option : categorySnapshot) {
                            categoryRangeKeys.add(option.getCategoryUid());
                        }
                        it.putExtra("categoryRangeKeys", categoryRangeKeys);
                    }
                    // Whole-store plans (type 5) send a fixed store label instead of the range
                    // text, which for that type only says that no range is needed.
                    String supplierRangeText2 = currentStockType == 5
                            ? getString(R.string.check_collect_area_store)
                            : supplierRangeText;
                    it.putExtra("supplierRangeText", supplierRangeText2);
                } else {
                    it = new Intent().setClassName(StockAddActivity.this, "cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectAreaActivity");
                    it.putExtra("isCategoryProduct", StocktakingCollectManager.Companion.getInstance().isCategoryProductType(type));
                }
                // Both screens receive the scheme uid under args. This page then finishes, so
                // going back skips the create form.
                it.putExtra("args", schemeUid);
                startActivity(it);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                // startCollect only runs after a successful create, so the plan already exists.
                // The page still finishes after the toast rather than allowing a second create.
                hideLoading();
                showToast(R.string.api_error);
                finish();
            }
        });
    }

    /**
     * Returns epoch millis, or -1 for empty text or anything that is not exactly yyyy-MM-dd
     * HH:mm:ss. ': ' is collapsed to ':' first. Strict parsing plus the full-length check rejects
     * trailing text and impossible values such as month 13. Locale.US keeps the digit parsing
     * fixed whatever the device language.
     */
    private long parseDateTime(CharSequence dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return -1;
        }
        String normalized = dateTime.toString().replace(": ", ":");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(normalized, position);
        if (date == null || position.getIndex() != normalized.length()) {
            return -1;
        }
        return date.getTime();
    }

    private void refreshStockNameSequenceFromServer() {
        // Only create mode with types 3 to 6 uses numbered names, so every other case keeps the
        // locally built name.
        if (stocktakingScheme != null || !usesSequencedName(stockType)) {
            return;
        }
        // type records the stock type at request time. A reply that arrives after the user has
        // switched type is dropped, so it cannot rename a different plan.
        final int type = stockType;
        String requestUrl = ApiConfig.buildUrl(
                ApiConfig.baseUrl,
                "pos/v1/shelvesStockTaking/queryStockTakingSchemePage"
        );
        Map<String, Object> data = new HashMap<>(ApiConfig.commonParams);
        data.put("account", RamStatic.valririoAccount.getAccount());
        data.put("password", RamStatic.valririoAccount.getPassword());
        // Requests page 0 with up to 1000 schemes; schemes beyond that page are not counted.
        data.put("currentPage", 0);
        data.put("pageSize", 1000);
        ApiRequest request = new ApiRequest<>(requestUrl, data, null, "pos/v1/shelvesStockTaking/queryStockTakingSchemePage");
        ManagerApp.getRequestQueue().add(request);
        request.setSuccessListener(new Response.Listener<ApiRespondData>() {
            @Override
            public void onResponse(ApiRespondData respondData) {
                if (stockType != type || !respondData.isSuccess()) {
                    return;
                }
                try {
                    JSONObject rawResponse = new JSONObject(respondData.getRaw());
                    // data.result holds the scheme list as a JSON string. A missing, empty or
                    // literal null value leaves the local name unchanged.
                    String schemeJson = rawResponse.getJSONObject("data").getString("result");
                    if (TextUtils.isEmpty(schemeJson) || "null".equalsIgnoreCase(schemeJson)) {
                        return;
                    }
                    ArrayList<StocktakingScheme> schemeList = (ArrayList<StocktakingScheme>) JsonUtil.getGson()
                            .fromJson(schemeJson, new TypeToken<ArrayList<StocktakingScheme>>() {
                            }.getType());
                    if (schemeList == null) {
                        return;
                    }

                    // The sequence is one more than the number of schemes whose names start with a
                    // prefix plus today's compact date; two matching schemes give 003.
                    String today = DateUtils2.getCompactDate();
                    int sameDaySequence = 1;
                    for (StocktakingScheme scheme : schemeList) {
                        String schemeName = scheme == null ? null : scheme.getName();
                        if (isTodaySchemeName(schemeName, today)) {
                            sameDaySequence++;
                        }
                    }
                    // Only replace names that were generated here, not ones the user typed
                    if (!isGeneratedName(stock_name_tv.getText().toString())) {
                        return;
                    }

                    String prefix = getSequencedNamePrefix(stockType);
                    // Keeps the timestamp from buildSequencedName when there is one, so only the
                    // three-digit suffix changes.
                    String date = TextUtils.isEmpty(nameDateTime) ? DateUtils2.getCompactDateTime() : nameDateTime;
                    String sequence = String.format(Locale.getDefault(), "%03d", sameDaySequence);
                    stock_name_tv.setText(prefix + date + "-" + sequence);
                } catch (Exception e) {
                    AppLogger.error("refreshStockNameSequenceFromServer", e);
                }
            }
        });
    }

    private void refreshTypeViews() {
        setTitleText(getString(R.string.check_collect_create_plan));
        TextView[] typeViews = {type_store_tv, type_category_tv, type_self_tv, type_supplier_tv, type_shelves_tv};
        // types pairs with typeViews index by index: store 5, category 6, self 4, supplier 3 and
        // shelves 1. A stockType of 2 highlights no button.
        int[] types = new int[]{5, 6, 4, 3, 1};

        for (int i = 0; i < typeViews.length; i++) {
            TextView tv = typeViews[i];
            boolean selected = stockType == types[i];
            tv.setBackgroundResource(selected ? R.drawable.stock_add_type_selected : R.drawable.stock_add_type_unselected);
            tv.setTextColor(getResources().getColor(selected ? R.color.mainColor : R.color.gray02));
        }

        // The range row starts disabled with no arrow. Only types 1, 2, 6 and 3 re-enable it
        // below, so types 4 and 5 show a fixed no-range text that cannot be tapped.
        stock_range_ll.setVisibility(View.VISIBLE);
        stock_range_ll.setEnabled(false);
        stock_range_arrow.setVisibility(View.GONE);
        if (stockType == 1) {
            stock_range_ll.setEnabled(true);
            stock_range_arrow.setVisibility(View.VISIBLE);
            if (!selectedShelvesUids.isEmpty()) {
                stock_range_tv.setText("已选择 " + selectedShelvesUids.size() + " 个货架/堆头");
            } else {
                stock_range_tv.setText("无");
            }
        } else if (stockType == 5) {
            stock_range_tv.setText(R.string.stock_add_no_range_needed);
        } else if (stockType == 2) {
            stock_range_ll.setEnabled(true);
            stock_range_arrow.setVisibility(View.VISIBLE);
            if (!selectedCategories.isEmpty()) {
                stock_range_tv.setText("已选择 " + selectedCategories.size() + " 分类");
            } else {
                stock_range_tv.setText("无");
            }
        } else if (stockType == 6) {
            stock_range_ll.setEnabled(true);
            stock_range_arrow.setVisibility(View.VISIBLE);
            if (!selectedCategories.isEmpty()) {
                stock_range_tv.setText("已选择 " + selectedCategories.size() + " 分类");
            } else {
                stock_range_tv.setText("请选择分类");
            }
        } else if (stockType == 3) {
            stock_range_ll.setEnabled(true);
            stock_range_arrow.setVisibility(View.VISIBLE);
            if (selectedSupplierUids.isEmpty()) {
                stock_range_tv.setText("请选择供应商");
            } else {
                stock_range_tv.setText("已选择 " + selectedSupplierUids.size() + " 个供应商");
            }
        } else if (stockType == 4) {
            stock_range_tv.setText(R.string.stock_add_no_range_needed);
        }

        // The text colour follows the row's enabled state, so it has to be set after the type
        // branches have decided that state.
        stock_range_tv.setTextColor(getResources().getColor(
                    stock_range_ll.isEnabled() ? R.color.gray02 : R.color.gray03));
    }

    private void refreshStockName(boolean updatePreset) {
        // Sequenced types get a name from the local count at once and then a server-corrected
        // sequence. Other types get the default prefix, the compact date, a dash and
        // MoneyUtil.getRandomDigits(2).
        if (usesSequencedName(stockType)) {
            stock_name_tv.setText(buildSequencedName(stockType));
            refreshStockNameSequenceFromServer();
        } else {
            stock_name_tv.setText(getDefaultNamePrefix(stockType) + DateUtils2.getCompactDate() + "-" + MoneyUtil.getRandomDigits(2));
        }
        // Only initial setup resets the time range; switching type keeps whatever range the user
        // chose.
        if (updatePreset) {
            applyTimePreset(R.id.stock_preset_today);
        }
    }

    private void switchStockType(int type) {
        // Ignored in detail mode and while a create request is in flight.
        if (stocktakingScheme != null || creating) {
            return;
        }
        if (stockType == type) {
            return;
        }
        stockType = type;
        // Selections made for the old type are dropped and their intent extras removed, so they
        // cannot be read back from the intent later.
        selectedShelvesUids.clear();
        selectedCategories.clear();
        selectedSupplierUids.clear();
        getIntent().removeExtra("selectShelvesUids");
        getIntent().removeExtra("selectCtg");
        getIntent().removeExtra("selectSupplierUids");
        refreshTypeViews();
        refreshStockName(false);
    }

    /**
     * Sets the bound title, then looks the same id up again inside title_bar and sets that view
     * too. If both lookups return the same view, the second set has no further effect.
     */
    private void setTitleText(String title) {
        title_tv.setText(title);
        TextView tvTitle = title_bar.findViewById(R.id.title_tv);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Highlights the preset whose id matches. Passing -1, which none of these resource ids equal,
     * clears all five; the manual date pickers do this.
     */
    private void selectPreset(int selectedId) {
        TextView[] presetViews = {stock_preset_today, stock_preset_week, stock_preset_month, stock_preset_three_days, stock_preset_seven_days};
        for (TextView tv : presetViews) {
            boolean selected = tv.getId() == selectedId;
            tv.setBackgroundResource(selected ? R.drawable.stock_add_preset_selected : R.drawable.stock_add_preset_unselected);
            tv.setTextColor(getResources().getColor(selected ? R.color.white : R.color.gray02));
        }
    }

    /**
     * Deletion runs only from onConfirm. Cancelling or dismissing does nothing and leaves the page
     * in detail mode.
     */
    private void showDeleteDialog() {
        BaseDialogFragment f = WarningDialogFragment.newInstance("确认删除“" + stocktakingScheme.getName() + "”？",
                " 此操作不可恢复，删除后计划数据及关联记录将永久清除。");
        f.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm(Intent intent) {
                deleteScheme();
            }
        });
        f.show(this);
    }

    private void refreshCreateAndCheckButton() {
        if (stocktakingScheme != null) {
            return;
        }
        boolean valid = isNowInTimeRange();
        // The button stays enabled even when out of range, so a tap still reaches onClick, which
        // shows why creation cannot start. Only the button's look changes.
        create_and_check_tv.setEnabled(true);
        // Skips repainting when the in-range result has not changed since the last call.
        if (lastInTimeRange != null && lastInTimeRange == valid) {
            return;
        }
        lastInTimeRange = valid;
        create_and_check_tv.setBackgroundResource(valid ? R.drawable.stock_add_primary_btn : R.drawable.stock_add_primary_disabled_btn);
        create_and_check_tv.setTextColor(getResources().getColor(valid ? R.color.white : R.color.gray02));
    }

    private void applyTimePreset(int type) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Any id not matched below, including stock_preset_today, leaves both start and end on the
        // current day.
        if (type == R.id.stock_preset_week) {
            start.setFirstDayOfWeek(Calendar.MONDAY);
            // Counts days since Monday. DAY_OF_WEEK runs from Sunday 1 to Saturday 7 and MONDAY is
            // 2, so Wednesday (4) gives (4-2+7)%7 = 2 and Sunday (1) gives 6. The start moves back
            // that many days and the end forward to the following Sunday.
            int dayOfWeek = (start.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
            start.add(Calendar.DATE, -dayOfWeek);
            end.add(Calendar.DATE, 6 - dayOfWeek);
        } else if (type == R.id.stock_preset_month) {
            // The month runs from day 1 to the month's actual last day, so February ends on day 28
            // or 29.
            start.set(Calendar.DAY_OF_MONTH, 1);
            end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (type == R.id.stock_preset_three_days) {
            // The end lands 3 or 7 days after today, so the range covers today through that later
            // day.
            end.add(Calendar.DATE, 3);
        } else if (type == R.id.stock_preset_seven_days) {
            end.add(Calendar.DATE, 7);
        }
        // Only the dates come from the calendars; the times are fixed to the start and end of the
        // day.
        stock_start_time_tv.setText(DateUtils2.formatDate(start) + " 00:00:00");
        stock_end_time_tv.setText(DateUtils2.formatDate(end) + " 23:59:59");
        selectPreset(type);
        refreshCreateAndCheckButton();
    }

    private String buildSequencedName(int type) {
        String prefix = getSequencedNamePrefix(type);
        // Falls back to the default prefix when the type has no sequenced one, although
        // refreshStockName only calls this for sequenced types.
        if (TextUtils.isEmpty(prefix)) {
            prefix = getDefaultNamePrefix(type);
        }
        nameDateTime = DateUtils2.getCompactDateTime();

        // The local count plus one, zero-padded to three digits; 4 stored schemes today give -005.
        // The server refresh may replace this suffix later.
        int sameDaySequence = getTodaySupplierAndSelfSelectSchemeCount() + 1;
        String sequence = String.format(Locale.getDefault(), "%03d", sameDaySequence);
        return prefix + nameDateTime + "-" + sequence;
    }

    private void createScheme() {
        // Set before any work, so repeat taps and type switches are refused until a failure clears
        // the flag.
        creating = true;
        showLoading();
        String requestUrl = ApiConfig.buildUrl(
                ApiConfig.baseUrl,
                "pos/v1/shelvesStockTaking/createStockTakingScheme"
        );
        // a is the scheme uid. It is reused as the parent uid of each shelf task and passed to
        // startCollect on success. b becomes the order number.
        long a = MoneyUtil.generateUid();
        Map<String, Object> data = new HashMap<>(ApiConfig.commonParams);
        // scheme also starts from the common params, so those params are sent both at the top
        // level and inside scheme.
        Map<String, Object> scheme = new HashMap<>(ApiConfig.commonParams);
        scheme.put("uid", a);
        long b = MoneyUtil.generateUid();
        scheme.put("orderNo", b);
        scheme.put("name", stock_name_tv.getText().toString());
        scheme.put("startDatetime", stock_start_time_tv.getText().toString());
        scheme.put("endDatetime", stock_end_time_tv.getText().toString());
        scheme.put("stockTakingType", getStockTakingType());

        ArrayList<ApiStocktakingScheme> apiStocktakingSchemes = new ArrayList<>();
        // Only type 1 builds tasks, one per distinct shelf uid, each with fresh uids; every other
        // type sends an empty task list.
        if (stockType == 1 && !selectedShelvesUids.isEmpty()) {
            selectedShelvesUids = distinct(selectedShelvesUids);
            for (long uid : selectedShelvesUids) {
                apiStocktakingSchemes.add(new ApiStocktakingScheme(MoneyUtil.generateUid(), a, uid, 0L, MoneyUtil.generateUid() + ""));
            }
        }
        data.put("scheme", scheme);

        // Category types send a rangeRule with isIncludeAll 0 and one include item per selected
        // category. Two categories give two items with entityType category and includeType 1. The
        // supplier branch below builds the same shape.
        if ((stockType == 2 || stockType == 6) && !selectedCategories.isEmpty()) {
            Map<String, Object> range = new HashMap<>(ApiConfig.commonParams);
            range.put("isIncludeAll", 0);
            ArrayList<Map<String, Object>> rangeRules = new ArrayList<>();
            for (SdkCategoryOption ctg : selectedCategories) {
                Map<String, Object> item = new HashMap<>(ApiConfig.commonParams);
                item.put("uid", MoneyUtil.generateUid());
                item.put("entityType", "category");
                item.put("entityKey", ctg.getCategoryUid());
                item.put("includeType", 1);
                rangeRules.add(item);
            }
            range.put("ruleItems", rangeRules);
            data.put("rangeRule", range);
        }
        if (stockType == 3 && !selectedSupplierUids.isEmpty()) {
            Map<String, Object> range = new HashMap<>(ApiConfig.commonParams);
            range.put("isIncludeAll", 0);
            ArrayList<Map<String, Object>> rangeRules = new ArrayList<>();
            for (long supplierUid : selectedSupplierUids) {
                Map<String, Object> item = new HashMap<>(ApiConfig.commonParams);
                item.put("uid", MoneyUtil.generateUid());
                item.put("entityType", "supplier");
                item.put("entityKey", supplierUid);
                item.put("includeType", 1);
                rangeRules.add(item);
            }
            range.put("ruleItems", rangeRules);
            data.put("rangeRule", range);
        }
        // stockTakingSchemeTasks is sent every time, and it is empty unless type 1 has shelves
        // selected.
        data.put("stockTakingSchemeTasks", apiStocktakingSchemes);

        ApiRequest request = new ApiRequest<>(requestUrl, data, null, "pos/v1/customer/updateCustomerPassword");
        ManagerApp.getRequestQueue().add(request);
        // The order number is kept as a string for the collection screen, while a is captured as a
        // long.
        final String finalCreatedOrderNo = String.valueOf(b);
        request.setSuccessListener(new Response.Listener<ApiRespondData>() {
            @Override
            public void onResponse(ApiRespondData respondData) {
                hideLoading();
                if (respondData.isSuccess()) {
                    showToastText("创建成功");
                    // The refresh event goes out on the bus before the page leaves, so other
                    // screens can reload their lists.
                    BusProvider.getInstance().post(new StockRefreshEvent());
                    if (checkAfterCreate) {
                        startCollect(a, finalCreatedOrderNo);
                    } else {
                        finish();
                    }
                } else {
                    // A refused create clears creating so the user can correct the form and submit
                    // again.
                    creating = false;
                    showToastText(respondData.getAllErrorMessage());
                    AppLogger.error("creatStock onResponse: ", respondData);
                }
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                creating = false;
                AppLogger.error("creatStock Error: ", volleyError.getMessage());
                showToastText(ApiRespondData.getVolleyErrorString(volleyError));
                hideLoading();
            }
        });
    }

    private void deleteScheme() {
        showLoading();
        String requestUrl = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/shelvesStockTaking/delStockTakingScheme");
        Map<String, Object> data = new HashMap<>(ApiConfig.commonParams);
        // Only the scheme uid identifies what to delete.
        data.put("schemeUid", stocktakingScheme.getUid());
        ApiRequest request = new ApiRequest<>(requestUrl, data, null, "pos/v1/customer/updateCustomerPassword");
        ManagerApp.getRequestQueue().add(request);
        request.setSuccessListener(new Response.Listener<ApiRespondData>() {
            @Override
            public void onResponse(ApiRespondData respondData) {
                // A refused delete keeps the page open with the server's message.
                if (!respondData.isSuccess()) {
                    hideLoading();
                    showToastText(respondData.getAllErrorMessage());
                    return;
                }
                showToastText("删除成功");
                hideLoading();
                BusProvider.getInstance().post(new StockRefreshEvent());
                finish();
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // After a network error the page stays in detail mode, so the user can open the
                // dialog and delete again.
                showToastText("删除失败");
                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 398 is handled as a shelf result, 262 as categories and 10012 as suppliers. Any
        // result other than RESULT_OK keeps the previous selection.
        if (requestCode == 398) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Long> selected = new ArrayList<>();
                if (data != null) {
                    selected = (ArrayList<Long>) data.getSerializableExtra("args");
                }
                // A null extra is harmless here because distinct turns it into an empty list.
                selectedShelvesUids = distinct(selected);
                if (!selectedShelvesUids.isEmpty()) {
                    stock_range_tv.setText("已选择 " + selectedShelvesUids.size() + " 个货架/堆头");
                } else {
                    stock_range_tv.setText("无");
                }
            }
        } else if (requestCode == 262) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<SdkCategoryOption> selectedCategory = data == null ? new ArrayList<>()
                        : (ArrayList<SdkCategoryOption>) data.getSerializableExtra("SELECTED_CATEGORY");
                if (selectedCategory == null) {
                    selectedCategory = new ArrayList<>();
                }
                // Category results are stored as returned and are not de-duplicated, unlike
                // shelves.
                selectedCategories = selectedCategory;
                if (!selectedCategories.isEmpty()) {
                    stock_range_tv.setText("已选择 " + selectedCategories.size() + " 分类");
                } else {
                    stock_range_tv.setText("无");
                }
            }
        } else if (requestCode == 10012) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Long> selected = new ArrayList<>();
                if (data != null) {
                    selected = (ArrayList<Long>) data.getSerializableExtra("args");
                }
                selectedSupplierUids = selected == null ? new ArrayList<>() : selected;
                if (!selectedSupplierUids.isEmpty()) {
                    stock_range_tv.setText("已选择 " + selectedSupplierUids.size() + " 个供应商");
                } else {
                    stock_range_tv.setText("请选择供应商");
                }
            }
        }
    }

    @OnClick({
            R.id.stock_start_time_ll,
            R.id.stock_end_time_ll,
            R.id.action_tv,
            R.id.cancel_tv,
            R.id.create_and_check_tv,
            R.id.stock_preset_today,
            R.id.stock_preset_week,
            R.id.stock_preset_month,
            R.id.stock_preset_three_days,
            R.id.stock_preset_seven_days,
            R.id.stock_range_ll,
            R.id.type_store_tv,
            R.id.type_category_tv,
            R.id.type_self_tv,
            R.id.type_supplier_tv,
            R.id.type_shelves_tv
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.type_store_tv:
                switchStockType(5);
                break;
            case R.id.type_category_tv:
                switchStockType(6);
                break;
            case R.id.type_self_tv:
                switchStockType(4);
                break;
            case R.id.type_supplier_tv:
                switchStockType(3);
                break;
            case R.id.type_shelves_tv:
                switchStockType(1);
                break;
            case R.id.stock_start_time_ll:
                // The start and end pickers do nothing in detail mode.
                if (stocktakingScheme != null) {
                    return;
                }
                DateUtils.datePickerDetail(activity, new DateUtils.DatePickerCallBack() {
                    @Override
                    public void datePickerSelected(String selectTime) {
                        selectTime = selectTime.replace(": ", ":");
                        stock_start_time_tv.setText(selectTime);
                        // Picking a start later than the current end moves the end to the same
                        // value, so the range never inverts. An empty end parses to -1, so it gets
                        // filled too.
                        if (parseDateTime(selectTime) > parseDateTime(stock_end_time_tv.getText())) {
                            stock_end_time_tv.setText(selectTime);
                        }
                        selectPreset(-1);
                        refreshCreateAndCheckButton();
                    }
                }, null);
                break;
            case R.id.stock_end_time_ll:
                if (stocktakingScheme != null) {
                    return;
                }
                DateUtils.datePickerDetail(activity, new DateUtils.DatePickerCallBack() {
                    @Override
                    public void datePickerSelected(String selectTime) {
                        selectTime = selectTime.replace(": ", ":");
                        long selectedEnd = parseDateTime(selectTime);
                        long start = parseDateTime(stock_start_time_tv.getText());
                        // An end earlier than the start is rejected with a toast and the field is
                        // left unchanged. An unparsable pick gives -1 and is rejected the same way
                        // once a start is set.
                        if (selectedEnd < start) {
                            showToastText("结束时间不能小于开始时间");
                            return;
                        }
                        stock_end_time_tv.setText(selectTime);
                        selectPreset(-1);
                        refreshCreateAndCheckButton();
                    }
                }, null);
                break;
            case R.id.stock_preset_today:
            case R.id.stock_preset_week:
            case R.id.stock_preset_month:
            case R.id.stock_preset_three_days:
            case R.id.stock_preset_seven_days:
                if (stocktakingScheme == null) {
                    applyTimePreset(v.getId());
                }
                break;
            case R.id.stock_range_ll:
                // Only types that have a range open a picker. Types 4 and 5 match no branch, and
                // their row is disabled in refreshTypeViews anyway.
                if (stockType == 1) {
                    ActivityLauncher.startSelectShelves(this, selectedShelvesUids);
                } else if (stockType == 2 || stockType == 6) {
                    Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ctgCheck.CtgSelectActivity");
                    intent.putExtra("ONLY_CATEGORY", true);
                    intent.putExtra("SELECTED_CATEGORY", selectedCategories);
                    intent.putExtra("StockType", stockType);
                    startActivityForResult(intent, 262);
                } else if (stockType == 3) {
                    Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.newCheck.collect.SelectSupplierActivity");
                    intent.putExtra("args", selectedSupplierUids);
                    startActivityForResult(intent, 10012);
                }
                break;
            case R.id.create_and_check_tv:
            case R.id.action_tv:
                // Both buttons share this path. In detail mode, tapping either one opens the
                // delete dialog instead of creating.
                if (stocktakingScheme != null) {
                    showDeleteDialog();
                    return;
                }
                if (creating) {
                    return;
                }

                // Create-and-check also requires now to be inside the range, since collection
                // starts right away. Plain create accepts a range in the past or the future.
                if (v.getId() == R.id.create_and_check_tv && !isNowInTimeRange()) {
                    refreshCreateAndCheckButton();
                    showToast(R.string.stock_add_start_outside_time);
                    return;
                }

                // The checks run in order and only the first failure is reported. A time field
                // holding the placeholder text compared here counts as empty.
                if (stock_name_tv.getText().toString().isEmpty()) {
                    showToastText("请输入计划名称");
                } else if (stock_start_time_tv.getText().toString().isEmpty() || "无".equals(stock_start_time_tv.getText().toString())) {
                    showToastText("请输入开始时间");
                } else if (stock_end_time_tv.getText().toString().isEmpty() || "无".equals(stock_end_time_tv.getText().toString())) {
                    showToastText("请输入结束时时间");
                } else if (stockType == 1 && (selectedShelvesUids == null || selectedShelvesUids.isEmpty())) {
                    showToastText("请选择盘点范围");
                } else if ((stockType == 2 || stockType == 6)
                        && (selectedCategories == null || selectedCategories.isEmpty())) {
                    showToastText("请选择分类");
                } else if (stockType == 3
                        && (selectedSupplierUids == null || selectedSupplierUids.isEmpty())) {
                    showToastText("请选择供应商");
                } else {
                    // checkAfterCreate must be set before createScheme, whose success callback
                    // reads it.
                    checkAfterCreate = v.getId() == R.id.create_and_check_tv;
                    createScheme();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_add);
        // Views must be bound before initData touches them.
        ButterKnife.bind(this);
        initBaseViews();
        // The scheme extra must be read before initData, which branches on it to choose detail or
        // create mode.
        stocktakingScheme = (StocktakingScheme) getIntent().getSerializableExtra("StocktakingScheme");
        initData();
    }

    @Override
    protected void onPause() {
        // Stops the 30-second loop while the page is not in the foreground.
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only create mode needs the loop. Running it right away repaints the button for any time
        // that passed while the page was paused.
        if (stocktakingScheme == null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable.run();
        }
    }

    /**
     * Used directly for types 1 and 2 and as a fallback; unknown types get a generic prefix.
     */
    private String getDefaultNamePrefix(int type) {
        if (type == 1) {
            return "货架/堆头盘点";
        } else if (type == 5) {
            return "全店盘点";
        } else if (type == 2) {
            return "分类盘点";
        } else if (type == 6) {
            return "按分类盘点";
        } else if (type == 3) {
            return "按供应商盘点";
        } else if (type == 4) {
            return "自选盘点";
        }
        return "盘点";
    }

    /**
     * Types 3 to 6 get a name made of prefix, date-time and three-digit sequence. Types 1 and 2
     * use the default-prefix form instead.
     */
    private boolean usesSequencedName(int type) {
        return type == 3
                || type == 4
                || type == 5
                || type == 6;
    }

    /**
     * Returns an empty string for non-sequenced types. For type 6 the prefix here differs from its
     * default prefix, and both forms are among the six prefixes that are counted.
     */
    private String getSequencedNamePrefix(int type) {
        if (type == 3) {
            return "供应商盘点";
        } else if (type == 4) {
            return "自选盘点";
        } else if (type == 5) {
            return "全店盘点";
        } else if (type == 6) {
            return "分类盘点";
        }
        return "";
    }

    /**
     * Maps the screen type to the server's stockTakingType: 1→0, 2→1, 5→21, 6→22, 3→23 and 4→24.
     * Any other value also maps to 0, the same as type 1.
     */
    private int getStockTakingType() {
        if (stockType == 1) {
            return 0;
        } else if (stockType == 2) {
            return 1;
        } else if (stockType == 5) {
            return 21;
        } else if (stockType == 6) {
            return 22;
        } else if (stockType == 3) {
            return 23;
        } else if (stockType == 4) {
            return 24;
        }
        return 0;
    }
}
