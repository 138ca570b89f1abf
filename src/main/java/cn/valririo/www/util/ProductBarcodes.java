/*
 * Finds a product's barcodes and finds products by barcode. Each product has one main barcode plus
 * extra barcodes stored by product uid. getAllBarcodes merges them, trimmed and without
 * case-insensitive repeats. findMatchingBarcode and getDisplayBarcode pick from that merged list.
 * findProductByBarcode searches the other way, from a scanned code to a product.
 */
package cn.valririo.www.util;

import android.text.TextUtils;

import app.db.ProductExtBarcodeDao;
import app.db.ProductTable;

import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 商品条码工具。
 * <p>
 * 商品的附加条码存放在 {@link ProductExtBarcodeDao}，主条码在 {@link ProductTable}，两者靠 productUid 关联。
 */
public final class ProductBarcodes {

    /**
     * Blank or whitespace-only barcodes are ignored. A code differing from one already kept only
     * by letter case is dropped, so the first spelling wins.
     */
    private static void addBarcodeIfAbsent(List<String> result, String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            return;
        }
        String normalized = barcode.trim();
        if (TextUtils.isEmpty(normalized)) {
            return;
        }

        for (String old : result) {
            if (old.equalsIgnoreCase(normalized)) {
                return;
            }
        }
        result.add(normalized);
    }

    /**
     * The main barcode goes in first, so it comes before any extra barcode with the same text.
     * Each call queries the extra-barcode DAO again.
     */
    public static List<String> getAllBarcodes(SdkProduct sdkProduct) {
        List<String> list = new ArrayList<>();
        if (sdkProduct == null) {
            return list;
        }

        addBarcodeIfAbsent(list, sdkProduct.getBarcode());

        List<SyncProductExtBarcodes> extBarcodes = ProductExtBarcodeDao.getInstance().queryByProductUid(sdkProduct.getUid());
        if (extBarcodes != null) {
            for (SyncProductExtBarcodes extBarcode : extBarcodes) {
                if (extBarcode != null) {
                    addBarcodeIfAbsent(list, extBarcode.getExtBarcode());
                }
            }
        }

        return list;
    }

    /**
     * The returned value is the stored spelling from the merged list, not the trimmed search text,
     * so "abc" can return "ABC".
     */
    public static String findMatchingBarcode(SdkProduct sdkProduct, String searchTag) {
        if (sdkProduct == null || TextUtils.isEmpty(searchTag)) {
            return null;
        }

        String normalizedSearchTag = searchTag.trim();
        for (String barcode : getAllBarcodes(sdkProduct)) {
            if (barcode.equalsIgnoreCase(normalizedSearchTag)) {
                return barcode;
            }
        }
        return null;
    }

    /**
     * Priority: a price-label barcode known to the product, then the shown barcode if known, then
     * the main barcode as stored. If none apply, it returns "". Unknown label or shown codes are
     * never displayed.
     */
    public static String getDisplayBarcode(Product product) {
        if (product == null || product.getSdkProduct() == null) {
            return "";
        }

        SdkProduct sdkProduct = product.getSdkProduct();
        String matched = findMatchingBarcode(sdkProduct, product.getPriceLabelBarcode());
        if (!TextUtils.isEmpty(matched)) {
            return matched;
        }

        matched = findMatchingBarcode(sdkProduct, product.getShowBarcode());
        if (!TextUtils.isEmpty(matched)) {
            return matched;
        }

        if (!TextUtils.isEmpty(sdkProduct.getBarcode())) {
            return sdkProduct.getBarcode();
        }

        return "";
    }

    /**
     * 按条码查找商品。先查主表，再查附加条码表。
     */
    public static SdkProduct findProductByBarcode(String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            return null;
        }

        String normalizedBarcode = barcode.trim();
        // The main table is tried first with the trimmed code, so a main-barcode hit is returned
        // without looking at extra barcodes.
        SdkProduct product = ProductTable.getInstance().findByBarcode(normalizedBarcode);
        if (product != null) {
            return product;
        }

        // Extra barcodes match without regard to case, because both the column and the argument
        // are lowercased.
        List<SyncProductExtBarcodes> extBarcodes = ProductExtBarcodeDao.getInstance().query(
                "LOWER(extBarcode)=?",
                new String[]{normalizedBarcode.toLowerCase(Locale.ROOT)});
        if (extBarcodes == null || extBarcodes.isEmpty()) {
            return null;
        }

        // Several extra-barcode rows can share one code. The first row whose product is enabled
        // wins, and rows for disabled products are passed over.
        for (SyncProductExtBarcodes extBarcode : extBarcodes) {
            product = ProductTable.getInstance().searchOneRow(
                    "uid=? AND enable=1",
                    new String[]{String.valueOf(extBarcode.getProductUid())});
            if (product != null) {
                return product;
            }
        }

        return null;
    }
}
