/*
 * Adds scanned or picked products to the open stocktaking plan for the current participant. A
 * barcode enters through handleBarcodeInput, which queries enabled products. One match passes the
 * scope checks into processProduct, several matches open a product picker, and no match falls back
 * to the scale-barcode lookup and then a not-found dialog whose buttons CheckDialogCallback
 * handles. processProduct sends already-counted products to a review screen in mode 1, then
 * addProductWithBatchCheck sends batch products to batch screens and the rest to
 * addProductToCheck, which opens a quantity screen or saves the row at once. Screen results return
 * through onActivityResult, and fields such as scaleSearchResult, currentProduct and
 * savedMultiSpec carry state from a launch to its result.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import app.db.BrandService;
import app.db.CheckProductDao;
import app.db.DbHelper;
import app.db.ProductTable;
import app.db.StockTakingBatchDao;
import app.db.StockTakingItemDao;
import app.db.StockTakingProductBatchDao;

import app.common.AppSettings;
import app.common.RamStatic;

import app.navigation.ActivityLauncher;
import app.navigation.ScaleBarcodeSearcher;

import selling.SellingManager;

import app.weborder.BarcodeUtil;

import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.garravan.valririo.sync.entity.SyncStockTakingProductBatchItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingTemplateSelectionRuleItem;
import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivityNew;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.ProductUnitExchange;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import stock.ProductStockCache;
import stock.ScopeStockCache;

import app.display.AppLogger;

import stocktaking.StockTakingSelectionDao;
import stocktaking.StockTakingTemplateTable;
import cn.garravan.valririo.sync.entity.SyncStockTakingTemplate;

import session.AppSession;
import session.ProductLoader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点基类
 */
public class BaseCheckActivity extends BaseActivity {

    /**
     * Passed on to every screen this class opens. Value 1 turns on the lookups of earlier counts,
     * checkedStockMap stocks and adjust types. Value 0 with plan type 1 records the checked stock
     * after a direct save.
     */
    public int mode;

    /**
     * Set by processProduct to the merged product shown on the review screen. The request-137
     * result replaces it, re-adds it, then clears it to null.
     */
    protected Product currentProduct;

    /**
     * Held only between opening the picker for a scale barcode with several matches and the
     * request-8 result. That result pairs it with the chosen product and clears it, whether OK or
     * not.
     */
    private ScaleBarcodeSearchResult scaleSearchResult;
    /**
     * Not assigned in this class. In the direct-save path of addProductToCheck, a non-empty value
     * is appended to the saved row's EPC list.
     */
    protected String pendingBarcode;
    /**
     * Keeps the multiSpec flag while the review screen is open, so the request-137 result re-adds
     * the product with the same flag.
     */
    protected boolean savedMultiSpec;

    /**
     * Forwarded unchanged to the batch screens opened by addProductWithBatchCheck.
     */
    protected boolean autoSave = false;

    /**
     * Looks up the product's brand so its uid can be written into syncUid of saved rows for plan
     * type -9998.
     */
    private BrandService brandService = BrandService.getInstance();

    protected boolean allowRecheck = true;
    protected boolean busyFlag = false;
    /**
     * Rows of the check table are looked up by plan uid, participant uid and product uid. Every
     * merge in this class adds the new quantity onto the first such row.
     */
    protected CheckProductDao checkProductDao = CheckProductDao.getInstance();
    /**
     * 盘点版的商品表stockTakingItem
     */
    protected StockTakingItemDao stockTakingItemDao = StockTakingItemDao.getInstance();
    /** False while the "not found" dialog is up, so quick repeated scans open only one. */
    boolean canShowDialog = true;

    /**
     * Whether a product outside the plan is taken anyway: on a template plan whose template
     * allows adding products outside it.
     */
    protected boolean isScopeCheckSkipped() {
        // Returns false when there is no plan, when the plan type is not -9996, or when there are
        // no scopes. This means get(0) below only runs when a scope exists.
        if (AppSession.currentPlan == null || AppSession.currentPlan.getPlanType() != -9996
                || ListUtils.isEmpty(AppSession.currentPlan.getScopes())) {
            return false;
        }
        // Only the first scope's entity key is read, as a template uid. Any further scopes are
        // ignored.
        SyncStockTakingTemplate template = StockTakingTemplateTable.INSTANCE.getByUid(
                AppSession.currentPlan.getScopes().get(0).getEntityKey());
        // Boolean.TRUE.equals treats a missing (null) setting the same as false.
        return template != null && Boolean.TRUE.equals(template.getAllowAddOutsideTemplate());
    }

