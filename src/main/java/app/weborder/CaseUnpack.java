/*
 * Turns an unpack need into stock changes for a small item product, the case that holds it and,
 * when needed, the larger case above that case. It then returns the new stocks and records each
 * unpack. transferCaseStock either hands off to applyCaseStock or validates the rule links, works
 * out how many cases to open by ceiling division, and may first open larger cases to cover a
 * shortfall. Both methods change the passed SdkProduct objects in place, save
 * SdkCaseProductRequest records through DeviceTypeUtil, and return the new stocks in an
 * ApiRespondData list. The other static methods queue pack, unpack and unPackByNeedStock calls to
 * the server, or write returned stocks to the local tables.
 */
package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.db.CaseProductItemTable;
import app.db.DeviceTypeUtil;
import app.promotion.coupon.ProductSettings;
import app.db.ProductBatchTable;
import app.db.ProductTable;
import app.display.AppLogger;
import app.http.ApiCallback;
import app.http.ApiClient;

import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.mo.ToUnpackItems;
import cn.valririo.www.mo.UnPackDto;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.RamStatic;

public class CaseUnpack {
    /**
     * Rounds the quotient up when a positive remainder is left: 25 / 12 gives 2 rem 1, so 3, while
     * 24 / 12 gives 2. A negative numerator leaves a zero or negative remainder, so -25 / 12 stays
     * at -2. A zero denominator throws ArithmeticException.
     */
    private static BigDecimal ceilDivide(BigDecimal numerator, BigDecimal denominator) {
        BigDecimal[] qr = numerator.divideAndRemainder(denominator);
        return qr[1].signum() > 0 ? qr[0].add(BigDecimal.ONE) : qr[0];
    }

    /**
     * Builds a failed result with success false and status "error". No result list is set, so
     * callers must check success before reading it.
     */
    private static ApiRespondData<List<SdkCaseProductResponse>> errorResponse(String message) {
        ApiRespondData<List<SdkCaseProductResponse>> response = new ApiRespondData<>();
        response.setMessage(message);
        response.setSuccess(Boolean.FALSE);
        response.setStatus("error");
        return response;
    }

    /**
     * Opens enough cases of bigProductWithStock to raise product's stock to needProductBaseStock,
     * with no checks on stock, rule links or nulls. Both stocks change in place. bigProduct, when
     * given, is only echoed in the result with its current stock. An unpack record for
     * caseProductItem is always saved, and a second one is saved whenever bigBigCaseProductItem is
     * non-null. Each record gets a fresh uid and a zero minimum.
     */
    public static ApiRespondData<List<SdkCaseProductResponse>> applyCaseStock(SdkProduct bigProduct,
                                                                              SdkProduct bigProductWithStock,
                                                                              Product product,
                                                                              BigDecimal needProductBaseStock,
                                                                              SdkCaseProductItemForRetail caseProductItem,
                                                                              SdkCaseProductItemForRetail bigBigCaseProductItem) {

        BigDecimal qty = caseProductItem.getCaseItemProductQuantity();
        BigDecimal stock = product.getSdkProduct().getStock();
        BigDecimal bigStock = bigProductWithStock.getStock();


        // x * qty = needProductBaseStock - stock
        BigDecimal[] mid = needProductBaseStock.subtract(stock).divideAndRemainder(qty);

        AppLogger.debug("chl", "mid商 === " + mid[0]);
        AppLogger.debug("chl", "mid余数 === " + mid[1]);

        // Rounds the quotient up. With need 30, stock 6 and qty 12, 24 / 12 leaves no remainder,
        // so 2 cases. With stock 5, 25 / 12 is 2 rem 1, so 3 cases and stock 41.
        BigDecimal unpackCount = mid[0];
        if (mid[1].compareTo(BigDecimal.ZERO) > 0) {
            unpackCount = unpackCount.add(BigDecimal.ONE);
        }


        AppLogger.debug("chl", "mid拆箱数 === " + unpackCount);

        // 计算结果
        BigDecimal bigStockFinal = bigStock.subtract(unpackCount);
        // Each opened case adds a whole qty of units, so the small stock can end above the need.
        // The case stock drops by one per opened case and is not floored at zero.
        BigDecimal stockFinal = stock.add(unpackCount.multiply(qty));


        //赋值
        bigProductWithStock.setStock(bigStockFinal);
        product.getSdkProduct().setStock(stockFinal);


        // The list always holds the item product first, then the case product, then bigProduct
        // when one is given.
        List<SdkCaseProductResponse> respondList = new ArrayList<>(2);

        SdkCaseProductResponse response1 = new SdkCaseProductResponse();
        response1.setProductUid(product.getSdkProduct().getUid());
        response1.setStock(product.getSdkProduct().getStock());
        response1.setBuyPrice(product.getSdkProduct().getBuyPrice());
        respondList.add(response1);

        SdkCaseProductResponse response2 = new SdkCaseProductResponse();
        response2.setProductUid(bigProductWithStock.getUid());
        response2.setStock(bigProductWithStock.getStock());
        response2.setBuyPrice(bigProductWithStock.getBuyPrice());
        respondList.add(response2);


        if (bigProduct != null) {
            SdkCaseProductResponse response3 = new SdkCaseProductResponse();
            response3.setProductUid(bigProduct.getUid());
            response3.setStock(bigProduct.getStock());
            response3.setBuyPrice(bigProduct.getBuyPrice());
            respondList.add(response3);
        }


        SdkCaseProductRequest item = new SdkCaseProductRequest();
        item.setUnPackUid(MoneyUtil.generateUid());
        item.setCaseItemProductUid(product.getSdkProduct().getUid());
        item.setCaseProductItemRuleUId(caseProductItem.getUid());
        item.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
        item.setCreateTime(DateUtils2.getCurrentDateTime());
        DeviceTypeUtil.getInstance().saveRequest(item);


        if (bigBigCaseProductItem != null) {
            SdkCaseProductRequest item2 = new SdkCaseProductRequest();
            item2.setUnPackUid(MoneyUtil.generateUid());
            item2.setCaseItemProductUid(bigProductWithStock.getUid());
            item2.setCaseProductItemRuleUId(bigBigCaseProductItem.getUid());
            item2.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
            item2.setCreateTime(DateUtils2.getCurrentDateTime());
            DeviceTypeUtil.getInstance().saveRequest(item2);
        }


        ApiRespondData<List<SdkCaseProductResponse>> data = new ApiRespondData<>();
        data.setSuccess(true);
        data.setStatus("success");
        data.setResult(respondList);
        return data;

    }

