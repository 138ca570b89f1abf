/*
 * Wires the steps a product passes through before it is sold, and starts each run at the
 * merge/split step unless sales are blocked. The constructor fixes the order: merge/split,
 * prepare, case unpack, stock warning, final, ex-product, intercept, quick cash, stock limit,
 * sell. Several steps override handle to open a screen or dialog and return false. The ex-product
 * dialog re-enters its own step after setting the discount mode. The case-unpack step offers an
 * unpack through CaseStockChecker when stock runs short.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;

import androidx.annotation.Nullable;

import app.db.CaseProductItemTable;
import app.db.ProductStockManager;

import app.common.AppSettings;
import app.common.RamStatic;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.ProductStockCheckResult;

import chain.CaseUnpackStep;
import chain.ExProductStep;
import chain.FinalStep;
import chain.InterceptStep;
import chain.MergeSplitStep;
import chain.PrepareStep;
import chain.QuickCashStep;
import chain.SellStep;
import chain.StockCheckStep;
import chain.StockLimitStep;
import chain.StockWarnStep;

public class ProductActionChain implements StockActionChain {

    private BaseActivity activity;

    /**
     * Anonymous subclass with no overrides; it uses FinalStep as it is.
     */
    private FinalStep finalStep = new FinalStep() {
    };

    private ExProductStep exProductStep = new ExProductStep() {
        @Override
        public boolean handle(Product product) {
            // Every dialog outcome re-enters this step with the same product. Confirm and cancel
            // set discountMode to -1, while onResult sets it to 1 and clears the lock flag first.
            BaseDialogFragment warningDialogFragment = WarningDialogFragment.createConfirm(R.string.confirm_use_ex_product);
            warningDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    RamStatic.sdkUserState.state.discountMode = -1;
                    exProductStep.process(product);
                }

                @Override
                public void onCancel() {
                    RamStatic.sdkUserState.state.discountMode = -1;
                    exProductStep.process(product);
                }

                @Override
                public void onResult(Intent data) {
                    RamStatic.sdkUserState.state.discountMode = 1;
                    RamStatic.sdkUserState.state.locked = false;
                    exProductStep.process(product);
                }
            });
            warningDialogFragment.show(activity);

            return false;
        }
    };

    private InterceptStep interceptStep = new InterceptStep() {
    };

    private PrepareStep prepareStep = new PrepareStep() {
    };

    private QuickCashStep quickCashStep = new QuickCashStep() {
        @Override
        public boolean handle(Product product) {
            // Opens the current-price screen for the product and returns false.
            ActivityLauncher.startCurrentPrice(activity, product);
            return false;
        }
    };

    private StockLimitStep stockLimitStep = new StockLimitStep() {
        @Override
        public boolean handle(Product product) {
            // Opens the product selector for the product and returns false.
            ActivityLauncher.openProductSelector(activity, product);
            return false;
        }
    };

    private SellStep sellStep = new SellStep();

    private CaseUnpackStep caseUnpackStep = new CaseUnpackStep() {
        private boolean unpackAndCheck(Product product) {
            // A new non-unpack checker is made for each attempt. When stock is ready, its callback
            // passes the updated product to applyStock.
            return new CaseStockChecker(activity, updatedProduct -> applyStock(updatedProduct)).checkCaseStock(product, product.getQty());
        }

        private void applyStock(Product product) {
            // Moves on to the next step unless stockBelowZero is set to a non-zero value and
            // isStockEnough fails; in that case it only shows a toast.
            if (RamStatic.userOption == null || RamStatic.userOption.getStockBelowZero() == 0 || RamStatic.sdkUserState.isStockEnough(product)) {
                next.process(product);
            } else {
                ManagerApp.getInstance().showToast(R.string.stock_not_enough);
            }
        }

        @Override
        public boolean onStockShort(Product product, ProductStockCheckResult result) {
            // A product under a stock limit gets only the shortage toast and is never offered an
            // unpack.
            boolean checkStockLimit = AppSettings.stockLimitEnabled && ProductStockManager.getInstance().isLimited(product.getSdkProduct().getUid());
            if (checkStockLimit) {
                ManagerApp.getInstance().showToast(R.string.stock_not_enough);
            } else if (AppSettings.caseUnpackEnabled
                    && RamStatic.sdkUserState.saleMode == 1
                    && CaseProductItemTable.getInstance().hasCaseItemProduct(product)
                    && (!AppSettings.caseProductFlagEnabled || !CaseProductItemTable.getInstance().hasCaseProductFlagged(product.getSdkProduct()))) {
                // Offered only when unpacking is enabled, saleMode is 1, the product is a case
                // item, and it is not flagged while flagging is enabled. Only onResult acts.
                BaseDialogFragment baseDialogFragment = WarningDialogFragment.createWarning(DimenUtil.getString(R.string.confirm_unpack_product_warn));
                baseDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onResult(@Nullable Intent intent) {
                        // false means the product turned out not to be eligible, so the shortage
                        // message is shown here. It names the case products when the result lists
                        // any.
                        if (!unpackAndCheck(product)) {
                            if (result.getCaseProducts().size() > 0) {
                                ManagerApp.getInstance().showToast(ManagerApp.getInstance().getString(R.string.product_stock_not_enough, result.getCaseProductNames()));
                            } else {
                                ManagerApp.getInstance().showToast(R.string.stock_not_enough);
                            }
                        }
                    }
                });
                baseDialogFragment.show(activity);
            } else {
                if (result.getCaseProducts().size() > 0) {
                    ManagerApp.getInstance().showToast(ManagerApp.getInstance().getString(R.string.product_stock_not_enough, result.getCaseProductNames()));
                } else {
                    ManagerApp.getInstance().showToast(R.string.stock_not_enough);
                }
            }
            // Returns true on every path.
            return true;
        }
    };

    private StockWarnStep stockWarnStep = new StockWarnStep() {
        @Override
        public boolean handle(Product product) {
            // Opens the serial-number selection for the product and returns false.
            ActivityLauncher.openProductSnSelect(activity, product);
            return false;
        }
    };

    /**
     * The field initializers, including mergeSplitStep declared below, run before this body, so
     * every step is already set when the links are made.
     */
    private ProductActionChain(BaseActivity activity) {
        this.activity = activity;

        // 按顺序连接
        mergeSplitStep.setNext(prepareStep);
        prepareStep.setNext(caseUnpackStep);
        caseUnpackStep.setNext(stockWarnStep);
        stockWarnStep.setNext(finalStep);
        finalStep.setNext(exProductStep);
        exProductStep.setNext(interceptStep);
        interceptStep.setNext(quickCashStep);
        quickCashStep.setNext(stockLimitStep);
        stockLimitStep.setNext(sellStep);
    }

    private MergeSplitStep mergeSplitStep = new MergeSplitStep() {
    };

    @Override
    public void process(Product product) {
        if (RamStatic.sdkUserState.isSaleBlocked()) {
            return;
        }
        // Stores 1 when the product ignores merging or splitting, and 0 otherwise, before the
        // chain starts.
        product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        mergeSplitStep.process(product);
    }

    public static ProductActionChain create(BaseActivity activity) {
        return new ProductActionChain(activity);
    }

    @Override
    public void addStep(StockCheckStep step) {
        // Replaces stockLimitStep's next step, so the given step takes the place of sellStep. A
        // second call replaces it again.
        stockLimitStep.setNext(step);
    }
}