    /**
     * Scale-barcode fallback, used only for search types 1 and 4. Returns true when the barcode
     * has been dealt with, even silently when a match has no product rows. Returns false when the
     * caller should still show the not-found dialog.
     */
    private boolean searchByBarcode(String barcode, int searchType) {
        if (searchType == 1 || searchType == 4) {
            // Cleared first so that a result left from an earlier scan cannot be paired with a
            // later picker result.
            scaleSearchResult = null;
            ScaleBarcodeSearchResult scaleBarcodeSearchResult = ScaleBarcodeSearcher.search(barcode, this);
            if (scaleBarcodeSearchResult == null) {
                // With no scale match, the answer from BarcodeUtil.handle decides whether the
                // caller goes on to the not-found dialog.
                return BarcodeUtil.handle(barcode);
            }

            Cursor scaleCursor = scaleBarcodeSearchResult.getCursor();
            if (scaleCursor == null || scaleCursor.getCount() <= 0) {
                DbHelper.closeCursor(scaleCursor);
                // A scale match that finds no product rows counts as handled, so no dialog or
                // toast appears.
                return true;
            }

            if (scaleCursor.getCount() == 1) {
                scaleCursor.moveToFirst();
                // With exactly one row, the weighed product is built from the row and the scale
                // result. A null product, from either step, ends in the scale error toast.
                SdkProduct sdkProduct = ProductTable.getInstance().toSdkProduct(scaleCursor);

                Product scaleProduct = null;

                if (sdkProduct != null) {
                    scaleProduct = ScaleWeightUtil.createScaleProduct(scaleBarcodeSearchResult, sdkProduct);
                }

                // The cursor is closed after the row is read and before any dialog or screen is
                // opened.
                DbHelper.closeCursor(scaleCursor);

                if (scaleProduct == null) {
                    showToast(R.string.scale_barcode_error);
                    dismissLoadingDialog();
                } else {
                    // In print mode 3 a case product (isCaseProduct 1) goes to its own popup
                    // instead of being counted. Otherwise both branches apply the same scope test.
                    if (SellingManager.isPrintMode(3)) {
                        if (scaleProduct.getSdkProduct().getIsCaseProduct() == 1) {
                            ActivityLauncher.openPopIsCaseProduct(this, scaleProduct);
                        } else if (AppSession.isInScope(scaleProduct) || isScopeCheckSkipped()) {
                            processProduct(scaleProduct, false);
                            showLoadingDialog();
                        } else {
                            showLoadingDialog();
                            dismissLoadingDialog();
                            ActivityLauncher.openPopProductNotInScope(this, scaleProduct, AppSession.currentPlan.getPlanType());
                        }
                    } else {
                        if (AppSession.isInScope(scaleProduct) || isScopeCheckSkipped()) {
                            processProduct(scaleProduct, false);
                            showLoadingDialog();
                        } else {
                            showLoadingDialog();
                            dismissLoadingDialog();
                            ActivityLauncher.openPopProductNotInScope(this, scaleProduct, AppSession.currentPlan.getPlanType());
                        }
                    }
                }

                return true;
            } else {
                // Kept so that the request-8 result can rebuild the weighed product from the
                // product the user picks.
                scaleSearchResult = scaleBarcodeSearchResult;

                DbHelper.closeCursor(scaleCursor);

                showLoadingDialog();

                Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity");
                intent.putExtra("searchType", 1);
                intent.putExtra("preBarcode", scaleBarcodeSearchResult.getBarcode());
                // Categories go to the picker for every plan type except 1.
                if (AppSession.currentPlan.getPlanType() != 1) {
                    intent.putExtra("categories", (Serializable) AppSession.categories);
                }
                intent.putExtra("target", 2);
                ActivityLauncher.startProductSelect(this, intent);
            }

            return true;
        }

        return false;
    }