    // x * qty = needProductBaseStock - stock
    public static ApiRespondData<List<SdkCaseProductResponse>> transferCaseStock(SdkProduct bigProduct,
                                                                                 SdkProduct bigProductWithStock,
                                                                                 Product product,
                                                                                 BigDecimal needProductBaseStock,
                                                                                 SdkCaseProductItemForRetail caseProductItem,
                                                                                 SdkCaseProductItemForRetail bigBigCaseProductItem,
                                                                                 boolean usePosApi) {
        // With usePosApi false the call goes to applyCaseStock unchanged, so none of the checks
        // below run.
        if (!usePosApi) {
            return applyCaseStock(bigProduct, bigProductWithStock, product, needProductBaseStock, caseProductItem, bigBigCaseProductItem);
        }

        // Rejects input where the rule does not link this case to this item product, the two are
        // the same product, any uid is not positive, the per-case quantity is not positive, a
        // stock is null, or the need is not positive. Every such case reports stock_not_enough.
        if (product == null
                || product.getSdkProduct() == null
                || bigProductWithStock == null
                || caseProductItem == null
                || needProductBaseStock == null
                || !isValidUid(product.getSdkProduct().getUid())
                || !isValidUid(bigProductWithStock.getUid())
                || !isValidUid(caseProductItem.getUid())
                || bigProductWithStock.getUid() == product.getSdkProduct().getUid()
                || !isPositive(caseProductItem.getCaseItemProductQuantity())
                || caseProductItem.getCaseProductUid() != bigProductWithStock.getUid()
                || caseProductItem.getCaseItemProductUid() != product.getSdkProduct().getUid()
                || product.getSdkProduct().getStock() == null
                || bigProductWithStock.getStock() == null
                || needProductBaseStock.signum() <= 0) {
            return errorResponse(ManagerApp.getInstance().getString(R.string.stock_not_enough));
        }

        BigDecimal qty = caseProductItem.getCaseItemProductQuantity();
        BigDecimal stock = product.getSdkProduct().getStock();
        BigDecimal bigStock = bigProductWithStock.getStock();
        BigDecimal bigAvailableStock = bigStock;

        // Only when the option is on is the ProductSettings reserved quantity (negatives count as
        // zero) taken off the case stock. For example, stock 5 with 3 reserved leaves 2 cases
        // available. Otherwise the whole case stock counts.
        if (isStockBelowZeroAllowed()) {
            BigDecimal bigReserved = new ProductSettings().getQuantity(bigProductWithStock.getUid(), 0L);
            bigAvailableStock = bigStock.subtract(bigReserved.max(BigDecimal.ZERO));
        }

        BigDecimal needDelta = needProductBaseStock.subtract(stock);
        // A stock that already meets the need is reported as an error rather than as a zero-case
        // success. This keeps unpackCount at one or more below.
        if (needDelta.signum() <= 0) {
            return errorResponse(ManagerApp.getInstance().getString(R.string.stock_not_enough));
        }

        // Need 30, stock 6 and qty 12 give a delta of 24 and 2 cases. Stock 7 gives 23, still 2
        // cases, and leaves 31.
        BigDecimal unpackCount = ceilDivide(needDelta, qty);
        AppLogger.debug("chl", "mid拆箱数 === " + unpackCount);

        BigDecimal bigUnpackCount = BigDecimal.ZERO;
        // Without a cascade this keeps bigProduct's own stock, so bigProduct is written back
        // unchanged and is still listed in the result.
        BigDecimal bigBigStockFinal = bigProduct == null ? null : bigProduct.getStock();
        // The cascade to a larger case runs only when more cases are needed than are available and
        // the option is on. With the option off, the case stock is reduced by unpackCount even if
        // that takes it below zero.
        if (unpackCount.compareTo(bigAvailableStock) > 0 && isStockBelowZeroAllowed()) {
            SdkCaseProductItemForRetail usedBigBigCaseProductItem = bigBigCaseProductItem;
            // A missing outer rule is looked up with this case as its item product; zero or
            // several matching rules are an error. The found rule is stored back in
            // bigBigCaseProductItem so the second unpack record can use its uid.
            if (usedBigBigCaseProductItem == null) {
                List<SdkCaseProductItemForRetail> bigBigCaseProductItemList = CaseProductItemTable.getInstance()
                        .queryWhere("caseItemProductUid=?", new String[]{bigProductWithStock.getUid() + ""});
                if (bigBigCaseProductItemList == null || bigBigCaseProductItemList.size() != 1) {
                    return errorResponse(ManagerApp.getInstance().getString(R.string.unpack_big_product_not_exist));
                }
                usedBigBigCaseProductItem = bigBigCaseProductItemList.get(0);
                bigBigCaseProductItem = usedBigBigCaseProductItem;
            }

            // The outer rule must name a valid outer product different from both others, and must
            // hold this case with a positive quantity.
            if (usedBigBigCaseProductItem == null
                    || !isValidUid(usedBigBigCaseProductItem.getUid())
                    || !isValidUid(usedBigBigCaseProductItem.getCaseProductUid())
                    || usedBigBigCaseProductItem.getCaseProductUid() == bigProductWithStock.getUid()
                    || usedBigBigCaseProductItem.getCaseProductUid() == product.getSdkProduct().getUid()
                    || usedBigBigCaseProductItem.getCaseItemProductUid() != bigProductWithStock.getUid()
                    || !isPositive(usedBigBigCaseProductItem.getCaseItemProductQuantity())) {
                return errorResponse(ManagerApp.getInstance().getString(R.string.unpack_big_product_not_exist));
            }

            // A passed bigProduct is used only when it is the rule's outer product. Otherwise the
            // enabled product is loaded and replaces bigProduct, so the loaded object is the one
            // updated and returned.
            SdkProduct bigBigProduct = bigProduct;
            if (bigBigProduct == null || bigBigProduct.getUid() != usedBigBigCaseProductItem.getCaseProductUid()) {
                bigBigProduct = ProductTable.getInstance().findEnabledByUid(usedBigBigCaseProductItem.getCaseProductUid());
                bigProduct = bigBigProduct;
            }
            if (bigBigProduct == null) {
                return errorResponse(ManagerApp.getInstance().getString(R.string.unpack_big_product_not_exist));
            }
            if (bigBigProduct.getStock() == null) {
                return errorResponse(ManagerApp.getInstance().getString(R.string.unpack_big_product_stock_not_enough));
            }

            // Take 5 cases needed, 2 available and 4 cases per outer case. The shortfall is 3, so
            // 1 outer case is opened. The outer product's reserved quantity is deducted the same
            // way before checking that it can cover this.
            BigDecimal bigNeedBase = unpackCount.subtract(bigAvailableStock);
            BigDecimal bigQty = usedBigBigCaseProductItem.getCaseItemProductQuantity();
            bigUnpackCount = ceilDivide(bigNeedBase, bigQty);

            BigDecimal bigBigReserved = new ProductSettings().getQuantity(bigBigProduct.getUid(), 0L);
            BigDecimal bigBigAvailableStock = bigBigProduct.getStock().subtract(bigBigReserved.max(BigDecimal.ZERO));
            if (bigUnpackCount.compareTo(bigBigAvailableStock) > 0) {
                return errorResponse(ManagerApp.getInstance().getString(R.string.unpack_big_product_stock_not_enough));
            }

            // bigStock now includes the gained cases, so the subtraction below starts from the
            // raised figure. With stock 5 and 3 reserved in the example above, the case stock ends
            // at 5 + 4 - 5 = 4 and the outer stock drops by 1.
            bigStock = bigStock.add(bigUnpackCount.multiply(bigQty));
            bigBigStockFinal = bigBigProduct.getStock().subtract(bigUnpackCount);
        }

        // 计算结果
        BigDecimal stockFinal = stock.add(unpackCount.multiply(qty));
        BigDecimal bigStockFinal = bigStock.subtract(unpackCount);
        // 赋值
        product.getSdkProduct().setStock(stockFinal);
        bigProductWithStock.setStock(bigStockFinal);
        // The outer product is written and listed only when one was given or found and its final
        // stock is known.
        if (bigProduct != null && bigBigStockFinal != null) {
            bigProduct.setStock(bigBigStockFinal);
        }

        // 组装返回
        List<SdkCaseProductResponse> respondList = new ArrayList<>(2);
        SdkCaseProductResponse response1 = new SdkCaseProductResponse();
        response1.setProductUid(product.getSdkProduct().getUid());
        response1.setStock(product.getSdkProduct().getStock());
        response1.setBuyPrice(product.getSdkProduct().getBuyPrice());
        respondList.add(response1);

        SdkCaseProductResponse response2 = new SdkCaseProductResponse();
        response2.setProductUid(bigProductWithStock.getUid());
        response2.setStock(bigProductWithStock.getStock());
        response2.setBuyPrice(bigProductWithStock.getBuyPrice());
        respondList.add(response2);

        if (bigProduct != null && bigBigStockFinal != null) {
            SdkCaseProductResponse response3 = new SdkCaseProductResponse();
            response3.setProductUid(bigProduct.getUid());
            response3.setStock(bigProduct.getStock());
            response3.setBuyPrice(bigProduct.getBuyPrice());
            respondList.add(response3);
        }

        // unpackCount is at least one here, so this record is always saved. The outer record is
        // saved only when the cascade opened an outer case, and by then bigBigCaseProductItem
        // holds the rule that was used.
        if (unpackCount.signum() > 0) {
            SdkCaseProductRequest item = new SdkCaseProductRequest();
            item.setUnPackUid(MoneyUtil.generateUid());
            item.setCaseItemProductUid(product.getSdkProduct().getUid());
            item.setCaseProductItemRuleUId(caseProductItem.getUid());
            item.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
            item.setCreateTime(DateUtils2.getCurrentDateTime());
            DeviceTypeUtil.getInstance().saveRequest(item);
        }

        if (bigUnpackCount.signum() > 0) {
            SdkCaseProductRequest item2 = new SdkCaseProductRequest();
            item2.setUnPackUid(MoneyUtil.generateUid());
            item2.setCaseItemProductUid(bigProductWithStock.getUid());
            item2.setCaseProductItemRuleUId(bigBigCaseProductItem.getUid());
            item2.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
            item2.setCreateTime(DateUtils2.getCurrentDateTime());
            DeviceTypeUtil.getInstance().saveRequest(item2);
        }

        ApiRespondData<List<SdkCaseProductResponse>> data = new ApiRespondData<>();
        data.setSuccess(true);
        data.setStatus("success");
        data.setResult(respondList);
        return data;
    }

