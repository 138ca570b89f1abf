package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.os.Bundle;
import android.view.KeyEvent;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.db.StocktakingProgressManager;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.StocktakingSchemeTaskResult;

import cn.valririo.www.android_phone_pos.databinding.ActivityCheckDataCollectingModeBinding;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkProduct;

/**
 * Collecting one shelf-stocktaking task (the manager's current task): a scanned or typed barcode
 * is collected, and the category browser (CtgCollectFragment) lists the products to tap. Both go
 * through BaseCollectingActivity, which checks the scheme's scope and saves the counts. Submit sends the
 * task's counts (path guessed: no file of the commit names the submit) and answers the task screen's 350.
 */
public class CheckDataCollectingModeActivity extends BaseCollectingActivity<ActivityCheckDataCollectingModeBinding> {
    /** The task's category (0: every category). */
    private long categoryUid;
    private CtgCollectFragment ctgFragment;

    @Override
    protected ActivityCheckDataCollectingModeBinding createBinding() {
        return ActivityCheckDataCollectingModeBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryUid = getIntent().getLongExtra("categoryUid", 0L);
        ctgFragment = CtgCollectFragment.newInstance(categoryUid);
        addFragment(ctgFragment, R.id.collect_fl, false);
        binding.keywordEt.setOnEditorActionListener((v, actionId, event) -> {
            // Enter from a keyboard or scanner comes as a key down and a key up: only the down collects.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            String barcode = v.getText().toString().trim();
            v.setText("");
            collect(barcode);
            return true;
        });
        binding.submitBtn.setOnClickListener(v -> submit());
    }

    /** Sends the task's counted products; on success the task is submitted (state 2) and the task list reloads. */
    private void submit() {
        String path = "pos/v1/shelvesStockTaking/submitStockTakingTask";
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("account", RamStatic.loginAccount.getAccount());
        map.put("password", RamStatic.loginAccount.getPassword());
        map.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        map.put("schemeUid", schemeTask.getSchemeUid());
        map.put("schemeTaskUid", schemeTask.getUid());
        ArrayList<Map<String, Object>> results = new ArrayList<>();
        for (StocktakingSchemeTaskResult result : StocktakingProgressManager.getInstance().queryWhere("schemeUid=? AND schemeTaskUid=?",
                new String[]{String.valueOf(schemeTask.getSchemeUid()), String.valueOf(schemeTask.getUid())})) {
            Map<String, Object> item = new HashMap<>();
            item.put("productUid", result.getSdkProduct().getUid());
            item.put("quantity", result.getQuantity());
            results.add(item);
        }
        map.put("stockTakingSchemeTaskResults", results);
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, path), map, null, path);
        ManagerApp.getRequestQueue().add(request);
        request.setSuccessListener(respond -> {
            if (respond.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else {
                showToastText(respond.getAllErrorMessage());
            }
        }).setErrorListener(error -> showToastText(ApiRespondData.getVolleyErrorString(error)));
    }

    /** A scan from a keyboard-wedge scanner. */
    @Subscribe
    public void onInputEvent(InputEvent event) {
        if (event.getType() == 0) {
            collect(event.getData());
        }
    }

    private void collect(String barcode) {
        collectByBarcode(barcode, categoryUid, StocktakingCollectManager.Companion.getInstance().getStockTakingType());
    }

    /** A product tapped in the category browser; with askQty its quantity is asked for. */
    public void onProductSelected(SdkProduct product, boolean askQty, long categoryUid) {
        collectSdkProduct(product, askQty, categoryUid);
    }

    @Override
    protected void onProductCollected(Product product, boolean fromQueryRfid) {
        ctgFragment.onCaculateEvent();
    }
}
