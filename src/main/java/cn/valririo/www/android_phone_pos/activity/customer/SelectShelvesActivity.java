/*
 * Fetches the store's shelves settings from the server, shows them as a multiple-choice list and
 * returns the uids of the checked ones. onCreate sets up the view and the OK handler, then
 * loadShelves sends the request. Its success listener parses the raw JSON and hands the result to
 * showShelves. showShelves fills shelves and the adapter together, so row i stays shelves.get(i).
 * OK pressed before the answer arrives returns an empty list.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.display.AppLogger;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.StocktakingShelvesSetting;

/**
 * The shelves of a new shelves scheme (StockAddActivity, request 398): the store's shelves from the server
 * (queryShelvesSettings, path guessed), those of "selectedShelvesUids" checked; OK sends the checked uids back as
 * "args".
 */
public class SelectShelvesActivity extends BaseActivity {
    /**
     * Filled only by showShelves, in the same order as the rows.
     */
    private final List<StocktakingShelvesSetting> shelves = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        setContentView(R.layout.activity_select_shelves);
        list = findViewById(R.id.list_ls);
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            ArrayList<Long> uids = new ArrayList<>();
            for (int i = 0; i < shelves.size(); i++) {
                if (list.isItemChecked(i)) {
                    uids.add(shelves.get(i).getUid());
                }
            }
            // The uids go back as an ArrayList of Long, which the Intent carries as a
            // Serializable.
            setResult(RESULT_OK, new Intent().putExtra("args", uids));
            finish();
        });
        loadShelves();
    }

    private void loadShelves() {
        String requestUrl = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/shelvesStockTaking/queryShelvesSettings");
        Map<String, Object> data = new HashMap<>(ApiConfig.commonParams);
        // The account's credentials travel in the body alongside the common parameters.
        data.put("account", RamStatic.valririoAccount.getAccount());
        data.put("password", RamStatic.valririoAccount.getPassword());
        // No result class is given, because the success listener parses the raw body itself.
        ApiRequest<Object> request = new ApiRequest<>(requestUrl, data, null, "pos/v1/shelvesStockTaking/queryShelvesSettings");
        ManagerApp.getRequestQueue().add(request);
        showLoading();
        request.setSuccessListener(respondData -> {
            hideLoading();
            if (!respondData.isSuccess()) {
                showToastText(respondData.getAllErrorMessage());
                return;
            }
            try {
                // The array is taken from the raw body's "data" key and passed to Gson as text; a
                // missing key or malformed JSON lands in the catch below.
                String json = new JSONObject(respondData.getRaw()).getJSONArray("data").toString();
                // The TypeToken supplies the generic list type Gson needs to build
                // StocktakingShelvesSetting objects.
                List<StocktakingShelvesSetting> loaded = JsonUtil.getGson().fromJson(json,
                        new TypeToken<ArrayList<StocktakingShelvesSetting>>() {
                        }.getType());
                showShelves(loaded);
            } catch (Exception e) {
                AppLogger.error("queryShelvesSettings", e);
                showToast(R.string.api_error);
            }
        }).setErrorListener(error -> {
            hideLoading();
            showToast(R.string.api_error);
        });
    }

    private void showShelves(List<StocktakingShelvesSetting> loaded) {
        // Clearing first means a second load replaces the rows instead of appending to them.
        shelves.clear();
        List<String> rows = new ArrayList<>();
        for (StocktakingShelvesSetting shelf : loaded) {
            shelves.add(shelf);
            // select_shelves_row is a format string that takes the shelf's name, then its number.
            rows.add(getString(R.string.select_shelves_row, shelf.getName(), shelf.getNumber()));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        Serializable chosen = getIntent().getSerializableExtra("selectedShelvesUids");
        for (int i = 0; i < shelves.size(); i++) {
            // Every row is set explicitly, checked only when its uid is in the passed list.
            // contains compares with equals, so the extra must hold Long uids for a row to match.
            list.setItemChecked(i, chosen instanceof List && ((List<?>) chosen).contains(shelves.get(i).getUid()));
        }
    }
}
