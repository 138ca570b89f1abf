package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.os.Bundle;
import android.view.KeyEvent;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.databinding.ActivityCheckDataCollectingModeBinding;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkProduct;

/**
 * Collecting one shelf-stocktaking task (the manager's current task): a scanned or typed barcode
 * is collected, and the category browser (CtgCollectFragment) lists the products to tap. Both go
 * through BaseCollectingActivity, which checks the scheme's scope and saves the counts.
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
