/*
 * Checks server-side discard thresholds before an activity is allowed to carry out a discard.
 * checkDiscardThresholds reads a user config into a mode and converts each product to a base-unit
 * quantity. It then posts one Volley request and turns the response into a call to onDone or a
 * dialog shown through Prompt. Each activity has at most one guard, held in a static weak map and
 * registered as a lifecycle observer. finish is the common exit: it runs once, cancels the
 * request, unregisters the guard, hides progress and runs onDone only if allowed.
 */
package cn.valririo.www.comm;

import cn.valririo.www.android_phone_pos.valririo.R;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.config.ApiConfig;
import app.config.ApiRequest;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.DiscardThreshold;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.common.RamStatic;

import app.db.SyncConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;


public final class DiscardThresholdGuard implements LifecycleObserver {
    /**
     * Supplied by the caller; the confirm and cancel runnables passed to showDialog all end in
     * finish.
     */
    public interface Prompt {
        void showProgress();

        void hideProgress();

        void showDialog(String message, boolean showCancel, Runnable confirm, Runnable cancel);
    }

    /**
     * Weak keys let a destroyed activity's entry be collected; the entry also makes create refuse
     * a second check on the same activity while one is pending.
     */
    private static final Map<FragmentActivity, DiscardThresholdGuard> guards = new WeakHashMap<>();

    private final FragmentActivity activity;
    private final Prompt prompt;
    private final Runnable onDone;
    /**
     * Holds MODE_BLOCK or MODE_WARN only, because create returns before constructing a guard when
     * the mode is disabled.
     */
    private final int mode;
    private ApiRequest<?> request;
    /**
     * Set once by finish; after that isActive returns false, so late responses and errors are
     * ignored.
     */
    private boolean finished;

    private DiscardThresholdGuard(FragmentActivity activity, Prompt prompt, Runnable onDone, int mode) {
        this.activity = activity;
        this.prompt = prompt;
        this.onDone = onDone;
        this.mode = mode;
    }

