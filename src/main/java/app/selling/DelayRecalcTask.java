/*
 * Runs a discount recalculation and a promotion build off the UI thread for a SellingManager it
 * holds weakly. The generation captured at creation is checked with isCurrentVersion before the
 * recalc, after it, before the build and again in onPostExecute. A mismatch or a cancellation
 * yields an empty list or a dropped result. Cancellation and a current-generation onPostExecute
 * both call runPendingTasks, and a usable result is posted on the event bus as a CaculateEvent.
 */
package app.selling;

import android.os.AsyncTask;
import selling.SellingManager;

import app.display.AppLogger;
import app.report.IssueReporter;

import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.util.ClickGuard;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 在后台重新计算折扣(促销)的任务。通过 {@link WeakReference} 持有 {@link SellingManager}，
 * 并按创建时的 {@code generation} 校验版本，丢弃过期的计算结果。
 */
public class DelayRecalcTask extends AsyncTask<Void, Void, List<Product>> {

    /**
     * Weak, so the task does not keep the manager alive; every callback re-reads it and stops when
     * it is gone.
     */
    WeakReference<SellingManager> owner;
    /** 是否重新计算折扣的标志 */
    boolean refresh;
    /** 任务创建时的版本号 */
    private final long generation;
    /**
     * Set in onPreExecute and used in onPostExecute to measure how long the whole run took.
     */
    private long time = 0L;

    public DelayRecalcTask(SellingManager manager, boolean refresh, long generation) {
        this.owner = new WeakReference<>(manager);
        this.refresh = refresh;
        this.generation = generation;
    }

    @Override
    protected List<Product> doInBackground(Void... params) {
        AppLogger.log("delayRecaculateDiscount doInBackground");
        SellingManager manager = this.owner.get();
        if (manager == null) {
            return new LinkedList<>();
        }
        // Checked before the recalc so a superseded or cancelled task does no work.
        if (!manager.isCurrentVersion(this.generation) || isCancelled()) {
            return new LinkedList<>();
        }
        AppLogger.log("delayRecaculateDiscount doInBackground");
        manager.recalculateDiscount(refresh);
        // Checked again because a newer generation may have started while the recalc ran.
        if (!manager.isCurrentVersion(this.generation) || isCancelled()) {
            return new LinkedList<>();
        }
        // 复制一份商品列表再计算促销
        List<Product> products = copyProducts(manager.products);
        int size = products.size();
        if (size == 0) {
            AppLogger.getInstance().log("SellingMrg doInBackground sourceEmpty",
                    "lastMutation=", manager.lastLog
            );
        }
        List<Product> promotionProducts = null;
        if (size > 0) {
            int lastIndex = size - 1;
            // Only the last product's batchAddUid gates the build; when it is null the issue is
            // reported and an empty list is returned.
            if (products.get(lastIndex).getBatchAddUid() != null) {
                if (manager.isCurrentVersion(this.generation) && !isCancelled()) {
                    promotionProducts = manager.buildPromotionProducts(products);
                }
            } else {
                IssueReporter.report(products.get(lastIndex).getSdkProduct().getName() + "的batchAddUid等于null，商品总数：" + size + "，商品序号：" + lastIndex + "，isCancelled：" + SellingManager.cancelled + "，商品添加路径：" + manager.label, "9001", null, null);
            }
        }
        return promotionProducts == null ? new LinkedList<>() : promotionProducts;
    }

    /** 促销结果为空且源商品也为空时返回 true */
    static boolean isEmptyResult(List<Product> promotionList, List<Product> sourceItems) {
        boolean result = false;
        if (promotionList != null && !promotionList.isEmpty()) {
            return false;
        }
        if (sourceItems == null || sourceItems.isEmpty()) {
            result = true;
        }
        return result;
    }

    /**
     * Returns a new LinkedList in every case, so later changes to the manager's list do not alter
     * this copy's membership; null or empty input gives an empty list.
     */
    static List<Product> copyProducts(List<Product> products) {
        if (products != null && !products.isEmpty()) {
            return new LinkedList<>(products);
        }
        return new LinkedList<>();
    }

    @Override
    protected void onPreExecute() {
        this.time = System.currentTimeMillis();
        AppLogger.log("delayRecaculateDiscount onPreExecute generation=" + this.generation);
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        SellingManager sellingManager = this.owner.get();
        if (sellingManager != null) {
            AppLogger.log("delayRecaculateDiscount onCancelled generation=" + this.generation);
            // A cancelled task still releases the tasks queued behind its generation.
            sellingManager.runPendingTasks(this.generation);
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(List<Product> list) {
        AppLogger.log("delayRecaculateDiscount onPostExecute");
        SellingManager manager = this.owner.get();
        if (manager == null || !manager.isCurrentVersion(this.generation)) {
            AppLogger.log("delayRecaculateDiscount ignore stale result generation=" + this.generation);
            return;
        }
        boolean isEmptyResult = false;
        try {
            AppLogger.log("delayRecaculateDiscount onPostExecute generation=" + this.generation);
            // A value of -1 marks a null source list in the log.
            int sourceSize = manager.state.salingPlus == null ? -1 : manager.state.salingPlus.size();
            isEmptyResult = isEmptyResult(list, manager.state.salingPlus);
            if (isEmptyResult) {
                AppLogger.getInstance().logDetail("SellingMrg onPostExecute aboutToClear", "sourceSize=", Integer.valueOf(sourceSize), "lastMutation=", manager.lastLog, "trace=", ClickGuard.getStackTrace());
                AppLogger.getInstance().log("SellingMrg onPostExecute clear");
                // Totals, the display list and the selection are cleared only when the source is
                // empty as well; an empty result with items still present keeps the current data.
                manager.state.totalAmount = manager.state.totalDiscount = BigDecimal.ZERO;
                manager.state.displayPlus.clear();
                manager.clearSelectedState();
            } else if (list == null || list.size() == 0) {
                AppLogger.getInstance().log("SellingMrg onPostExecute keepData", "sourceSize=", Integer.valueOf(manager.state.salingPlus.size()));
            }
            super.onPostExecute(list);
            long costTime = System.currentTimeMillis() - this.time;
            // A run slower than 500 ms, counted from onPreExecute, is reported together with the
            // product count.
            if (costTime > 500) {
                IssueReporter.report("类库促销花费时间：" + costTime + "ms，商品数量：" + (list == null ? 0 : list.size()), "9001", null, null);
            }
        } finally {
            // In finally so tasks queued for this generation still run if the clearing or logging
            // throws.
            manager.runPendingTasks(this.generation);
        }
        // Rechecked after runPendingTasks, since a newer generation makes this result stale before
        // it is posted.
        if (!manager.isCurrentVersion(this.generation)) {
            AppLogger.log("delayRecaculateDiscount ignore result after finish generation=" + this.generation);
            return;
        }
        if (list != null && list.size() > 0) {
            BusProvider.getInstance().post(new CaculateEvent(list));
        } else if (isEmptyResult) {
            // An empty event is posted only when the source was empty too; in the keep-data case
            // nothing is posted.
            BusProvider.getInstance().post(new CaculateEvent(new LinkedList<>()));
        } else {
            AppLogger.getInstance().log("SellingMrg onPostExecute keepData2222", "sourceSize=", Integer.valueOf(manager.state.salingPlus.size()));
        }
    }
}