    /**
     * Does nothing while the scan reader is started. dismissLoadingDialog has the same guard.
     */
    public void showLoadingDialog() {
        if (!RamStatic.scanReader.isStarted()) {
            ClickGuard.showLoading();
        }
    }

    public void dismissLoadingDialog() {
        if (!RamStatic.scanReader.isStarted()) {
            ClickGuard.dismissLoading();
        }
    }

    /**
     * Takes the full processProduct path, including the mode-1 review and the template rule
     * lookup.
     */
    public void addSdkProductToCheck(SdkProduct sdkProduct, boolean multiSpec) {
        Product product = new Product(sdkProduct, null);
        processProduct(product, multiSpec);
    }

    /**
     * Skips the review and the rule lookup of processProduct and goes straight to the batch check
     * with the given rule item.
     */
    public void addSdkProductWithBatchCheck(SdkProduct sdkProduct, boolean multiSpec, SyncStockTakingTemplateSelectionRuleItem part) {
        Product product = new Product(sdkProduct, null);
        addProductWithBatchCheck(product, multiSpec, part);
    }

    protected void openProductCreate(String barcode) {
        ActivityLauncher.startProductAdd(this, barcode);
    }

    /**
     * Merges a product returned from the color/size screen into the check table. If a row already
     * exists, the incoming quantity is added to it: a stored 5 plus an incoming 3 saves 8.
     * Otherwise the product itself is saved.
     */
    public void saveCheckProduct(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        BigDecimal qty = product.getQty();

        List<SdkProductCK> sdkProductCKList = checkProductDao.query(
                "planUid=? AND participantUid=? AND uid=?",
                new String[]{AppSession.currentPlan.getUid() + "", AppSession.getParticipantUid() + "", sdkProduct.getUid() + ""});
        if (ListUtils.isNotEmpty(sdkProductCKList)) {
            // 已有该商品，累加数量
            product = sdkProductCKList.get(0).convertToProduct();
            product.setQty(product.getQty().add(qty));
        }

        // A missing or zero unit uid falls back to the product's base unit, so the row gets a unit
        // whenever a base unit exists.
        if (product.getProductUnitUid() == null || product.getProductUnitUid() == 0) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit != null && baseUnit.getSyncProductUnit() != null) {
                product.setProductUnitUid(baseUnit.getSyncProductUnit().getUid());
                product.setProductUnitName(baseUnit.getSyncProductUnit().getName());
            }
        }

        SdkProductCK sdkProductCK = product.productConvert2Ck(AppSession.currentPlan.getUid(), AppSession.getParticipantUid());

        // 品牌盘点
        if (AppSession.currentPlan.getPlanType() == -9998) {
            // The brand uid is written into the row's syncUid. When no brand is found, syncUid
            // keeps whatever productConvert2Ck produced.
            SdkProductBrand brand = brandService.getBrand(sdkProduct);
            if (brand != null) {
                sdkProductCK.setSyncUid(brand.getUid());
            }
        }

        checkProductDao.save(sdkProductCK);
    }

    public void addProductWithBatchCheck(Product product, boolean multiSpec, SyncStockTakingTemplateSelectionRuleItem part) {
        if (product == null || product.getSdkProduct() == null) {
            return;
        }

        SdkProduct sdkProduct = product.getSdkProduct();
        // Counts the enabled batches of this product, joined to its batch-enabled attribute. Any
        // count above zero routes the product into batch counting.
        long hasBatch = DbHelper.count("productcommonattribute pca JOIN productBatch pb ON (pca.productUid=pb.productUid AND pb.enabled=1)",
                "pca.productUid=? AND pca.enableBatch=1", new String[]{sdkProduct.getUid() + ""});

        if (hasBatch > 0) {
            // When the batch switch is off, a toast warns the user and the product is counted
            // without batches.
            if (!AppSettings.batchEnabled) {
                showToast(R.string.batch_switch_is_turned_off);
                addProductToCheck(product, multiSpec, part);
                return;
            }

            // A stock already recorded in checkedStockMap replaces the product's stock before the
            // batch screen opens.
            BigDecimal hasPre = PopProductHasChecked.checkedStockMap.get(sdkProduct.getUid());
            if (hasPre != null) {
                sdkProduct.setStock(hasPre);
            }

            // multiSpec or scan mode 0 opens the single-product batch screen. Any other scan mode
            // opens the batch selector.
            if (multiSpec || AppSettings.checkScanMode == 0) {
                ActivityLauncher.openSdkProduct(this, sdkProduct, mode, autoSave);
            } else {
                ActivityLauncher.openBatchAddSelector(this, sdkProduct, mode, autoSave);
            }
        } else {
            addProductToCheck(product, multiSpec, part);
        }
    }

    /**
     * 处理商品
     *
     * @param product     商品
     * @param multiSpec 需要展示弹框吗
     */
    public void processProduct(Product product, boolean multiSpec) {

        // A null product or one without an SdkProduct is ignored silently.
        if (product == null || product.getSdkProduct() == null) {
            return;
        }

        SdkProduct sdkProduct = product.getSdkProduct();
        BigDecimal qty = product.getQty();

        // 先查check表，再查stockTakingItem表，有记录则进入PopProductHasChecked界面
        if (mode == 1 && PopProductHasChecked.checkedStockMap.get(sdkProduct.getUid()) == null) {

            // Reached only in mode 1 when checkedStockMap has no entry for the product. A product
            // already reviewed therefore skips straight to adding.
            List<SdkProductCK> sdkProductCKList = checkProductDao.query(
                    "planUid=? AND participantUid=? AND uid=?",
                    new String[]{AppSession.currentPlan.getUid() + "", AppSession.getParticipantUid() + "", sdkProduct.getUid() + ""});

            if (ListUtils.isNotEmpty(sdkProductCKList)) {
                // check表中已有该商品
                currentProduct = sdkProductCKList.get(0).convertToProduct();

                // A positive scanned quantity is added to the stored count before review: stored 4
                // plus scanned 2 shows 6. A null or zero quantity leaves the stored count as it
                // is.
                if (qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                    currentProduct.setQty(currentProduct.getQty().add(qty));
                }

                savedMultiSpec = multiSpec;
                ActivityLauncher.startPopProductHasChecked(this, currentProduct);
                // Returns without adding anything. Adding happens only later, when the request-137
                // result comes back.
                return;
            }

            // Looked up by product uid alone, with no plan or participant filter. The first item's
            // newStock becomes the starting count.
            ArrayList<SyncStockTakingItem> stockTakingItemList = stockTakingItemDao.query("productUid=?",
                    new String[]{sdkProduct.getUid() + ""});

            if (ListUtils.isNotEmpty(stockTakingItemList)) {

                SyncStockTakingItem stockTakingItemP = stockTakingItemList.get(0);
                BigDecimal newStock = stockTakingItemP.getNewStock();

                if (qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                    newStock = newStock.add(qty);
                }

                currentProduct = new Product(sdkProduct, newStock);

                // A recorded unit uid replaces the product's unit. Its name comes from
                // RamStatic.productUnitMap and stays unset when the map has no entry.
                Long unitUid = stockTakingItemP.getTakingStockUnitUid();
                if (unitUid != null && unitUid != 0) {
                    currentProduct.setProductUnitUid(unitUid);

                    SyncProductUnit productUnit = RamStatic.productUnitMap.get(unitUid);
                    if (productUnit != null) {
                        currentProduct.setProductUnitName(productUnit.getName());
                    }
                }

                savedMultiSpec = multiSpec;
                ActivityLauncher.startPopProductHasChecked(this, currentProduct);
                return;
            }
        }

        int planType = AppSession.currentPlan.getPlanType();
        SyncStockTakingTemplateSelectionRuleItem checkPart = null;

        // For plan type -9996, the first "product" include rule for this product in the first
        // scope's template becomes the rule item passed on. Every other case passes null.
        if (planType == -9996) {
            List<SyncStockTakingTemplateSelectionRuleItem> ruleItems = StockTakingSelectionDao.instance.queryRuleItems(
                    "entityType=? AND includeType=1 AND templateUid=? AND entityKey=?",
                    new String[]{"product",
                            ((SyncStockTakingPlanScope) AppSession.currentPlan.getScopes().get(0)).getEntityKey() + "",
                            sdkProduct.getUid() + ""}, null);
            if (!ruleItems.isEmpty()) {
                checkPart = ruleItems.get(0);
            }
        }

        addProductWithBatchCheck(product, multiSpec, checkPart);
    }

    /**
     * Has two paths. With multiSpec or scan mode 0, it merges earlier counts and opens the
     * multi-check screen without saving. Otherwise it saves a row at once, counting one unit per
     * scan when no quantity is given.
     */
    public void addProductToCheck(Product product, boolean multiSpec, SyncStockTakingTemplateSelectionRuleItem part) {
        if (product == null || product.getSdkProduct() == null) {
            return;
        }
        SdkProduct sdkProduct = product.getSdkProduct();
        BigDecimal qty = product.getQty();

        if (multiSpec || AppSettings.checkScanMode == 0) {
            busyFlag = false;

            // An existing check row wins: its quantity plus any positive scanned quantity becomes
            // the product.
            List<SdkProductCK> sdkProductCKList = checkProductDao.query(
                    "planUid=? AND participantUid=? AND uid=?",
                    new String[]{AppSession.currentPlan.getUid() + "", AppSession.getParticipantUid() + "", sdkProduct.getUid() + ""});
            if (ListUtils.isNotEmpty(sdkProductCKList)) {
                // 已有该商品
                product = sdkProductCKList.get(0).convertToProduct();
                if (qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                    product.setQty(product.getQty().add(qty));
                }

            } else if (mode == 1) {
                // With no existing row in mode 1, a stock from checkedStockMap becomes the base
                // and the scanned quantity is added to it: 10 plus 2 gives 12.
                BigDecimal lastStock = PopProductHasChecked.checkedStockMap.get(sdkProduct.getUid());
                if (lastStock != null) {
                    sdkProduct.setStock(lastStock);
                    if (qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                        lastStock = lastStock.add(qty);
                    }

                    product = new Product(sdkProduct, lastStock);
                }

                // 补充调整类型
                ArrayList<SyncStockTakingItem> stockTakingItems = stockTakingItemDao.query("productUid=?",
                        new String[]{sdkProduct.getUid() + ""});
                // Adjust type is 2 when stockTakingItem already holds the product and 1 otherwise.
                // It is set only on this mode-1, no-row branch.
                if (ListUtils.isNotEmpty(stockTakingItems)) {
                    product.setAdjustType(2);
                } else {
                    product.setAdjustType(1);
                }
            }

            Product finalProduct = product;

            // For plan types -9997, -9991 and -9990 the shown stock comes from ScopeStockCache
            // under the first scope's key. For -9989 it comes from ProductStockCache. A missing
            // cache entry leaves the loaded stock.
            int planType = AppSession.currentPlan.getPlanType();
            if (planType == -9997
                    || planType == -9991
                    || planType == -9990) {
                BigDecimal scopeStock = ScopeStockCache.instance.getStock(
                        ((SyncStockTakingPlanScope) AppSession.currentPlan.getScopes().get(0)).getEntityKey(),
                        sdkProduct.getUid());
                if (scopeStock != null) {
                    sdkProduct.setStock(scopeStock);
                }
            } else if (planType == -9989) {
                BigDecimal repeatStock = ProductStockCache.instance.getStock(sdkProduct.getUid());
                if (repeatStock != null) {
                    sdkProduct.setStock(repeatStock);
                }
            }

            // Hands the merged product, the mode and the rule item to the multi-check screen. This
            // path saves nothing itself.
            ActivityLauncher.startMultiCheck(this, finalProduct, -1, null, mode, part, true);
        } else {
            // Collects the existing row's EPCs plus pendingBarcode, so the saved row keeps earlier
            // entries.
            List<String> rfidCardEpcList = new ArrayList<>();

            List<SdkProductCK> sdkProductCKList = checkProductDao.query(
                    "planUid=? AND participantUid=? AND uid=?",
                    new String[]{AppSession.currentPlan.getUid() + "", AppSession.getParticipantUid() + "", sdkProduct.getUid() + ""});

            boolean existing;
            if (ListUtils.isNotEmpty(sdkProductCKList)) {
                // 已有该商品
                product = sdkProductCKList.get(0).convertToProduct();
                // A null or non-positive quantity adds 1: a row holding 7, scanned with no
                // quantity, becomes 8.
                BigDecimal addQty = qty != null && qty.compareTo(BigDecimal.ZERO) > 0 ? qty : BigDecimal.ONE;
                product.setQty(product.getQty().add(addQty));
                if (ListUtils.isNotEmpty(sdkProductCKList.get(0).getRfidCardEpcs())) {
                    rfidCardEpcList.addAll(sdkProductCKList.get(0).getRfidCardEpcs());
                }
                existing = true;
            } else {
                existing = false;
            }

            // existing is set to true here so the first-scan reset below does not overwrite the
            // stock taken from checkedStockMap. For example, 10 with no quantity gives 11.
            if (mode == 1 && !existing) {
                BigDecimal lastStock = PopProductHasChecked.checkedStockMap.get(sdkProduct.getUid());
                if (lastStock != null) {
                    sdkProduct.setStock(lastStock);
                    BigDecimal addQty = qty != null && qty.compareTo(BigDecimal.ZERO) > 0 ? qty : BigDecimal.ONE;
                    product = new Product(sdkProduct, lastStock.add(addQty));
                    existing = true;
                }

                // 补充调整类型
                if (ListUtils.isNotEmpty(stockTakingItemDao.query("productUid=?",
                        new String[]{sdkProduct.getUid() + ""}))) {
                    product.setAdjustType(2);
                } else {
                    product.setAdjustType(1);
                }
            }

            // A product seen for the first time gets the scanned quantity, or 1 when the quantity
            // is null or not positive.
            if (!existing) {
                product.setQty(qty == null || qty.compareTo(BigDecimal.ZERO) <= 0 ? BigDecimal.ONE : qty);
            }

            // A missing or zero unit falls back to the base unit, as in saveCheckProduct.
            if (product.getProductUnitUid() == null || product.getProductUnitUid() == 0) {
                // Set to default product unit
                SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                if (baseUnit != null && baseUnit.getSyncProductUnit() != null) {
                    product.setProductUnitUid(baseUnit.getSyncProductUnit().getUid());
                    product.setProductUnitName(baseUnit.getSyncProductUnit().getName());
                }
            }

            SdkProductCK sdkProductCK = product.productConvert2Ck(AppSession.currentPlan.getUid(), AppSession.getParticipantUid());

            // 品牌盘点
            if (AppSession.currentPlan.getPlanType() == -9998) {
                SdkProductBrand brand = brandService.getBrand(sdkProduct);
                if (brand != null) {
                    sdkProductCK.setSyncUid(brand.getUid());
                }
            }

            // pendingBarcode is added only when non-empty. The list is not checked for repeats.
            if (!TextUtils.isEmpty(pendingBarcode)) {
                rfidCardEpcList.add(pendingBarcode);
            }
            sdkProductCK.setRfidCardEpcs(rfidCardEpcList);

            checkProductDao.save(sdkProductCK);

            // Only for plan type 1 in mode 0 are the saved stock and unit passed to
            // PopMultiCheckActivityNew.recordCheckedStock.
            if (AppSession.currentPlan.getPlanType() == 1 && mode == 0) {
                PopMultiCheckActivityNew.Companion.recordCheckedStock(sdkProduct.getUid(), null,
                        sdkProductCK.getUpdateStock(), sdkProductCK.getProductUnitUid());
            }

            // Subclasses are told of the direct save with isAdd false.
            onProductUpdated(product, false);
        }
    }

    /**
     * Called with isAdd false after direct saves and confirmed edits. Called with isAdd true after
     * request 103, and after request 198 with a null product, so overrides must accept null.
     */
    protected void onProductUpdated(Product product, boolean isAdd) {
        // 子类可重写
    }

    /**
     * An empty barcode does nothing. The product count found decides the route: none, one or
     * several.
     */
    public void handleBarcodeInput(String barcode, int searchType) {
        if (TextUtils.isEmpty(barcode)) {
            return;
        }

        Cursor productCursor = ProductTable.getInstance().queryEnabled(barcode, searchType, 100, RamStatic.valririoAccount.getUserId());
        // A null cursor ends handling with no message.
        if (productCursor == null) {
            return;
        }

        // With no product found, the scale fallback runs first. The not-found dialog appears only
        // if the fallback did not handle the barcode.
        if (productCursor.getCount() == 0) {
            if (searchByBarcode(barcode, searchType)) {
                productCursor.close();
                return;
            }
            showProductNotFoundDialog(barcode);
            dismissLoadingDialog();
        } else if (productCursor.getCount() == 1) {
            productCursor.moveToFirst();
            Product product = ProductTable.getInstance().toProduct(productCursor);

            // In print mode 3 a case product opens its own popup and is not counted here.
            if (SellingManager.isPrintMode(3)) {
                if (product.getSdkProduct().getIsCaseProduct() == 1) {
                    ActivityLauncher.openPopIsCaseProduct(this, product);
                    productCursor.close();
                    return;
                }
            }

            // An out-of-scope product is still added when the scope check is skipped.
            if (AppSession.isInScope(product) || isScopeCheckSkipped()) {
                // Only the SdkProduct of the queried product is carried forward, since
                // addSdkProductToCheck builds a new Product from it.
                addSdkProductToCheck(product.getSdkProduct(), false);
                showLoadingDialog();
            } else {
                showLoadingDialog();
                // An out-of-scope product opens a popup that is given the plan type. Nothing is
                // counted.
                ActivityLauncher.openPopProductNotInScope(this, product, AppSession.currentPlan.getPlanType());
            }

        } else if (productCursor.getCount() > 1) {
            // With several matches the picker opens. The chosen product returns in the request-8
            // result, which adds it as a plain product when no scale result is held.
            showLoadingDialog();

            Intent intent = new Intent().setClassName(BaseCheckActivity.this, "cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity");
            intent.putExtra("searchType", 1);
            intent.putExtra("preBarcode", barcode);
            intent.putExtra("target", 2);
            ActivityLauncher.startProductSelect(BaseCheckActivity.this, intent);
        }
        productCursor.close();
    }

    protected void showProductNotFoundDialog(final String barcode) {

        // Blocks a second dialog while one is up. CheckDialogCallback sets the flag back on
        // cancel, dismiss or confirm.
        if (!canShowDialog) {
            return;
        }

        canShowDialog = false;

        SimpleWarningDialogFragment simpleWarningDialogFragment =
                SimpleWarningDialogFragment.newInstance(getString(R.string.barcode_product_not_found,
                        barcode));

        // The cancel button only skips the barcode. The confirm button leads to product creation
        // for the same barcode.
        simpleWarningDialogFragment.setCancelText(getString(R.string.skip));
        simpleWarningDialogFragment.setConfirmText(getString(R.string.menu_product_add));
        simpleWarningDialogFragment.setDialogListener(new CheckDialogCallback(this, barcode));
        simpleWarningDialogFragment.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 8: with a scale result held, the picked product becomes a weighed product and
        // goes through processProduct. Otherwise it is added as is. A non-OK result just drops the
        // held scale result.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                if (scaleSearchResult != null) {
                    Product product = ScaleWeightUtil.createScaleProduct(scaleSearchResult, sdkProduct);
                    scaleSearchResult = null;
                    if (product != null) {
                        processProduct(product, false);
                    } else {
                        showToast(R.string.scale_barcode_error);
                        dismissLoadingDialog();
                    }
                } else {
                    addSdkProductToCheck(sdkProduct, false);
                }
            } else {
                scaleSearchResult = null;
            }
        } else if (requestCode == 295) {
            // Request 295: returns either a list of color/size products or one product. Each is
            // merged into the check table through saveCheckProduct, so its quantity adds to any
            // existing row.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Product> productList = new ArrayList<>();
                if (data.getBooleanExtra("colorSizeBatchSelect", false)) {
                    List<Product> selectProducts = (List<Product>) data.getSerializableExtra("colorSizeBatchProducts");
                    productList.addAll(selectProducts);
                } else {
                    Product p = (Product) data.getSerializableExtra("product");
                    productList.add(p);
                }
                for (Product product : productList) {
                    saveCheckProduct(product);
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                SyncProductBatch productBatch = (SyncProductBatch) data.getSerializableExtra("productBatchUid");
                // With a batch, the counted quantity, its unit and a base-unit quantity from
                // ProductUnitExchange are stored as a batch stock item, and the product is
                // reloaded. Without a batch the product becomes a check row.
                if (productBatch != null) {
                    SyncStockTakingPlanProductBatchStockItem productBatchStockItem = new SyncStockTakingPlanProductBatchStockItem();
                    productBatchStockItem.setStockTakingPlanUid(AppSession.currentPlan.getUid());
                    productBatchStockItem.setParticipantUid(AppSession.getParticipantUid());
                    productBatchStockItem.setProductUid(product.getSdkProduct().getUid());
                    productBatchStockItem.setProductBatchNo(productBatch.getBatchNo());
                    productBatchStockItem.setTakingStock(product.getQty());
                    productBatchStockItem.setTakingStockUnitUid(product.getProductUnitUid());
                    productBatchStockItem.setBaseUnitStock(ProductUnitExchange.convertQuantityByUnit(
                            productBatch.getProductUid(),
                            productBatchStockItem.getTakingStockUnitUid(),
                            productBatchStockItem.getTakingStock())
                    );
                    // In mode 1 the old stock is the newStock of an earlier batch count, with
                    // adjust type 2, or else the batch's current stock with type 1. Other modes
                    // always use the current stock and leave the adjust type unset.
                    if (mode == 1) {
                        //判断是否做过批次盘点
                        ArrayList<SyncStockTakingProductBatchItem> productBatchItems = StockTakingProductBatchDao.getInstance()
                                .query("productUid=? AND productBatchNo=?",
                                        new String[]{
                                                productBatch.getProductUid() + "",
                                                productBatch.getBatchNo()
                                        });
                        if (ListUtils.isNotEmpty(productBatchItems)) {
                            productBatchStockItem.setOldStock(productBatchItems.get(0).getNewStock());
                            productBatchStockItem.setAdjustType(2);
                        } else {
                            productBatchStockItem.setOldStock(productBatch.getCurrentStock());
                            productBatchStockItem.setAdjustType(1);
                        }
                    } else {
                        productBatchStockItem.setOldStock(productBatch.getCurrentStock());
                    }

                    StockTakingBatchDao.getInstance().save(productBatchStockItem);
                    ProductLoader.reloadProduct(product.getSdkProduct(), mode);
                } else {
                    SdkProductCK sdkProductCK = product.productConvert2Ck(AppSession.currentPlan.getUid(), AppSession.getParticipantUid());

                    // 品牌盘点
                    if (AppSession.currentPlan.getPlanType() == -9998) {
                        SdkProductBrand brand = brandService.getBrand(sdkProductCK.getSdkProduct());
                        if (brand != null) {
                            sdkProductCK.setSyncUid(brand.getUid());
                        }
                    }

                    checkProductDao.save(sdkProductCK);
                }

                onProductUpdated(product, true);
            }
        } else if (requestCode == 137) {
            if (resultCode == Activity.RESULT_OK) {
                currentProduct = (Product) data.getSerializableExtra("product");

                // The reviewed product goes back through the batch check with the flag saved
                // earlier and no rule item.
                addSdkProductWithBatchCheck(currentProduct.getSdkProduct(), savedMultiSpec, null);

                currentProduct = null;
            }

        } else if (requestCode == 238
                || requestCode == 239) {
            if (resultCode == Activity.RESULT_OK) {
                // Requests 238 and 239 reload the product only when the screen reports a change. A
                // null reload result skips the hook.
                boolean hasMdf = data.getBooleanExtra("hasModified", false);
                if (hasMdf) {
                    SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                    Product product = ProductLoader.reloadProduct(sdkProduct, mode);
                    if (product != null) {
                        onProductUpdated(product, false);
                    }
                }

                AppLogger.debug("onActivityResult hasMdf = " + hasMdf);
            }
        } else if (requestCode == 198) {
            // Request 198 calls the hook with a null product whatever the result code.
            onProductUpdated(null, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