    /**
     * Queues a packProduct call with a fresh packUid on top of the common parameters. No response
     * type is given, and no local stock is changed here.
     */
    public static void packProduct(long packToCaseProductUid, BigDecimal packToCaseProductQuantity, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/packProduct");
        Map<String, Object> paramMap = new HashMap<>(ApiConfig.commonParams);
        paramMap.put("packUid", MoneyUtil.generateUid());
        paramMap.put("packToCaseProductUid", packToCaseProductUid);
        paramMap.put("packToCaseProductQuantity", packToCaseProductQuantity);
        paramMap.put("syncVersion", "USE_SYSTEM_NOTIFYCATION_SYNC");
        ApiRequest<String> resultApiRequest = new ApiRequest<>(url, paramMap, null, tag);
        ManagerApp.getRequestQueue().add(resultApiRequest);

    }

    /**
     * Queues a single-item unpack of caseProductUid for the needed base stock under a fresh unpack
     * uid. The request is typed to read an SdkCaseProductResponse array, and nothing is updated
     * locally here.
     */
    public static void unpackProduct(long caseProductUid, BigDecimal needProductBaseStock, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/unpackManually");
        Map<String, Object> paramMap = new HashMap<>(ApiConfig.commonParams);
        UnPackDto unPackDto = new UnPackDto();
        unPackDto.setUnPackUid(MoneyUtil.generateUid());
        List<ToUnpackItems> unpackItemsList = new ArrayList<>(1);
        unpackItemsList.add(new ToUnpackItems(caseProductUid, needProductBaseStock));
        unPackDto.setToUnpackItems(unpackItemsList);
        paramMap.put("unpackDto", unPackDto);
        paramMap.put("syncVersion", "USE_SYSTEM_NOTIFYCATION_SYNC");
        ApiRequest<SdkCaseProductResponse[]> resultApiRequest = new ApiRequest<>(url, paramMap, SdkCaseProductResponse[].class, tag);
        ManagerApp.getRequestQueue().add(resultApiRequest);
    }


