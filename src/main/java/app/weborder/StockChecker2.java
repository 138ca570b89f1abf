/*
 * Decides whether a quantity may leave stock in the current sale mode and, when asked, shows a
 * mode-specific toast on refusal. checkProductStock feeds a cart line's required quantity into
 * checkStockAvailable. getOutOfStockMessage runs that check over the whole product list to build a
 * summary. checkStockBeforeSale applies the check only in modes 7, 4 and 14, and the toasts stay
 * silent in other modes. Every method reads the shared RamStatic.sdkUserState.
 */
package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.db.CaseProductItemTable;
import app.db.ProductTable;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

import app.common.AppSettings;
import app.common.RamStatic;

public class StockChecker2 {

    /**
     * Mode 7 checks only when the user option's getStockBelowZero() is 1. Modes 4 and 14 check
     * only when AppSettings.checkOutboundStock is set. Any other mode returns true unchecked.
     */
    public static boolean checkStockBeforeSale(BigDecimal currQty, SdkProduct product) {
        boolean canSale = true;
        if (RamStatic.sdkUserState.saleMode == 7 || RamStatic.sdkUserState.saleMode == 4 || RamStatic.sdkUserState.saleMode == 14) {
            boolean limitStockOutCome = RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() == 1;
            // 类型4和14只看设置项
            if (RamStatic.sdkUserState.saleMode == 4) {
                limitStockOutCome = AppSettings.checkOutboundStock;
            }
            if (RamStatic.sdkUserState.saleMode == 14) {
                limitStockOutCome = AppSettings.checkOutboundStock;
            }
            if (limitStockOutCome) {
                canSale = checkStockAvailable(currQty, product, true);
            }
        }
        return canSale;
    }

    /**
     * 检查库存是否够用
     *
     * @param currQty       单位QTY
     * @param product       即将检查的商品
     * @param showAlertText 允许显示非法textview
     */
    public static boolean checkStockAvailable(BigDecimal currQty, SdkProduct product, boolean showAlertText) {
        // A null product passes, and so does a product marked noStock in mode 7, without any stock
        // check.
        if (product == null) {
            return true;
        }
        if (RamStatic.sdkUserState.saleMode == 7 && product.getNoStock() == 1) {
            return true;
        }
        // A case product passes only if every child has positive stock covering currQty times the
        // child's quantity. For example, 2 sets with a child quantity of 3 need 6. The first
        // failing child decides which toast is shown.
        if (product.getIsCaseProduct() == 1) {
            for (Product mChild : product.getCaseProducts()) {
                if (mChild.getSdkProduct().getStock().compareTo(BigDecimal.ZERO) <= 0) {
                    if (showAlertText) {
                        showStockBelowZeroWarning();
                    }
                    return false;
                } else if (currQty.multiply(mChild.getQty()).compareTo(mChild.getSdkProduct().getStock()) > 0) {
                    if (showAlertText) {
                        showOverStockWarning();
                    }
                    return false;
                }
            }
        } else {

            // A case with attribute9 "5" and a rule is checked only against its item product's
            // sell-check stock, e.g. 3 cases of 12 need 36 units. Its own stock is not checked, and
            // a rule whose item product is not in the table fails.
            if (AppSettings.checkCaseItemStock && "5".equals(product.getAttribute9()) && CaseProductItemTable.getInstance().exists("caseProductUid=?", new String[]{product.getUid() + ""})) {
                SdkCaseProductItemForRetail bigProduct = CaseProductItemTable.getInstance().findByCaseProductUid(product.getUid());
                if (bigProduct != null) {
                    SdkProduct smallProduct = ProductTable.getInstance().searchOneRow("uid=?", new String[]{bigProduct.getCaseItemProductUid() + ""});
                    if (smallProduct == null || bigProduct.getCaseItemProductQuantity().multiply(currQty).compareTo(smallProduct.getStockWhenSellCheck()) > 0) {
                        if (showAlertText) {
                            showOverStockWarning();
                        }
                        return false;
                    }
                    return true;
                }
            }

            // When no rule row is found, the check falls through to the product's own stock. Stock
            // at or below zero fails before the quantity comparison, so each failure gets a
            // different toast.
            if (product.getStock().compareTo(BigDecimal.ZERO) <= 0) {
                if (showAlertText) {
                    showStockBelowZeroWarning();
                }
                return false;
            }
            if (currQty.compareTo(product.getStock()) > 0) {
                if (showAlertText) {
                    showOverStockWarning();
                }
                return false;
            }
        }
        return true;

    }

    /**
     * Names up to two failing products in brackets, with toasts off. If A and B fail, the result
     * holds "[A,B]". If C also fails, the third failure closes the bracket over A and B, appends
     * the more-products text and stops scanning. The result is empty when nothing fails; otherwise
     * it is wrapped in the under-stock message.
     */
    public static String getOutOfStockMessage() {
        String flag = "[";
        String name = "";
        int count = 0;
        for (Product product : RamStatic.sdkUserState.state.productList) {
            if (!checkProductStock(product, false)) {
                count++;
                if (count > 2) {
                    name = flag + name.substring(0, name.length() - 1) + "]";
                    name = name + ManagerApp.getInstance().getString(R.string.flow_out_and_more_product);
                    break;
                } else {
                    name = name + product.getSdkProduct().getName() + ",";
                }
            }
        }
        if (!TextUtils.isEmpty(name)) {
            if (count <= 2) {
                name = flag + name.substring(0, name.length() - 1) + "]";
            }
            name = ManagerApp.getInstance().getString(R.string.flow_out_product_under_stock, name);
        }

        return name;
    }

    /**
     * Mode 4 compares the base-unit quantity; other modes compare the line quantity.
     */
    private static BigDecimal getRequiredQty(Product product) {
        if (RamStatic.sdkUserState.saleMode == 4) {
            return product.getBaseUnitQty();
        } else {
            return product.getQty();
        }
    }

    /**
     * 超库时提示
     */
    private static void showOverStockWarning() {
        // Modes other than 7, 4 and 14 show nothing.
        int type = RamStatic.sdkUserState.saleMode;
        switch (type) {
            case 7:
                //不允许超过可售库存
                ManagerApp.getInstance().showToast(R.string.over_stock_not_allow_discard);
                break;
            case 4:
                ManagerApp.getInstance().showToast(R.string.over_stock_not_allow_flow_out);
                break;
            case 14:
                //不允许超过可售库存
                ManagerApp.getInstance().showToast(R.string.over_stock_not_allow_out_bound);
                break;
        }
    }

    /**
     * 库存小于等于0时提示
     */
    private static void showStockBelowZeroWarning() {
        int type = RamStatic.sdkUserState.saleMode;
        switch (type) {
            case 7:
                ManagerApp.getInstance().showToast(R.string.stock_below_zero_not_allow_discard);
                break;
            case 4:
                //不允许负库存时提示库存不足
                ManagerApp.getInstance().showToast(R.string.stock_below_zero_not_allow_flow_out);
                break;
            case 14:
                ManagerApp.getInstance().showToast(R.string.stock_below_zero_not_allow_out_bound);
                break;
        }
    }

    /**
     * 检查流出产品商品是否够出库
     *
     * @param showAlertText 允许显示非法textview
     */
    public static boolean checkProductStock(Product product, boolean showAlertText) {
        // A null line passes; otherwise the mode's required quantity is checked against the line's
        // SdkProduct.
        if (product == null) {
            return true;
        }
        BigDecimal currQty = getRequiredQty(product);
        return checkStockAvailable(currQty, product.getSdkProduct(), showAlertText);
    }
}