    /**
     * Returns null in two ways. If the activity is unusable or already has a guard, onDone is not
     * run at all. If the mode is disabled, onDone runs at once. Callers just stop on null.
     */
    private static DiscardThresholdGuard create(FragmentActivity activity, Prompt prompt, Runnable onDone) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || activity.getSupportFragmentManager().isStateSaved() || guards.containsKey(activity)) {
            return null;
        }
        SyncUserConfig config = SyncConfigManager.getInstance().getUserConfig(2014);
        // A missing config counts as a null value, which parseMode maps to disabled.
        int mode = DiscardThresholdUtil.parseMode(config == null ? null : config.getConfigValue());
        if (mode == DiscardThresholdUtil.MODE_DISABLED) {
            onDone.run();
            return null;
        }
        DiscardThresholdGuard guard = new DiscardThresholdGuard(activity, prompt, onDone, mode);
        guards.put(activity, guard);
        activity.getLifecycle().addObserver(guard);
        // The progress indicator shown here is hidden either in finish or just before a dialog is
        // shown.
        prompt.showProgress();
        return guard;
    }

    public static void checkDiscardThresholds(FragmentActivity activity, Prompt prompt, List<Product> products, Runnable onDone) {
        DiscardThresholdGuard guard = create(activity, prompt, onDone);
        if (guard == null) {
            return;
        }
        // Any RuntimeException while building quantities, such as a missing unit conversion or an
        // invalid quantity, goes to handleError like a network failure.
        try {
            List<DiscardThresholdUtil.ProductQuantity> quantities = new ArrayList<>();
            for (Product product : products) {
                SdkProduct sdkProduct = product.getSdkProduct();
                validateDiscardUnit(sdkProduct, product.getProductUnitUid());
                quantities.add(new DiscardThresholdUtil.ProductQuantity(
                        sdkProduct.getUid(),
                        sdkProduct.getName(),
                        sdkProduct.getBaseUnitQty(product.getQty(), product.getProductUnitUid())));
            }
            guard.queryThresholds(quantities);
        } catch (RuntimeException e) {
            guard.handleError();
        }
    }

    /**
     * A null or 0 unit uid skips the check. Otherwise both the chosen unit and a base unit must be
     * among the units with a positive exchange quantity; units with a null or non-positive
     * exchange quantity are ignored.
     */
    private static void validateDiscardUnit(SdkProduct sdkProduct, Long productUnitUid) {
        if (productUnitUid == null || productUnitUid == 0L) {
            return;
        }

        boolean discardUnitFound = false;
        boolean baseUnitFound = false;
        for (SdkProductUnit productUnit : sdkProduct.getSdkProductUnits()) {
            if (productUnit.getExchangeQuantity() == null || productUnit.getExchangeQuantity().signum() <= 0) {
                continue;
            }
            if (productUnit.getSyncProductUnit().getUid() == productUnitUid.longValue()) {
                discardUnitFound = true;
            }
            if (productUnit.isBase()) {
                baseUnitFound = true;
            }
        }

        if (!discardUnitFound || !baseUnitFound) {
            throw new IllegalArgumentException("Missing discard unit conversion");
        }
    }

    private void queryThresholds(List<DiscardThresholdUtil.ProductQuantity> productQuantities) {
        // When there are no products the map is empty and the guard finishes without allowing, so
        // onDone does not run.
        Map<Long, DiscardThresholdUtil.ProductQuantity> productQuantityMap = DiscardThresholdUtil.sumByProduct(productQuantities);
        if (productQuantityMap.isEmpty()) {
            finish(false);
            return;
        }

        // The shared common parameters are copied so that adding account and product uids does not
        // change them.
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("account", RamStatic.valririoAccount.getAccount());
        params.put("productUids", new ArrayList<>(productQuantityMap.keySet()));

        // The response is read as a DiscardThreshold array, and the success listener captures the
        // summed map so it can be compared with the thresholds later.
        ApiRequest apiRequest = new ApiRequest<>(
                ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/discardInventory/queryDiscardThreshold"),
                params,
                DiscardThreshold[].class,
                "discard-threshold-" + System.identityHashCode(this));
        apiRequest.setSuccessListener((Response.Listener<ApiRespondData>) respondData -> onResponse(productQuantityMap, respondData));
        apiRequest.setErrorListener(this::onError);
        // Kept so finish can cancel the request if the activity goes away first.
        request = apiRequest;
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    private void onResponse(Map<Long, DiscardThresholdUtil.ProductQuantity> productQuantityMap, ApiRespondData respondData) {
        // Checked first, so a response arriving after finish, or after the activity became
        // unusable, does nothing.
        if (!isActive()) {
            return;
        }
        if (!respondData.isSuccess()) {
            handleError();
            return;
        }

        List<DiscardThresholdUtil.ProductQuantity> exceedingQuantities;
        try {
            // A malformed threshold array makes filterExceeding throw, which is handled like a
            // failed request.
            exceedingQuantities = DiscardThresholdUtil.filterExceeding(productQuantityMap, (DiscardThreshold[]) respondData.getResult());
        } catch (RuntimeException e) {
            handleError();
            return;
        }

        if (exceedingQuantities.isEmpty()) {
            finish(true);
            return;
        }

        // Exceeding products are listed one per line, with the uid used when the name is null;
        // e.g. "Milk\n1002".
        StringBuilder productNames = new StringBuilder();
        for (DiscardThresholdUtil.ProductQuantity productQuantity : exceedingQuantities) {
            if (productNames.length() > 0) {
                productNames.append('\n');
            }
            productNames.append(productQuantity.productName == null ? productQuantity.productUid : productQuantity.productName);
        }

        prompt.hideProgress();
        // In warn mode the dialog has a cancel button and confirming allows the discard. In block
        // mode it has no cancel button, and confirming only closes the dialog without allowing.
        prompt.showDialog(
                activity.getString(mode == DiscardThresholdUtil.MODE_WARN
                        ? R.string.discard_threshold_confirm
                        : R.string.discard_threshold_blocked, productNames.toString()),
                mode == DiscardThresholdUtil.MODE_WARN,
                this::onConfirm,
                this::onCancel);
    }

    private void onConfirm() {
        finish(mode == DiscardThresholdUtil.MODE_WARN);
    }

    private void onCancel() {
        finish(false);
    }

    private void onError(VolleyError error) {
        handleError();
    }

    /**
     * In warn mode a failure lets the discard proceed with no dialog. In block mode a failure
     * dialog is shown, and both of its buttons finish without allowing.
     */
    private void handleError() {
        if (!isActive()) {
            return;
        }
        if (mode == DiscardThresholdUtil.MODE_WARN) {
            finish(true);
            return;
        }

        prompt.hideProgress();
        prompt.showDialog(
                activity.getString(R.string.discard_threshold_failed),
                false,
                this::onErrorOk,
                this::onErrorDismiss);
    }

    private void onErrorOk() {
        finish(false);
    }

    private void onErrorDismiss() {
        finish(false);
    }

    /**
     * Has a side effect: an unusable activity ends the guard here with finish(false).
     */
    private boolean isActive() {
        if (finished) {
            return false;
        }
        if (activity.isFinishing() || activity.isDestroyed() || activity.getSupportFragmentManager().isStateSaved()) {
            finish(false);
            return false;
        }
        return true;
    }

    /**
     * The flag is set first, so calls made during cleanup return at once. The guard is removed
     * from the map before onDone runs, so onDone can start a new check for the same activity.
     */
    private void finish(boolean allow) {
        if (finished) {
            return;
        }
        finished = true;
        if (request != null) {
            request.cancel();
        }
        guards.remove(activity);
        activity.getLifecycle().removeObserver(this);
        prompt.hideProgress();
        // The activity's state is checked again because a dialog answer can arrive after it began
        // finishing or saved its state.
        if (allow && !activity.isFinishing() && !activity.isDestroyed() && !activity.getSupportFragmentManager().isStateSaved()) {
            onDone.run();
        }
    }

    /**
     * Runs on the activity's ON_DESTROY event and ends the guard without allowing, which cancels
     * any pending request.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        finish(false);
    }
}