    /**
     * Posts the fields of one saved unpack record to unPackByNeedStock. The Integer and
     * ApiCallback arguments go to ApiClient.post unchanged. With sync true the call also passes
     * ApiRequest.defaultRetryPolicy().
     */
    private static void sendUnpackRequest(SdkCaseProductRequest responseItem,
                                          Integer caseProductUidList,
                                          ApiCallback caseProductUid,
                                          boolean sync) {

        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/product/unPackByNeedStock");
        HashMap<String, Object> paramMap = new HashMap<>(ApiConfig.commonParams);

        paramMap.put("unPackUid", responseItem.getUnPackUid());
        paramMap.put("caseItemProductUid", responseItem.getCaseItemProductUid());
        paramMap.put("atLeastNeedCaseItemProductStock", responseItem.getAtLeastNeedCaseItemProductStock());
        paramMap.put("createTime", responseItem.getCreateTime());
        paramMap.put("caseProductItemRuleUId", responseItem.getCaseProductItemRuleUId());
        if (sync) {
            ApiClient.post(url, ManagerApp.getInstance(), paramMap, SdkCaseProductResponse[].class, caseProductUidList, caseProductUid, ApiRequest.defaultRetryPolicy());
        } else {
            ApiClient.post(url, ManagerApp.getInstance(), paramMap, SdkCaseProductResponse[].class, caseProductUidList, caseProductUid);
        }
    }

