/*
 * Turns a scanned barcode into a stocktaking result for the session's current scheme task. The
 * barcode is first looked up among enabled products, then as a scale barcode or QR code. One match
 * is collected directly, while several matches open a product picker whose choice comes back
 * through onActivityResult. A collected product goes through a batch check and has its quantity
 * merged with any stored result for the same scheme, task and product uid. It is then refreshed
 * from the enabled product table and checked against the session's entity scope before it is
 * saved. pendingScaleResult carries a multi-row scale search across the picker round trip, and
 * warningShown, reset by WarningDialogCallback, gates the not-found dialog.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.viewbinding.ViewBinding;

import app.db.DbHelper;
import app.db.ProductQtyDao;
import app.db.ProductTable;
import app.db.ProductTagDao;
import app.db.StocktakingProgressManager;

import app.display.AppLogger;
import app.navigation.ActivityLauncher;
import app.navigation.ScaleBarcodeSearcher;
import app.weborder.BarcodeUtil;

import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.StocktakingSchemeTask;
import cn.valririo.www.vo.StocktakingSchemeTaskResult;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.common.AppSettings;
import app.common.RamStatic;

/**
 * T is the view binding type that subclasses build in createBinding; it becomes the content view
 * in onCreate.
 */
public abstract class BaseCollectingActivity<T extends ViewBinding> extends BaseActivity {
    protected T binding;
    protected StocktakingSession stocktakingSession;
    protected StocktakingSchemeTask schemeTask;
    /**
     * Copied onto every result saved here. It is also added to scannedEpcs when a product is
     * rejected as out of scope, unless it is null or empty.
     */
    protected String rfidCardEpc;
    /**
     * Passed unchanged to the batch screens that collectProduct opens for batch-enabled products.
     */
    protected boolean batchMode = false;
    /** Whether the not-found dialog may show (false while one is open). */
    boolean warningShown = true;

    /**
     * Passed to every openProductWithObj call, so a subclass returning false changes how the
     * product screen is opened from here.
     */
    protected boolean isQtyEditable() {
        return true;
    }

    /**
     * Holds the EPCs whose products failed the scope check. The set drops repeats, so the same
     * card rejected twice is stored once.
     */
    protected HashSet<String> scannedEpcs = new HashSet<>();
    /**
     * Set only when a scale or QR search matched several rows. The request-code 8 branch pairs it
     * with the product chosen in the picker, and a cancelled pick clears it.
     */
    private ScaleBarcodeSearchResult pendingScaleResult;