    /**
     * Writes each returned stock through updateCaseStock. Batch rows are saved only when that
     * update changed at least one row and the response carries batches. A null list throws
     * NullPointerException.
     */
    public static void saveCaseResults(List<SdkCaseProductResponse> results) {
        for (SdkCaseProductResponse caseProduct : results) {
            int result = ProductTable.getInstance().updateCaseStock(caseProduct);
            List<SyncProductBatch> batches = caseProduct.getProductBatchList();
            if (result > 0 && batches != null && !batches.isEmpty()) {
                ProductBatchTable.getInstance().saveBatches(batches);
            }
            AppLogger.info("chl", "case result = " + (result > 0));
        }
    }

    /**
     * Sends with sync false, so no retry policy argument is passed.
     */
    public static void requestUnpack(SdkCaseProductRequest requestItem,
                                     Integer customerCreditSumResult,
                                     ApiCallback callback) {
        sendUnpackRequest(requestItem, customerCreditSumResult, callback, false);
    }

    /**
     * Sends with sync true, adding ApiRequest.defaultRetryPolicy().
     */
    public static void requestUnpackAsync(SdkCaseProductRequest requestItem,
                                          Integer customerCreditSumResult,
                                          ApiCallback callback) {
        sendUnpackRequest(requestItem, customerCreditSumResult, callback, true);
    }

    /**
     * Null counts as not positive.
     */
    private static boolean isPositive(BigDecimal val) {
        return val != null && val.signum() > 0;
    }

    /**
     * Zero and negative uids fail.
     */
    private static boolean isValidUid(long uid) {
        return uid > 0L;
    }

    /**
     * False when no user option is loaded, and true only when its getStockBelowZero() is 1. This
     * gates both the reserved-stock deduction and the cascade.
     */
    private static boolean isStockBelowZeroAllowed() {
        SyncUserOption userOption = RamStatic.userOption;
        return userOption != null && userOption.getStockBelowZero() == 1;
    }
}