    protected abstract T createBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setContentView, so createBinding is called first and only
        // once per creation.
        binding = createBinding();
        setContentView(binding.getRoot());
        // The session and task are read once here. Every later query and saved result keys on
        // schemeTask's schemeUid and uid, so the manager must already hold a current scheme when
        // this activity starts.
        stocktakingSession = StocktakingCollectManager.Companion.getInstance().getCurrentScheme();
        schemeTask = stocktakingSession.getCurrentTask();
    }

    /**
     * Only called on out-of-scope rejections, so scannedEpcs records cards whose products were
     * refused.
     */
    private void recordRfidEpc() {
        if (!TextUtils.isEmpty(rfidCardEpc)) {
            scannedEpcs.add(rfidCardEpc);
        }
    }

    /**
     * 从游标中获取去重且在盘点范围内的商品列表
     */
    private List<SdkProduct> loadUniqueProducts(ProductTable repo, Cursor cursor) {
        // Walks every cursor row and keeps each product uid at most once, and only if it passes
        // isResultInScope for the current task. For example, rows with uids 7, 7 and 9, all in
        // scope, give [7, 9].
        List<SdkProduct> result = new ArrayList<>();
        HashSet<Long> seenUids = new HashSet<>();
        // Rewinds to before the first row so the loop starts at row one whatever position the
        // caller left the cursor at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Product p = repo.toProduct(cursor);
            if (p == null || p.getSdkProduct() == null) continue;
            SdkProduct sdkProduct = p.getSdkProduct();
            // A uid goes into seenUids only after it passes the scope check. An out-of-scope
            // duplicate is therefore checked again, and it gives the same result.
            if (seenUids.contains(sdkProduct.getUid())) continue;
            StocktakingSchemeTaskResult checkRecord = new StocktakingSchemeTaskResult(
                    schemeTask.getSchemeUid(), schemeTask.getUid(), sdkProduct);
            if (isResultInScope(checkRecord)) {
                result.add(sdkProduct);
                seenUids.add(sdkProduct.getUid());
            }
        }
        return result;
    }

    /**
     * 处理二维码条码
     *
     * @return true 表示已处理，false 表示是非优惠二维码
     */
    private boolean handleQrCode(String barcode, long categoryUid) {
        // Returning false here for NOT_DISCOUNT_QR sends collectByBarcode on to the not-found
        // dialog. Every other parse type ends in this method with true.
        BarcodeUtil.QrCodeResult qrCodeResult = BarcodeUtil.parse(barcode);
        // 非优惠二维码不在这里处理
        if (qrCodeResult.getType() == BarcodeUtil.QrCodeType.NOT_DISCOUNT_QR) {
            return false;
        }

        ScaleBarcodeSearchResult result = ScaleBarcodeSearcher.search(barcode, this);
        SdkProduct product;
        // A null search result is treated the same as an empty cursor.
        Cursor cursor = result == null ? null : result.getCursor();
        // Without a cursor or without rows, only a SUCCESS parse shows "not found". Other parse
        // types return true without any message.
        if (cursor == null || cursor.getCount() == 0) {
            DbHelper.closeCursor(cursor);
            if (qrCodeResult.getType() == BarcodeUtil.QrCodeType.SUCCESS) {
                showMessage(R.string.product_not_found);
                ClickGuard.unlock();
            }
            return true;
        }
        // The guard is locked once rows are found. The null-product paths below unlock it again,
        // while the screen-opening paths leave it locked.
        ClickGuard.lock();
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            product = ProductTable.getInstance().toSdkProduct(cursor);
            cursor.close();
            if (product == null) {
                ClickGuard.unlock();
                return true;
            }
            // Combines the scale search result with the matched row into a Product. A null return
            // ends silently apart from the unlock.
            Product product_ = ScaleWeightUtil.createScaleProduct(result, product);
            if (product_ == null) {
                ClickGuard.unlock();
                return true;
            }
            
            // Case products go to their own popup before the attribute9 check. A case product
            // therefore never reaches the "5" screen or collectProduct.
            if (product_.getSdkProduct().getIsCaseProduct() == 1) {
                ActivityLauncher.openPopIsCaseProduct(this, product_);
                return true;
            }
            
            if ("5".equals(product_.getSdkProduct().getAttribute9())) {
                ActivityLauncher.openProductWithObj(this, product_, 3, isQtyEditable());
                return true;
            }
            
            collectProduct(product_, false, categoryUid);
            return true;
        } else {
            // The result is kept so the picker's answer can be rebuilt as a scale product. The
            // picker is seeded with the result's barcode rather than the raw scanned string.
            pendingScaleResult = result;
            cursor.close();
            Intent intent = new Intent(this, PopProductSelectActivity.class);
            intent.putExtra("searchType", 1);
            intent.putExtra("preBarcode", result.getBarcode());
            intent.putExtra("target", 2);
            ActivityLauncher.startProductSelect(this, intent);
            return true;
        }
    }

    /**
     * 采集条码
     */
    public void collectByBarcode(String barcode, long categoryUid, int stockTakingType) {
        // Empty input returns before any query, with no message and ClickGuard untouched.
        if (TextUtils.isEmpty(barcode)) {
            return;
        }
        ProductTable repo = ProductTable.getInstance();

        // A null cursor also ends quietly, with no not-found dialog and no guard change.
        Cursor cursor = repo.queryEnabled(barcode, stockTakingType, 100, RamStatic.valririoAccount.getUserId());
        if (cursor == null) {
            return;
        }
        // With no enabled match, the scale and QR handlers get the barcode first. The not-found
        // dialog shows only when they return false.
        if (cursor.getCount() == 0) {
            cursor.close();
            // 检查是否为电子秤条码或二维码
            if (handleScaleBarcode(barcode, categoryUid)) {
                return;
            }
            showProductNotFound(barcode);
            ClickGuard.unlock();
            // Nulling the closed cursor stops the shared close at the end from touching it again.
            cursor = null;
        } else {
            ClickGuard.lock();
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                Product product = repo.toProduct(cursor);
                // These early returns close the cursor themselves because they skip the tail close
                // below.
                if (product.getSdkProduct().getIsCaseProduct() == 1) {
                    ActivityLauncher.openPopIsCaseProduct(this, product);
                    cursor.close();
                    return;
                }
                if ("5".equals(product.getSdkProduct().getAttribute9())) {
                    ActivityLauncher.openProductWithObj(this, product, 3, isQtyEditable());
                    cursor.close();
                    return;
                }
                collectSdkProduct(product.getSdkProduct(), false, categoryUid);
            } else if (isSupplierScope()) {
                // In supplier scope, rows are filtered before choosing. For example, three rows
                // with one in scope are collected directly, none in scope give the warning and an
                // EPC record, and two or more open the picker with only the filtered list.
                List<SdkProduct> scopedProducts = loadUniqueProducts(repo, cursor);
                if (ListUtils.isEmpty(scopedProducts)) {
                    showNotInScopeWarning();
                    recordRfidEpc();
                    ClickGuard.unlock();
                } else if (scopedProducts.size() == 1) {
                    collectSdkProduct(scopedProducts.get(0), false, categoryUid);
                } else {
                    openProductSelect(barcode, 1, "preBarcode", scopedProducts);
                }
            } else {
                // 多个商品，打开弹窗让用户选择
                openProductSelectByBarcode(barcode, 1, "preBarcode");
            }
        }
        // Closes the cursor on every branch that did not return early or null it.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 处理电子秤条码或二维码
     *
     * @return true 表示是电子秤条码或二维码已处理，false 表示不是
     */
    private boolean handleScaleBarcode(String barcode, long categoryUid) {
        // A QR-looking barcode never reaches the plain scale search. handleQrCode's return value
        // alone decides whether not-found is shown.
        if (BarcodeUtil.isQrCode(barcode)) {
            return handleQrCode(barcode, categoryUid);
        }
        ScaleBarcodeSearchResult result = ScaleBarcodeSearcher.search(barcode, this);
        if (result == null) {
            return false;
        }
        Cursor cursor = result.getCursor();
        // An empty or null cursor falls through to return false, so the caller shows not-found.
        if (cursor != null && cursor.getCount() > 0) {
            ClickGuard.lock();
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                SdkProduct sdkProduct = ProductTable.getInstance().toSdkProduct(cursor);
                Product scaleProduct = null;
                if (sdkProduct != null) {
                    scaleProduct = ScaleWeightUtil.createScaleProduct(result, sdkProduct);
                }
                // The cursor is closed before branching, so none of the exits below need to close
                // it.
                DbHelper.closeCursor(cursor);
                // Unlike the QR path, a scale barcode that cannot be turned into a product shows
                // scale_barcode_error before unlocking.
                if (scaleProduct == null) {
                    showMessage(R.string.scale_barcode_error);
                    ClickGuard.unlock();
                    return true;
                }
                if (scaleProduct.getSdkProduct().getIsCaseProduct() == 1) {
                    ActivityLauncher.openPopIsCaseProduct(this, scaleProduct);
                    return true;
                }
                if ("5".equals(scaleProduct.getSdkProduct().getAttribute9())) {
                    ActivityLauncher.openProductWithObj(this, scaleProduct, 3, isQtyEditable());
                    return true;
                }
                collectProduct(scaleProduct, false, categoryUid);
                return true;
            } else {
                // As in handleQrCode, the search result waits in pendingScaleResult until the
                // picker returns.
                pendingScaleResult = result;
                DbHelper.closeCursor(cursor);
                Intent productIntent = new Intent(this, PopProductSelectActivity.class);
                productIntent.putExtra("searchType", 1);
                productIntent.putExtra("preBarcode", result.getBarcode());
                productIntent.putExtra("target", 2);
                ActivityLauncher.startProductSelect(this, productIntent);
                return true;
            }
        }
        // This is reached when the search returned no rows. It returns false, so the caller
        // shows the not-found dialog for it.
        DbHelper.closeCursor(cursor);
        return false;
    }

    protected void showProductNotFound(String barcode) {
        // While one not-found dialog is open, the flag is false and further not-found barcodes are
        // ignored without a message. WarningDialogCallback sets it back to true on cancel, dismiss
        // or confirm.
        if (!warningShown) {
            return;
        }
        warningShown = false;
        SimpleWarningDialogFragment dialog = SimpleWarningDialogFragment.newInstance(getString(R.string.barcode_product_not_found, barcode));
        dialog.setSkipText(getString(R.string.skip));
        dialog.setConfirmText(getString(R.string.menu_product_add));
        // The callback keeps this activity and the barcode so confirming can open product add for
        // that same barcode.
        dialog.setCallback(new WarningDialogCallback(this, barcode));
        dialog.show(this);
    }

    protected void openProductEdit(String barcode) {
        // Also reached from WarningDialogCallback, either directly or after its permission dialog
        // confirms.
        ActivityLauncher.startProductAdd(this, barcode);
    }

    protected void openProductSelectByBarcode(String barcode, int searchType, String searchKey) {
        // Passing null means no "products" extra is added, so the picker receives only the barcode
        // under searchKey.
        openProductSelect(barcode, searchType, searchKey, null);
    }

    protected void openProductSelect(String barcode, int searchType, String searchKey, List<SdkProduct> products) {
        Intent intent = new Intent(this, PopProductSelectActivity.class);
        intent.putExtra("searchType", searchType);
        // searchKey names the extra that carries the barcode. Callers here pass "preBarcode".
        intent.putExtra(searchKey, barcode);
        intent.putExtra("target", 2);
        // The list is attached only when it is non-empty and the runtime list is Serializable, as
        // the ArrayList from loadUniqueProducts is.
        if (ListUtils.isNotEmpty(products) && products instanceof Serializable) {
            intent.putExtra("products", (Serializable) products);
        }
        ActivityLauncher.startProductSelect(this, intent);
    }

    /**
     * 打开商品选择弹窗 PopProductSelectActivityNew
     */
    protected void openProductSelectNew(String attribute5) {
        // Sends attribute5 with target 1003 through startForResult295.
        Intent intent = new Intent(this, PopProductSelectActivity.class);
        intent.putExtra("attribute5", attribute5);
        intent.putExtra("target", 1003);
        ActivityLauncher.startForResult295(this, intent);
    }

    public void collectSdkProduct(SdkProduct sdkProduct, boolean fromQueryRfid, long categoryUid) {
        // Wraps the bare product in a Product and hands it on with the same flags, so the batch
        // and save rules in collectProduct apply.
        Product product = new Product(sdkProduct, null);
        collectProduct(product, fromQueryRfid, categoryUid);
    }

    public void collectProduct(Product product, boolean fromQueryRfid, long categoryUid) {
        if (product == null || product.getSdkProduct() == null) {
            return;
        }
        SdkProduct sdkProduct = product.getSdkProduct();
        // The returned quantity is not used.
        product.getQty();
        String batchSql = "productcommonattribute pca JOIN productBatch pb ON " +
                "(pca.productUid=pb.productUid AND pb.enabled=1)";
        String batchWhere = "pca.productUid=? AND pca.enableBatch=1";
        // Counts enabled batch rows for this product uid, but only when its common attribute has
        // enableBatch=1. Any count above zero takes the batch branch.
        long batchCount = DbHelper.countWhere(batchSql, batchWhere, new String[]{"" + sdkProduct.getUid()});
        if (batchCount > 0L) {
            // With batches allowed, RFID lookups or mergeMode 0 open the product screen, and other
            // merge modes open the batch selector. With batches switched off, the user is told and
            // the product is saved as a plain item.
            if (AppSettings.batchSwitch) {
                if (fromQueryRfid || AppSettings.mergeMode == 0) {
                    ActivityLauncher.openSdkProduct(this, sdkProduct, 3, batchMode);
                } else {
                    ActivityLauncher.openBatchAddSelector(this, sdkProduct, 3, batchMode);
                }
            } else {
                showMessage(R.string.batch_switch_is_turned_off);
                saveProductResult(product, fromQueryRfid, categoryUid);
            }
        } else {
            saveProductResult(product, fromQueryRfid, categoryUid);
        }
    }

    protected void onProductCollected(Product product, boolean fromQueryRfid) {
    }

    public void saveProductResult(Product product, boolean fromQueryRfid, long categoryUid) {
        // Merge mode (not from RFID and mergeMode not 0) saves immediately. The other branch only
        // prepares a quantity and opens the product screen for confirmation.
        if (!fromQueryRfid && AppSettings.mergeMode != 0) {
            List<StocktakingSchemeTaskResult> existingResults =
                    StocktakingProgressManager.getInstance().queryWhere(
                            "schemeUid=? AND schemeTaskUid=? AND uid=?",
                            new String[]{
                                    String.valueOf(schemeTask.getSchemeUid()),
                                    String.valueOf(schemeTask.getUid()),
                                    String.valueOf(product.getSdkProduct().getUid())
                            });
            if (ListUtils.isNotEmpty(existingResults)) {
                Product existingProduct = existingResults.get(0).convertToProduct();
                BigDecimal newQty = product.getQty();
                // A missing or non-positive scan counts as one unit. For example, a stored 4 with
                // a null new qty becomes 5, and with a new qty of 2 becomes 6.
                if (newQty == null || newQty.compareTo(BigDecimal.ZERO) <= 0) {
                    newQty = BigDecimal.ONE;
                }
                existingProduct.setQty(existingProduct.getQty().add(newQty));
                product = existingProduct;
            } else {
                BigDecimal qty = product.getQty();
                // A first record for this product is saved with at least 1 when the scan carried
                // no positive quantity.
                if (qty == null || qty.compareTo(BigDecimal.ZERO) <= 0) {
                    product.setQty(BigDecimal.ONE);
                }
            }
            // The scope check uses the enabled-table copy of the product, so category, supplier
            // and uid come from the database row when one exists.
            Product resolvedProduct = resolveProduct(product);
            StocktakingSchemeTaskResult checkRecord =
                    new StocktakingSchemeTaskResult(
                            schemeTask.getSchemeUid(),
                            schemeTask.getUid(),
                            resolvedProduct.getSdkProduct());
            if (!isResultInScope(checkRecord)) {
                showNotInScopeWarning();
                recordRfidEpc();
                return;
            }
            checkRecord.setQuantity(resolvedProduct.getQty());
            checkRecord.setCreateDatetime(DateUtil.getDateTime());
            checkRecord.setSysUpdateDatetime(DateUtil.getDateTime());
            checkRecord.setRfidCardEpc(rfidCardEpc);
            StocktakingProgressManager.getInstance().save(checkRecord);
            product = resolvedProduct;
            // Subclasses are notified only after the save succeeds. The out-of-scope return above
            // skips this call.
            onProductCollected(product, false);
        } else {
            List<StocktakingSchemeTaskResult> existingResults =
                    StocktakingProgressManager.getInstance().queryWhere(
                            "schemeUid=? AND schemeTaskUid=? AND uid=?",
                            new String[]{
                                    String.valueOf(schemeTask.getSchemeUid()),
                                    String.valueOf(schemeTask.getUid()),
                                    String.valueOf(product.getSdkProduct().getUid())
                            });
            if (ListUtils.isNotEmpty(existingResults)) {
                Product existingProduct = existingResults.get(0).convertToProduct();
                BigDecimal newQty = product.getQty();
                // Outside merge mode, a non-positive new quantity leaves the stored total
                // unchanged. For example, stored 4 with new 0 still shows 4 on the product screen.
                if (newQty != null && newQty.compareTo(BigDecimal.ZERO) > 0) {
                    existingProduct.setQty(existingProduct.getQty().add(newQty));
                }
                product = existingProduct;
            }
            Product resolvedProduct = resolveProduct(product);
            // A categoryUid of 0 skips this check, as the picker-result paths do. The product
            // matches if its category equals any option's categoryUid under that key in
            // RamStatic.categoryOptionMap, or equals categoryUid itself. For example, key 10 with
            // options [11, 12] accepts a product in category 12.
            if (categoryUid != 0L && resolvedProduct != null) {
                List<SdkCategoryOption> categoryOptions = RamStatic.categoryOptionMap.get(categoryUid);
                boolean matched = false;
                if (ListUtils.isNotEmpty(categoryOptions)) {
                    for (SdkCategoryOption option : categoryOptions) {
                        if (resolvedProduct.getSdkProduct().getCategoryUid() == option.getCategoryUid().longValue()) {
                            matched = true;
                            break;
                        }
                    }
                }
                // 商品本身属于该分类也算匹配
                if (resolvedProduct.getSdkProduct().getCategoryUid() == categoryUid) {
                    matched = true;
                }
                // A mismatch stops with a message, so the product screen never opens.
                if (!matched) {
                    showMessage(R.string.category_no_contain_product);
                    return;
                }
            }
            ActivityLauncher.openProductWithObj(this, resolvedProduct, 3, isQtyEditable());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 carries the picker's choice in "chooseProduct".
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct resolvedProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                if (pendingScaleResult != null) {
                    // 电子秤条码场景：从商品选择弹窗返回，用选中的商品创建秤重商品
                    Product scaleProduct = ScaleWeightUtil.createScaleProduct(
                            pendingScaleResult, resolvedProduct);
                    // The pending result is cleared before collecting, so a later ordinary pick is
                    // not mistaken for a scale pick.
                    pendingScaleResult = null;
                    if (scaleProduct != null) {
                        collectProduct(scaleProduct, false, 0L);
                    } else {
                        showMessage(R.string.scale_barcode_error);
                        ClickGuard.unlock();
                    }
                } else {
                    collectSdkProduct(resolvedProduct, false, 0L);
                }
            } else {
                // 用户取消选择，清理状态
                pendingScaleResult = null;
            }
        } else if (requestCode == 295) {
            // 选择商品返回
            if (resultCode == RESULT_OK) {
                // Either a single "product" or, when colorSizeBatchSelect is true, the whole
                // "colorSizeBatchProducts" list is saved. Each item goes through
                // saveCollectedProduct, which always adds to any stored quantity.
                List<Product> selectedProducts = new ArrayList<>();
                boolean colorSizeBatchSelect = data.getBooleanExtra("colorSizeBatchSelect", false);
                if (colorSizeBatchSelect) {
                    @SuppressWarnings("unchecked")
                    List<Product> batchProducts = (List<Product>) data.getSerializableExtra("colorSizeBatchProducts");
                    selectedProducts.addAll(batchProducts);
                } else {
                    Product product = (Product) data.getSerializableExtra("product");
                    selectedProducts.add(product);
                }
                for (Product product : selectedProducts) {
                    saveCollectedProduct(product);
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                // The returned product is refreshed from the enabled table before the scope check,
                // just as in the other save paths.
                Product product = resolveProduct((Product) data.getSerializableExtra("product"));
                boolean transferProduct = data.getBooleanExtra("transferProduct", false);
                StocktakingSchemeTaskResult checkRecord = new StocktakingSchemeTaskResult(
                        schemeTask.getSchemeUid(),
                        schemeTask.getUid(),
                        product.getSdkProduct());
                if (!isResultInScope(checkRecord)) {
                    showNotInScopeWarning();
                    recordRfidEpc();
                    return;
                }
                BigDecimal newQty = product.getQty();
                // With transferProduct set, the returned quantity is added to the stored one.
                // Otherwise it replaces it. For example, stored 3 and returned 2 give 5 with the
                // flag and 2 without it.
                if (transferProduct) {
                    List<StocktakingSchemeTaskResult> existingResults =
                            StocktakingProgressManager.getInstance().queryWhere(
                                    "schemeUid=? AND schemeTaskUid=? AND uid=?",
                                    new String[]{
                                            String.valueOf(schemeTask.getSchemeUid()),
                                            String.valueOf(schemeTask.getUid()),
                                            String.valueOf(product.getSdkProduct().getUid())});
                    if (ListUtils.isNotEmpty(existingResults)) {
                        Product existingProduct = existingResults.get(0).convertToProduct();
                        newQty = existingProduct.getQty().add(newQty);
                    }
                }
                checkRecord.setQuantity(newQty);
                checkRecord.setCreateDatetime(DateUtil.getDateTime());
                checkRecord.setSysUpdateDatetime(DateUtil.getDateTime());
                checkRecord.setRfidCardEpc(rfidCardEpc);
                StocktakingProgressManager.getInstance().save(checkRecord);
                onProductCollected(product, true);
                if (AppSettings.debugLog) {
                    AppLogger.log("商品barcode=" + checkRecord.getSdkProduct().getBarcode() + "，数量" + checkRecord.getQuantity());
                }
            }
        } else if (requestCode == 198) {
            // Codes 198 and 238 notify subclasses with a null product whatever the result code
            // was.
            onProductCollected(null, true);
        } else if (requestCode == 238) {
            onProductCollected(null, true);
        } else if (requestCode == 239 && resultCode == RESULT_OK) {
            SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
            sdkProduct = resolveSdkProduct(sdkProduct);
            // The quantity comes from ProductQtyDao by task uid and product uid. When it is null,
            // nothing is saved and no callback fires.
            BigDecimal qty = ProductQtyDao.getInstance().getQty(schemeTask.getUid(), sdkProduct.getUid());
            if (qty != null) {
                Product product = new Product(sdkProduct, qty);
                StocktakingSchemeTaskResult checkRecord = new StocktakingSchemeTaskResult(
                        schemeTask.getSchemeUid(), schemeTask.getUid(), sdkProduct);
                if (!isResultInScope(checkRecord)) {
                    showNotInScopeWarning();
                    recordRfidEpc();
                    return;
                }
                checkRecord.setQuantity(qty);
                checkRecord.setCreateDatetime(DateUtil.getDateTime());
                checkRecord.setSysUpdateDatetime(DateUtil.getDateTime());
                checkRecord.setRfidCardEpc(rfidCardEpc);
                StocktakingProgressManager.getInstance().save(checkRecord);
                onProductCollected(product, true);
            }
        }
    }

    /**
     * 判断是否为供应商范围
     */
    private boolean isSupplierScope() {
        // True only when the stocktaking type passes isTypeTwentyThree and the entity type is
        // exactly "supplier". collectByBarcode uses it to filter multi-row matches by scope.
        return StocktakingCollectManager.Companion.getInstance().isTypeTwentyThree(
                StocktakingCollectManager.Companion.getInstance().getStockTakingType())
                && TextUtils.equals(
                StocktakingCollectManager.Companion.getInstance().getEntityType2(),
                "supplier");
    }

    /**
     * 保存采集后的商品（数量累加到已有记录）
     */
    public void saveCollectedProduct(Product product) {
        // Always accumulates onto a stored result for this scheme, task and product uid, without
        // the positivity guard used in saveProductResult. For example, stored 2 plus a new 3 saves
        // 5.
        SdkProduct sdkProduct = product.getSdkProduct();
        BigDecimal newQty = product.getQty();
        List<StocktakingSchemeTaskResult> existing =
                StocktakingProgressManager.getInstance().queryWhere(
                        "schemeUid=? AND schemeTaskUid=? AND uid=?",
                        new String[]{
                                String.valueOf(schemeTask.getSchemeUid()),
                                String.valueOf(schemeTask.getUid()),
                                String.valueOf(sdkProduct.getUid())
                        });
        if (ListUtils.isNotEmpty(existing)) {
            product = existing.get(0).convertToProduct();
            product.setQty(product.getQty().add(newQty));
        }
        // Resolution runs after the merge, so the saved record uses the enabled-table product
        // together with the merged quantity.
        product = resolveProduct(product);
        StocktakingSchemeTaskResult checkRecord =
                new StocktakingSchemeTaskResult(
                        schemeTask.getSchemeUid(), schemeTask.getUid(), product.getSdkProduct());
        if (!isResultInScope(checkRecord)) {
            showNotInScopeWarning();
            recordRfidEpc();
            return;
        }
        checkRecord.setQuantity(product.getQty());
        checkRecord.setCreateDatetime(DateUtil.getDateTime());
        checkRecord.setSysUpdateDatetime(DateUtil.getDateTime());
        checkRecord.setRfidCardEpc(rfidCardEpc);
        StocktakingProgressManager.getInstance().save(checkRecord);
    }

    public boolean isResultInScope(StocktakingSchemeTaskResult checkRecord) {
        // An empty entity type puts everything in scope. Types not listed below also return true
        // at the end.
        String entityType2 = StocktakingCollectManager.Companion.getInstance().getEntityType2();
        if (TextUtils.isEmpty(entityType2)) {
            return true;
        }
        // A product with no tag mappings is out of scope. Otherwise it is in scope as soon as any
        // one of its tag uids is among the session's entity keys.
        if (TextUtils.equals(entityType2, "productTag")) {
            SdkProduct sdkProduct = checkRecord.getSdkProduct();
            ArrayList<SdkProductTagMapping> mappings =
                    ProductTagDao.getInstance().queryMappings(
                            "productUid=?", new String[]{"" + sdkProduct.getUid()});
            if (ListUtils.isEmpty(mappings)) {
                return false;
            }
            for (SdkProductTagMapping mapping : mappings) {
                if (StocktakingCollectManager.Companion.getInstance().getEntityKeys().contains(mapping.getProductTagUid())) {
                    return true;
                }
            }
            return false;
        } else if (TextUtils.equals(entityType2, "product")) {
            SdkProduct sdkProduct = checkRecord.getSdkProduct();
            return StocktakingCollectManager.Companion.getInstance().getEntityKeys().contains(sdkProduct.getUid());
        } else if (TextUtils.equals(entityType2, "category")) {
            // Category scope reads the uid of the product's own SdkCategory object.
            SdkCategory sdkCategory = checkRecord.getSdkProduct().getSdkCategory();
            return StocktakingCollectManager.Companion.getInstance().getEntityKeys().contains(sdkCategory.getUid());
        } else if (TextUtils.equals(entityType2, "supplier")) {
            SdkProduct sdkProduct = checkRecord.getSdkProduct();
            // A product without a supplier can never match supplier scope.
            if (sdkProduct.getSdkSupplier() == null) {
                return false;
            }
            long supplierUid = sdkProduct.getSdkSupplier().getUid();
            return StocktakingCollectManager.Companion.getInstance().getEntityKeys().contains(supplierUid);
        }
        return true;
    }

    private void showNotInScopeWarning() {
        showMessage(R.string.check_collect_product_not_in_scope);
    }

    private Product resolveProduct(Product product) {
        // Changes the given Product in place, swapping in the resolved SdkProduct, and returns
        // that same object.
        if (product == null) {
            return null;
        }
        product.setSdkProduct(resolveSdkProduct(product.getSdkProduct()));
        return product;
    }

    private SdkProduct resolveSdkProduct(SdkProduct sdkProduct) {
        if (sdkProduct == null) {
            return null;
        }
        // Prefers the enabled row with the same uid. It falls back to the passed object when the
        // table has no such enabled row.
        SdkProduct cached = ProductTable.getInstance().findEnabledByUid(sdkProduct.getUid());
        return cached != null ? cached : sdkProduct;
    }
}
