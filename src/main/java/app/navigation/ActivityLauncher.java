package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;

import java.io.Serializable;

/**
 * Opens the app's screens. Each method builds an Intent for its screen, puts the values its callers
 * pass as extras (named after the argument), and starts it from the calling activity or fragment.
 * Screens are named by class name, so a screen opens as soon as its class is in the build; where no
 * file declares the screen yet, the name is the caller's activity package plus the method's subject
 * and "Activity" (the part that writes it keeps that name or mends the line).
 * Methods that take an Intent start that Intent (it names its screen already).
 */
public final class ActivityLauncher {

    /** Extra holding the product uids a product search is limited to (a List of Long). */
    public static final String productUidsKey = "productUids";

    private ActivityLauncher() {
    }

    /** The Context behind an activity, a fragment (android or androidx) or a view. */
    static Context contextOf(Object from) {
        if (from instanceof Context) {
            return (Context) from;
        }
        if (from instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) from).getActivity();
        }
        if (from instanceof android.app.Fragment) {
            return ((android.app.Fragment) from).getActivity();
        }
        if (from instanceof android.view.View) {
            return ((android.view.View) from).getContext();
        }
        throw new IllegalArgumentException("cannot open a screen from " + from);
    }

    static Intent byName(Object from, String className) {
        Context context = contextOf(from);
        return new Intent().setClassName(context, className);
    }

    /** Puts one value as an extra, by its runtime type; null puts nothing. */
    static void putExtra(Intent intent, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (Double) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (Float) value);
        } else if (value instanceof Short) {
            intent.putExtra(key, (Short) value);
        } else if (value instanceof Byte) {
            intent.putExtra(key, (Byte) value);
        } else if (value instanceof Character) {
            intent.putExtra(key, (Character) value);
        } else if (value instanceof CharSequence) {
            intent.putExtra(key, (CharSequence) value);
        } else if (value instanceof Bundle) {
            intent.putExtra(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof String[]) {
            intent.putExtra(key, (String[]) value);
        } else if (value instanceof int[]) {
            intent.putExtra(key, (int[]) value);
        } else if (value instanceof long[]) {
            intent.putExtra(key, (long[]) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("extra " + key + " cannot be put: " + value.getClass().getName());
        }
    }

    /**
     * Starts the intent from an activity or fragment; with a request code of 0 or more the caller
     * gets the result in onActivityResult. From any other context the screen starts as a new task.
     */
    static void open(Object from, Intent intent, int requestCode) {
        if (from instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) from;
            if (requestCode >= 0) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivity(intent);
            }
            return;
        }
        if (from instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) from;
            if (requestCode >= 0) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivity(intent);
            }
            return;
        }
        Context context = contextOf(from);
        Activity activity = activityOf(context);
        if (activity != null) {
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Called from HysMainActivity.java. */
    public static void goBackend(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.SettingActivity.class); // kiosk: the backend is the settings list (as the main menu's 12, same right)
        open(from, intent, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void goCheckCommit(Object from, Object arg1) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckCommit");
        putExtra(intent, "msg", arg1);
        open(from, intent, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void goChooseCategory(Object from, Intent intent) {
        Intent target = intent != null ? intent : new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.product.CheckProductCategoryActivity.class); // kiosk: the category choice its caller passes
        open(from, target, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void goHandover(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.HandoverActivity");
        open(from, intent, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void goHangTable(Object from, Intent intent) {
        Intent target = intent != null ? intent : new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity.class); // the real screen
        open(from, target, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void goMenu(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.MenuActivity");
        open(from, intent, 7);
    }

    /** Called from HysMainActivity.java. */
    public static void goPayMethod(Object from, Object payMethod, Object realPay) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.PayMethodActivity");
        putExtra(intent, "payMethod", payMethod);
        putExtra(intent, "realPay", realPay);
        open(from, intent, 16841);
    }

    /** Called from HysMainActivity.java. */
    public static void goProductAdd(Object from, Object arg1) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.product.ProductAddActivity");
        putExtra(intent, "barcode", arg1);
        open(from, intent, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void goProductCheck(Object from, Intent intent) {
        Intent target = intent != null ? intent : byName(from, "cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity");
        open(from, target, 22);
    }

    /** Called from HysMainActivity.java. */
    public static void goProductDetail(Object from, Intent intent) {
        Intent target = intent != null ? intent : byName(from, "cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity");
        open(from, target, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void goProductQuery(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.ProductQueryActivity");
        open(from, intent, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void goProductSelect(Object from, Intent intent) {
        Intent target = intent != null ? intent : byName(from, "cn.valririo.www.android_phone_pos.activity.main.ProductSelectActivity");
        open(from, target, 8);
    }

    /** Called from HysMainActivity.java. */
    public static void goSettings(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.SettingActivity.class); // the settings list
        open(from, intent, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void goTicketHistory(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.history.HistoryOrderSearchActivity.class); // the real screen
        open(from, intent, -1);
    }

    /** Called from PassProductActivity.java. */
    public static void goToBuyPassProduct(Object from, Object customer) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.BuyPassProductActivity");
        putExtra(intent, "sdkCustomer", customer);
        open(from, intent, 32);
    }

    /** Called from PopBackPassProductActivity.java. */
    public static void goToGuiderChoose(Object from, Intent intent) {
        Intent target = intent != null ? intent : byName(from, "cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity");
        open(from, target, 41);
    }

    /** Called from PassProductActivity.java. */
    public static void goToPassProductHistory(Object from, Object passProductsType, Object passProducts) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductExpiredOrUsedActivity");
        putExtra(intent, "passProductsType", passProductsType);
        putExtra(intent, "passProducts", passProducts);
        open(from, intent, -1);
    }

    /** Called from PassProductActivity.java. */
    public static void goToRefundPassProduct(Object from, Object customer, Object passProducts) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.customer.BackPassProductActivity.class);
        putExtra(intent, "sdkCustomer", customer);
        putExtra(intent, "passProducts", passProducts);
        open(from, intent, 35);
    }

    /** Called from PopBackPassProductActivity.java. */
    public static void goToRemark(Object from, Object remark) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.RemarkActivity");
        putExtra(intent, "remark", remark);
        open(from, intent, 42);
    }

    /** Called from PassProductActivity.java. */
    public static void goToUseLog(Object from, Object uid, Object showUseBtn) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductUsageActivity");
        putExtra(intent, "passProducts", uid);
        putExtra(intent, "showUseBtn", showUseBtn);
        open(from, intent, 232);
    }

    /** Called from PassProductItemRenderer (the products picked for a pass card linked to a product group). */
    public static void goToChoosePassProductItems(Object from, long linkedGroupUid) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.PassProductItemsChooseActivity");
        putExtra(intent, "linkedGroupUid", linkedGroupUid);
        open(from, intent, 10);
    }

    /** Called from PassProductActivity.java. */
    public static void goToUsePassProduct(Object from, Object item, Object customer) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.UsePassProductActivity");
        putExtra(intent, "item", item);
        putExtra(intent, "customer", customer);
        open(from, intent, 34);
    }

    /** Called from ProductSearchActivity.java. */
    public static void openAcquiringDetail(Object from, Object product, Object acquiringType) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.product.AcquiringDetailActivity");
        putExtra(intent, "product", product);
        putExtra(intent, "acquiringType", acquiringType);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openBarcodeLooking(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.BarcodeLookingActivity.class);
        open(from, intent, -1);
    }

    /** Called from BaseCollectingActivity.java, BaseCheckActivity.java. */
    public static void openBatchAddSelector(Object from, Object sdkProduct, Object mode, Object autoSave) {
        // the batch and its count, handed back as "product" / "productBatchUid" / "transferProduct" under 103
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.collect.BatchAddSelectorActivity.class);
        putExtra(intent, "sdkProduct", sdkProduct);
        putExtra(intent, "mode", mode);
        putExtra(intent, "autoSave", autoSave);
        open(from, intent, 103);
    }

    /** Called from MainActivity.java. */
    public static void openBlindHandover(Object from) {
        // the cash typed goes back as "amount" under 94, where MainActivity runs the handover with it
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.BlindHandoverActivity.class);
        open(from, intent, 94);
    }

    /** Called from LabelPrinterActivity.java. */
    public static void openBluetoothFinder(Object from, Object pOS_PRINTER, Object arg2, Object arg3) {
        // the devices found go back as "BleDeviceExt" under 356, with the slot's "targetUid"
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.BluetoothFinderActivity.class);
        putExtra(intent, "deviceType", pOS_PRINTER);
        putExtra(intent, "targetUid", arg2);
        open(from, intent, 356);
    }

    /** Called from StockQueryActivity.java, WholesaleStockActivity.kt. */
    public static void openBrotherStockList(Object from, Object product) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.wholesale.BrotherStockListActivity");
        putExtra(intent, "product", product);
        open(from, intent, -1);
    }

    /** Called from StockQueryActivity.java, WholesaleStockActivity.kt. */
    public static void openBrowseImage(Object from, Object url) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.wholesale.BrowseImageActivity.class);
        putExtra(intent, "url", url);
        open(from, intent, -1);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void openBuyGiftPackage(Object from, Object customer) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.BuyGiftPackageActivity");
        putExtra(intent, "customer", customer);
        open(from, intent, -1);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void openBuyPassProduct(Object from, Object customer) {
        goToBuyPassProduct(from, customer);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void openBuyShoppingCard(Object from, Object customer) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.BuyShoppingCardActivity");
        putExtra(intent, "customer", customer);
        open(from, intent, -1);
    }

    // ---- checkout ----

    /** Called from CheckoutNewActivity: the whole-order discount, wipe-zero and rounding pop-up. */
    public static void openCheckoutDiscount(Object from, int requestCode) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutDiscountInput");
        intent.putExtra("discount", app.payment2.CheckoutSession.baseRate());
        open(from, intent, requestCode);
    }

    /** Called from CheckoutNewActivity: pays the amount with prepaid cards (PrePaidActivity). */
    public static void openPrepaidPay(Object from, java.math.BigDecimal amount, int requestCode) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PrePaidActivity");
        intent.putExtra("paid_amount", amount.toPlainString());
        open(from, intent, requestCode);
    }

    /** Called from PrePaidActivity.kt: picks the sale's member (answers on request 27). */
    public static void startCustomerSearchForTarget(Object from, int target) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity");
        intent.putExtra("target", target);
        open(from, intent, 27);
    }

    /** Called from PrePaidActivity.kt: edits an amount up to a limit (answers "curerentAmount" on request 296). */
    public static void startEditAmount(Object from, Object amount, Object maxAmount, Object title, Object maxTitle) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.comm.PopEditAmountActivity.class);
        putExtra(intent, "amount", amount);
        putExtra(intent, "maxAmount", maxAmount);
        putExtra(intent, "title", title);
        putExtra(intent, "maxTitle", maxTitle);
        open(from, intent, 296);
    }

    /** Called from ShoppingCarFunActivity.java. */
    public static void openCheckoutWithAuth(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity");
        open(from, intent, 16); // the cart screen reads the checkout's answer under 16
    }

    /** Called from CustomerAddActivity.java, CustomerEditActivity.java. */
    public static void openCustomerCategory(Object from, Object customerCategory, Object categories) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.CustomerCategoryActivity");
        putExtra(intent, "customerCategory", customerCategory);
        putExtra(intent, "categories", categories);
        open(from, intent, 44);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void openCustomerCouponSelect(Object from, Object arg1, Object coupons) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.CustomerCouponSelectActivity");
        putExtra(intent, "arg1", arg1);
        putExtra(intent, "coupons", coupons);
        open(from, intent, 2016);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void openCustomerDepositList(Object from, Object customer) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.CustomerDepositListActivity");
        putExtra(intent, "customer", customer);
        open(from, intent, -1);
    }

    /** Called from HistoryOrderFragment.kt. */
    public static void openCustomerHistoryOrderDetailNew(Object from, Object sdkCustomer, Object ticket) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.CustomerHistoryOrderDetailNewActivity");
        putExtra(intent, "sdkCustomer", sdkCustomer);
        putExtra(intent, "ticket", ticket);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openDailyStatement(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.loginout.DailyStatementActivity.class); // the real screen
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openDiscardProductAreaSelect(Object from, Object discardProductAreas) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.DiscardProductAreaSelectActivity");
        putExtra(intent, "discardProductAreas", discardProductAreas);
        open(from, intent, 425); // MainActivity reads the chosen area under request 425
    }

    /** Called from MainActivity.java. */
    public static void openDiscardProductList(Object from, Object lastBackTime) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.DiscardProductListActivity");
        putExtra(intent, "lastBackTime", lastBackTime);
        open(from, intent, 109); // MainActivity: OK empties the list and leaves the mode, back refreshes
    }

    /** Called from MainActivity.java. */
    public static void openDiscountCodePrint(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.DiscountCodePrintActivity.class);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openDiscountRulesSelect(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.DiscountRulesSelectActivity");
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openFlowTransferScanSearch(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.FlowTransferScanSearchActivity");
        open(from, intent, -1);
    }

    /** Called from CustomerAddActivity.java. */
    public static void openGuiderChoose(Object from, Object choosedSdkGuiders, Object arg2, Object arg3, Object arg4) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity");
        putExtra(intent, "choosedSdkGuiders", choosedSdkGuiders);
        putExtra(intent, "arg2", arg2);
        putExtra(intent, "arg3", arg3);
        putExtra(intent, "arg4", arg4);
        open(from, intent, 41);
    }

    /** Called from HistoryOrderSearchActivity.kt. */
    public static void openGuiderList(Object from, Object selectedGuiders, Object arg2) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.history.GuiderListActivity");
        putExtra(intent, "selectedGuiders", selectedGuiders);
        putExtra(intent, "arg2", arg2);
        open(from, intent, 41);
    }

    /** Called from LabelPrinterActivity.java. */
    public static void openIpInput(Object from, Object uid, Object ip, Object lable_printer, Object arg4) {
        // the printer's "uid" and the "ip" typed go back under 65
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.IpInputActivity.class);
        putExtra(intent, "uid", uid);
        putExtra(intent, "ip", ip);
        putExtra(intent, "title", lable_printer);
        open(from, intent, 65);
    }

    /** Called from LabelPrinterActivity.java, CloudPrinterActivity.kt. */
    public static void openItemSelectorDefault(Object from, Object label_printer_type, Object typeNames, Object typeIndex) {
        // the tapped row goes back as "defaultPosition" with the "title" under 75
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.ItemSelectorDefaultActivity.class);
        putExtra(intent, "title", label_printer_type);
        putExtra(intent, "items", typeNames);
        putExtra(intent, "defaultPosition", typeIndex);
        open(from, intent, 75);
    }

    /** Called from MainActivity.java. */
    public static void openLabelPrintMain(Object from) {
        // label printing is the product search's label target (1001): a found product opens its label print
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity.class).putExtra("target", 1001);
        open(from, intent, -1);
    }

    /** Called from ProductSearchActivity.java. */
    public static void openLabelPrintTemplateSelect(Object from, Object arg1) {
        // the screen queues the chosen template's labels and answers 162
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.product.LabelPrintTemplateSelectActivity.class);
        open(from, intent, 162);
    }

    /** Called from MainActivity.java. */
    public static void openLooking(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.LookingActivity.class);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openNewTableOrder(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.NewTableOrderActivity.class);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openOrderGoods(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.OrderGoodsActivity");
        open(from, intent, -1);
    }

    /** Called from CustomerPassProductExpiredOrUsedActivity.kt. */
    public static void openPassProduct(Object from, Object uid, Object showUseBtn) {
        goToUseLog(from, uid, showUseBtn);
    }

    /** Called from CustomerAddActivity.java. */
    public static void openPictureSourceSelect(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.PictureSourceSelectActivity");
        open(from, intent, 382);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void openPointMallMain(Object from, Object customer) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.PointMallMainActivity");
        putExtra(intent, "customer", customer);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java, BaseCollectingActivity.java, BaseCheckActivity.java. */
    public static void openPopIsCaseProduct(Object from, Object scaleProduct) {
        // the case or its single item, handed back as "chooseProduct" under 8 (read as a picked product)
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.PopIsCaseProductActivity.class);
        putExtra(intent, "scaleProduct", scaleProduct);
        open(from, intent, 8);
    }

    /** Called from BaseCheckActivity.java. */
    public static void openPopProductNotInScope(Object from, Object scaleProduct, Object currentPlan) {
        // the same screen as the template check's (one class: the product outside the check's scope)
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck.PopProductNotInScopeActivity.class);
        putExtra(intent, "product", scaleProduct);
        putExtra(intent, "currentPlan", currentPlan);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openProduceMain(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.ProduceMainActivity.class);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openProductAdjustPrice(Object from, Object idx) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.ProductAdjustPriceActivity");
        putExtra(intent, "idx", idx);
        open(from, intent, 311); // MainActivity keeps the product it hands back under request 311
    }

    /** Called from MainActivity.java. */
    public static void openProductAtIndexZero(Object from, Object doodlingProduct) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.ProductAtIndexZeroActivity");
        putExtra(intent, "doodlingProduct", doodlingProduct);
        open(from, intent, 108); // MainActivity adds, replaces or removes the product under request 108
    }

    /** Called from TemplateCheckActivity.kt. */
    public static void openProductCategoryTreeSelector(Object from, Object arg1, Object uid, Object categoryOption) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck.ProductCategoryTreeSelectorActivity.class);
        putExtra(intent, "arg1", arg1);
        putExtra(intent, "uid", uid);
        putExtra(intent, "categoryOption", categoryOption);
        open(from, intent, 305); // the template check reads the chosen category back under 305
    }

    /** Called from EditProductSelectActivity.kt. */
    public static void openProductDefault(Object from, Object product) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.product.ProductDefaultActivity");
        putExtra(intent, "product", product);
        open(from, intent, 183); // EditProductSelectActivity reloads its list on 183 and 184
    }

    /** Called from ProductActionChain.java, MainActivity.java. */
    public static void openProductSelector(Object from, Object product) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.comm.ProductSelectorActivity");
        putExtra(intent, "product", product);
        // the chosen product comes back to the main screen under request 14
        open(from, intent, 14);
    }

    /** Called from ProductSearchActivity.java. */
    public static void openProductSelectorWithTarget(Object from, Object product, Object target, Object type) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.product.ProductSelectorWithTargetActivity.class);
        putExtra(intent, "product", product);
        putExtra(intent, "target", target);
        putExtra(intent, "type", type);
        open(from, intent, 9); // the search hands the chosen product on under 9
    }

    /** Called from MainActivity.java. */
    public static void openProductSn(Object from, Object rawProduct) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.ProductSnActivity");
        putExtra(intent, "rawProduct", rawProduct);
        open(from, intent, -1);
    }

    /** Called from ProductActionChain.java. */
    public static void openProductSnSelect(Object from, Object product) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.comm.ProductSnSelectActivity");
        putExtra(intent, "product", product);
        // the product with its serial numbers comes back to the main screen under request 14
        open(from, intent, 14);
    }

    /** Called from StockQueryActivity.java, WholesaleStockActivity.kt. */
    public static void openProductStockPosition(Object from, Object product) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.wholesale.PopProductStockPosition.class);
        putExtra(intent, "sdkProduct", product);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openProductTraceCodeMain(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.ProductTraceCodeMainActivity.class);
        open(from, intent, -1);
    }

    /** Called from BaseCollectingActivity.java. */
    public static void openProductWithObj(Object from, Object product_, Object arg2, Object isQtyEditable) {
        // the quantity popup of the collect; its answer comes back under request 103
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckDataCollectActivity.class);
        putExtra(intent, "product", product_);
        putExtra(intent, "mode", arg2);
        putExtra(intent, "canEditQty", isQtyEditable);
        open(from, intent, 103);
    }

    /** Called from MainActivity.java, QuickShoppingCarPanel.kt. */
    public static void openPromotionComboWithInteger(Object from, Object comboName, Object arg2, Object comboPrice, Object comboPriceMax, Object position, Object arg6) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.PromotionComboWithIntegerActivity");
        putExtra(intent, "comboName", comboName);
        putExtra(intent, "arg2", arg2);
        putExtra(intent, "comboPrice", comboPrice);
        putExtra(intent, "comboPriceMax", comboPriceMax);
        putExtra(intent, "position", position);
        putExtra(intent, "arg6", arg6);
        open(from, intent, 206); // the combo's products added, the main screen counts the sale again under 206
    }

    /** Called from LabelPrinterActivity.java. */
    public static void openReceiptLabelTemplate(Object from) {
        // the chosen template's name goes back as "tempLateName" under 156
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.ReceiptLabelTemplateActivity.class);
        open(from, intent, 156);
    }

    /** Called from MainActivity.java, ProductSearchActivity.java. */
    public static void openSameShoppingCartProduct(Object from, Object get) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.SameShoppingCartProductActivity");
        putExtra(intent, "get", get);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openScanningCouponOrder(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.coupon.ScanningCouponOrderActivity");
        open(from, intent, 206); // the order's products and coupons added, counted again under 206
    }

    /** Called from BaseCollectingActivity.java, BaseCheckActivity.java. */
    public static void openSdkProduct(Object from, Object sdkProduct, Object mode, Object autoSave) {
        // the batch and its count, handed back as "product" / "productBatchUid" / "transferProduct" under 103
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.collect.SdkProductActivity.class);
        putExtra(intent, "sdkProduct", sdkProduct);
        putExtra(intent, "mode", mode);
        putExtra(intent, "autoSave", autoSave);
        open(from, intent, 103);
    }

    /** Called from MainActivity.java. */
    public static void openSelfOrderGet(Object from, Object arg1) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.SelfOrderGetActivity.class);
        putExtra(intent, "arg1", arg1);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openShoppingCarList(Object from) {
        // the one cart screen, its results read by the main screen under 176
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity.class);
        open(from, intent, 176);
    }

    /** Called from MainActivity.java. */
    public static void openStoreDaily(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.StoreDailyActivity");
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void openWholesaleStock(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.wholesale.WholesaleStockActivity.class);
        open(from, intent, -1);
    }

    /** Called from ShoppingCarFunActivity.java and HangOrderHelper.java (a checkout's result 1). */
    public static void routeToCheckout(Object from, Object data) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity");
        putExtra(intent, "data", data);
        open(from, intent, 16); // read again under 16, as the first checkout
    }

    /** Called from CheckDataCollectActivity.kt. */
    public static void startActivity(Object from, Intent intent) {
        open(from, intent, -1);
    }

    /** Called from HangOrderHelper.java. */
    public static void startAppointment(Object from, Object appointment) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.AppointmentActivity.class);
        putExtra(intent, "appointment", appointment);
        open(from, intent, 287);
    }

    /** Called from PopAppointmentTimePicker.kt; answers request 160 with the chosen "calendar". */
    public static void openDatePicker(Object from, Object type, Object title, Object calendar, Object arg4) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.comm.PopDatePickerActivity");
        putExtra(intent, "type", type);
        putExtra(intent, "title", title);
        putExtra(intent, "calendar", calendar);
        putExtra(intent, "arg4", arg4);
        open(from, intent, 160);
    }

    /** Called from MainActivity.java. */
    public static void startBakeAppointment(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.BakeAppointmentActivity");
        open(from, intent, -1);
    }

    /** Called from ShoppingCarFunActivity.java. */
    public static void startBakeAppointmentAdd(Object from, Object appointment) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.checkout.BakeAppointmentAddActivity.class);
        putExtra(intent, "appointment", appointment);
        open(from, intent, 287); // the form's result 1 ("APPOINTMENT") is read under 287, as startAppointment
    }

    /** Called from MainActivity.java. */
    public static void startBilling(Object from, Object isWholesaleRefund) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.BillingActivity.class);
        putExtra(intent, "isWholesaleRefund", isWholesaleRefund);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startBillingPlan(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.BillingPlanActivity");
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startCaseProduct(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.CaseProductActivity.class);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startCaseProduct(Object from, Object product) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.CaseProductActivity.class);
        putExtra(intent, "product", product);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startCategoryChooser(Object from, Object chooseProductCategoryActivityActivity) {
        open(from, (Intent) chooseProductCategoryActivityActivity, 21);
    }

    /** Called from TemplateCheckActivity.kt. */
    public static void startCheckCommit(Object from, String msg) {
        // the commit screen shows its "msg" (it fails without one)
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckCommit");
        putExtra(intent, "msg", msg);
        open(from, intent, 408);
    }

    /** Called from MainActivity.java. */
    public static void startCheckProductList(Object from, Object categoryUid) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.CheckProductListActivity");
        putExtra(intent, "categoryUid", categoryUid);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startCheckZeroProductList(Object from, Object arg1) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.CheckZeroProductListActivity");
        putExtra(intent, "arg1", arg1);
        open(from, intent, -1);
    }

    /** Called from HangOrderHelper.java. */
    public static void startCheckout(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity");
        open(from, intent, 16); // the hang helper reads the checkout's answer under 16
    }

    /** Called from BuyPassProductActivity.java. */
    public static void startChoosePayMethod(Object from, Object price, Object arg2, Object arg3, Object guiders) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.ChoosePayMethodActivity");
        putExtra(intent, "price", price);
        putExtra(intent, "arg2", arg2);
        putExtra(intent, "arg3", arg3);
        putExtra(intent, "guiders", guiders);
        // the pass-card purchase reads the choice as request 39; the kiosk passes its own code
        open(from, intent, arg3 instanceof Integer ? (Integer) arg3 : 39);
    }

    /** Called from CheckDataCollectSupplierTaskActivity.kt. */
    public static void startCollectingMode(Object from, Intent intent) {
        Intent target = intent != null ? intent : new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectingModeActivity.class);
        open(from, target, 350); // the task screen reloads its tasks on 350 (a submitted task)
    }

    /** Called from FlowInTableActivity.java. */
    public static void startColorSizeFlowIn(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.product.ColorSizeFlowInActivity");
        open(from, intent, -1);
    }

    /** Called from FlowInTableActivity.java. */
    public static void startColorSizeFlowInTable(Object from, Object jsonString, Object imageId, Object imageName) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.product.ColorSizeFlowInTableActivity");
        // the colour-size table is the purchase table's editor, which reads these names
        putExtra(intent, "json", jsonString);
        putExtra(intent, "timeMills", imageId);
        putExtra(intent, "imagePath", imageName);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startCommWeb(Object from, Intent intent) {
        Intent target = intent != null ? intent : byName(from, "cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity");
        open(from, target, -1);
    }

    /** Called from MainActivity.java. */
    public static void startCountMain(Object from, Object product, Object countType) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.CountMainActivity");
        putExtra(intent, "product", product);
        putExtra(intent, "countType", countType);
        open(from, intent, -1);
    }

    /** Called from ProductActionChain.java. */
    public static void startCurrentPrice(Object from, Object product) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.comm.CurrentPriceActivity");
        putExtra(intent, "product", product);
        open(from, intent, 11);
    }

    /** Called from MainActivity.java. */
    public static void startCustomerAdd(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.customer.CustomerAddActivity.class);
        open(from, intent, 27);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startCustomerEdit(Object from, Object customer) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.CustomerEditActivity");
        putExtra(intent, "sdkCustomer", customer);
        open(from, intent, 241);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startCustomerHistoryOrderList(Object from, Object customer) {
        // the customer's order history screen
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.customer.CustomerHistoryOrderListActivity.class);
        putExtra(intent, "customer", customer);
        open(from, intent, -1);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startCustomerLevel(Object from, Object customer) {
        // the level row's "pay to upgrade" is CustomerUpdateActivity, which reads "sdkCustomer"
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.customer.CustomerUpdateActivity.class);
        putExtra(intent, "sdkCustomer", customer);
        open(from, intent, 30); // the upgraded customer ("sdkCustomer") is read back under 30
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startCustomerPrepaidCard(Object from, Object customer) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.customer.CustomerPrepaidCardActivity.class);
        putExtra(intent, "sdkCustomer", customer);
        open(from, intent, 427);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startCustomerRecharge(Object from, Object customer, Object moneyOwning) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.CustomerRechargeActivity");
        putExtra(intent, "customer", customer);
        putExtra(intent, "moneyOwning", moneyOwning);
        open(from, intent, 31);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startCustomerRechargeWithCards(Object from, Object customer, Object shoppingCards) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.CustomerRechargeWithCardsActivity");
        putExtra(intent, "customer", customer);
        putExtra(intent, "shoppingCards", shoppingCards);
        open(from, intent, 31);
    }

    // both callers take the search's answer on request 27 (as startCustomerSearchForTarget opens it)
    /** Called from HistoryOrderSearchActivity.kt, MainActivity.java. */
    public static void startCustomerSearch(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity");
        open(from, intent, 27);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startCustomerTagEdit(Object from, Object customer, Object customerTags) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.CustomerTagEditActivity");
        putExtra(intent, "customer", customer);
        putExtra(intent, "customerTags", customerTags);
        open(from, intent, 45);
    }

    /** Called from HistoryOrderFragment.kt. */
    public static void startDatePicker(Object from, Object startDate, Object endDate, Object arg3) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.DatePickerActivity");
        putExtra(intent, "startDate", startDate);
        putExtra(intent, "endDate", endDate);
        putExtra(intent, "arg3", arg3);
        open(from, intent, 313);
    }

    /** Called from DailyStatementActivity.kt. */
    public static void startDatetimeSelect(Object from, Object startDateTime, Object endDateTime) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.loginout.DatetimeSelectActivity");
        putExtra(intent, "startDateTime", startDateTime);
        putExtra(intent, "endDateTime", endDateTime);
        open(from, intent, 298);
    }

    /** Called from TakeOutDetailActivity.java. */
    public static void startDeliverDetail(Object from, Object order) {
        // the real screen
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.weborder.DeliverDetailActivity.class);
        putExtra(intent, cn.valririo.www.android_phone_pos.activity.weborder.DeliverDetailActivity.EXTRA_ORDER, order);
        open(from, intent, cn.valririo.www.android_phone_pos.activity.weborder.DeliverDetailActivity.REQUEST_CODE);
    }

    /** Called from MainActivity.java. */
    public static void startEvvoVelRfidBinding(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.EvvoVelRfidBindingActivity.class);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startFlowIn(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.FlowInActivity");
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startFlowList(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.FlowListActivity");
        open(from, intent, 110); // MainActivity: OK (the flow sent) leaves the mode, back refreshes
    }

    /** Called from MainActivity.java. */
    public static void startFlowOutRfid(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.FlowOutRfidActivity");
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startFlowSync(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.FlowSyncActivity");
        open(from, intent, -1);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startForResult135(Object from, Intent intent) {
        open(from, intent, 135);
    }

    /** Called from MainActivity.java. */
    public static void startForResult21(Object from, Intent intent) {
        open(from, intent, 21);
    }

    /** Called from CustomerAddActivity.java, HistoryOrderSearchActivity.kt, MainActivity.java. */
    public static void startForResult28(Object from, Intent intent) {
        open(from, intent, 28);
    }

    /** Called from BaseCollectingActivity.java. */
    public static void startForResult295(Object from, Intent intent) {
        open(from, intent, 295);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startForResult33(Object from, Intent intent) {
        open(from, intent, 33);
    }

    /** Called from HangTableActivity.java. */
    public static void startForResult48(Object from, Intent intent) {
        Intent target = intent != null ? intent : new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.hang.PopTableCommitActivity.class); // the commit screen
        open(from, target, 48);
    }

    /** Called from UploadFunPictureActivity.kt. */
    public static void startForResult79(Object from, Intent intent) {
        open(from, intent, 79);
    }

    /** Called from MainActivity.java, QuickShoppingCarPanel.kt. */
    public static void startForResult9(Object from, Intent intent) {
        open(from, intent, 9);
    }

    /** Called from MainActivity.java. */
    public static void startGuarded(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectActivity.class);
        open(from, intent, -1);
    }

    /** Called from BackPassProductActivity.java. */
    public static void startGuiderSelect(Object from, Object selectedPassProduct) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.PopBackPassProductActivity");
        putExtra(intent, "passProduct", selectedPassProduct);
        open(from, intent, 36);
    }

    /** Called from HangOrderHelper.java. */
    public static void startHangAppend(Object from, Object markNO, Object markNo) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.HangAppendActivity.class);
        putExtra(intent, "markNO", markNO);
        putExtra(intent, "markNo", markNo);
        open(from, intent, 48);
    }

    /** Called from MainActivity.java. */
    public static void startHangGet(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.HangGetActivity.class); // the real screen; MainActivity reads its result under 50
        open(from, intent, 50);
    }

    /** Called from MainActivity.java. */
    public static void startHangTable(Object from, Intent intent) {
        Intent target = intent != null ? intent : new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity.class); // the real screen
        // the cart hung on its tables (RESULT_OK) is cleared by the hang helper's 47
        open(from, target, 47);
    }

    /** Called from MainActivity.java. */
    public static void startHangTableGet(Object from) {
        // the table screen only hangs; the hung orders (those on tables too) are taken back from the hang list,
        // whose answer the main screen reads under 50
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.HangGetActivity.class);
        open(from, intent, 50);
    }

    /** Called from MainActivity.java. */
    public static void startHistoryOrderList(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.history.HistoryOrderSearchActivity.class); // the real screen
        open(from, intent, -1);
    }

    /** Called from FlowInTableActivity.java. The column mapping picker, answered as result 330. */
    public static void startItemSelector(Object from, Intent intent) {
        Intent target = intent != null ? intent : new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.product.FlowInTableItemSelectorActivity.class);
        open(from, target, 330);
    }

    /** Called from LabelPrinterActivity.java. */
    public static void startLabelBlineSetting(Object from) {
        // the screen stores the bline height and margin and answers 426
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.LabelBlineSettingActivity.class);
        open(from, intent, 426);
    }

    /** Called from ProductSearchActivity.java. */
    public static void startLabelPrintProduct(Object from, Intent intent) {
        // its one caller hands the product's label screen (PopProductLabelPrintActivity), whose "product" it reads under 84
        Intent target = intent != null ? intent : new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.product.PopProductLabelPrintActivity.class);
        open(from, target, 84);
    }

    /** Called from LabelPrinterActivity.java. */
    public static void startLabelPrinterFormat(Object from) {
        // the screen stores the label size and gap and answers 70
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.LabelPrinterFormatActivity.class);
        open(from, intent, 70);
    }

    /** Called from LabelPrinterActivity.java. */
    public static void startLabelPrinterSetting(Object from) {
        // the screen stores the label margins and text space and answers 69
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.LabelPrinterSettingActivity.class);
        open(from, intent, 69);
    }

    /** Called from ShoppingCarFunActivity.java. */
    public static void startMarkNoCommitWithRemark(Object from, Object markNO, Object lastMarkNo) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.checkout.MarkNoCommitWithRemarkActivity.class);
        putExtra(intent, "markNO", markNO);
        putExtra(intent, "lastMarkNo", lastMarkNo);
        open(from, intent, 48);
    }

    /** Called from HangOrderHelper.java. */
    public static void startMarkNoInput(Object from, Object currentMarkNo) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.MarkNoInputActivity.class);
        putExtra(intent, "currentMarkNo", currentMarkNo);
        open(from, intent, 49);
    }

    /** Called from MainActivity.java. */
    public static void startMenu(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.MenuActivity");
        open(from, intent, 7);
    }

    /** Called from MainActivity.java. */
    public static void startMessageCenter(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.MessageCenterActivity");
        open(from, intent, -1);
    }

    /** Called from BaseCheckActivity.java. */
    public static void startMultiCheck(Object from, Object finalProduct, Object arg2, Object arg3, Object mode, Object part, Object arg6) {
        // the counted quantity comes back to the check as "product" under 103
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.MultiCheckActivity.class);
        putExtra(intent, "finalProduct", finalProduct);
        putExtra(intent, "arg2", arg2);
        putExtra(intent, "arg3", arg3);
        putExtra(intent, "mode", mode);
        putExtra(intent, "part", part);
        putExtra(intent, "arg6", arg6);
        open(from, intent, 103);
    }

    /** Called from MainActivity.java. */
    public static void startNetWarning(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.NetWarningActivity");
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startNoCodeProduct(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.NoCodeProductActivity");
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startOrderGoods(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.OrderGoodsActivity");
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startOutboundTypeSelect(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.outbound.OutboundTypeSelectActivity.class); // the outbound type list
        open(from, intent, -1);
    }

    /** Called from TakeOutDetailActivity.java. */
    public static void startPopLogistics(Object from, Intent intent) {
        // the detail screen reads the answer under request 376
        Intent target = intent != null ? intent : new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.weborder.logistics.PopLogisticsActivity.class);
        open(from, target, 376);
    }

    /** Called from MainActivity.java. */
    public static void startPopProductCheck(Object from, Intent intent) {
        Intent target = intent != null ? intent : byName(from, "cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity");
        open(from, target, 22); // MainActivity reads the counted product under request 22
    }

    /** Called from BaseCheckActivity.java. */
    public static void startPopProductHasChecked(Object from, Object currentProduct) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked");
        putExtra(intent, "product", currentProduct);
        open(from, intent, 137);
    }

    /** Called from TemplateCheckActivity.kt. */
    public static void startPopProductNotInScope(Object from, Object product, Object currentPlan) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck.PopProductNotInScopeActivity.class);
        putExtra(intent, "product", product);
        putExtra(intent, "currentPlan", currentPlan);
        open(from, intent, -1);
    }

    /** Called from HistoryOrderSearchActivity.kt. */
    public static void startPopStatusSelector(Object from, Object sourceOptions, Object selectedSourceIndex) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.history.PopStatusSelectorActivity");
        putExtra(intent, "sourceOptions", sourceOptions);
        putExtra(intent, "selectedSourceIndex", selectedSourceIndex);
        open(from, intent, 288);
    }

    /** Called from MainActivity.java. */
    public static void startPrepaidCardBuy(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.PrepaidCardBuyActivity.class);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java, BaseCollectingActivity.java, BaseCheckActivity.java, ProductSearchActivity$BarcodeNotFoundCallback$CashierAuthCallback.java, ProductSearchActivity$BarcodeNotFoundCallback.java. */
    public static void startProductAdd(Object from, Object barcode) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.product.ProductAddActivity");
        putExtra(intent, "barcode", barcode);
        open(from, intent, 20);
    }

    /** Called from MainActivity.java. */
    public static void startProductCount(Object from, Object arg1, Object dEFAULT) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.ProductCountActivity");
        putExtra(intent, "arg1", arg1);
        putExtra(intent, "dEFAULT", dEFAULT);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java, ProductSearchActivity.java. */
    public static void startProductDetail(Object from, Intent intent) {
        Intent target = intent != null ? intent : byName(from, "cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity");
        open(from, target, -1);
    }

    /** Called from TemplateCheckActivity.kt. */
    public static void startProductSearch(Object from, Object arg1) {
        // a stock-taking screen passes its source (3: the template check), read as "from" by the plan-scoped search
        if (arg1 instanceof Integer) {
            Intent check = byName(from, "cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckProductSearchActivity");
            check.putExtra("from", (Integer) arg1);
            open(from, check, -1);
            return;
        }
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity");
        putExtra(intent, "arg1", arg1);
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startProductSearchUnderCategory(Object from, Object lastCategoryUid, Object requestCode) {
        // The third argument is the request code the caller reads the result under.
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity");
        putExtra(intent, "categoryUid", lastCategoryUid);
        open(from, intent, ((Number) requestCode).intValue());
    }

    /** Called from MainActivity.java, BaseCollectingActivity.java, BaseCheckActivity.java, ProductSearchActivity.java. */
    public static void startProductSelect(Object from, Intent intent) {
        Intent target = intent != null ? intent : byName(from, "cn.valririo.www.android_phone_pos.activity.main.ProductSelectActivity");
        open(from, target, 8);
    }

    /** Called from TakeOutDetailActivity.java. */
    public static void startProductSnDetail(Object from, Object productSnMap) {
        // the detail screen reads the picked serial numbers under request 321
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.weborder.ProductSnDetailActivity.class);
        putExtra(intent, "productSnMap", productSnMap);
        open(from, intent, 321);
    }

    /** Called from MainActivity.java. */
    public static void startQuickHandover(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.QuickHandoverActivity.class); // handover (OK) or logout (1)
        open(from, intent, 6);
    }

    /** Called from MainActivity.java. */
    public static void startQuickShoppingCarList(Object from) {
        // the main screen reads this screen's results under 176
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity.class);
        open(from, intent, 176);
    }

    /** Called from BackPassProductActivity.java. */
    public static void startRefundInput(Object from, Object availableTimes) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.customer.PopPassProductInputActivity.class);
        putExtra(intent, "refundTimes", availableTimes);
        open(from, intent, 231);
    }

    /** Called from ShoppingCarFunActivity.java, MainActivity.java, QuickShoppingCarPanel.kt. */
    public static void startRemarkEntry(Object from, Object remark) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.checkout.RemarkEntryActivity.class); // the real screen; its callers read "markNo" under 49
        putExtra(intent, "remark", remark);
        open(from, intent, 49);
    }

    /** Called from BuyPassProductActivity.java. */
    public static void startScanPayCode(Object from, Object payMethod, Object price, Object arg3) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.ScanPayCodeActivity");
        putExtra(intent, "payMethod", payMethod);
        putExtra(intent, "price", price);
        putExtra(intent, "arg3", arg3);
        open(from, intent, 220);
    }

    /** Called from StockAddActivity.java. */
    public static void startSelectShelves(Object from, Object selectedShelvesUids) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.SelectShelvesActivity");
        putExtra(intent, "selectedShelvesUids", selectedShelvesUids);
        open(from, intent, 398); // StockAddActivity reads the shelves under 398
    }

    /** Called from MainActivity.java. */
    public static void startServing(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.ServingActivity");
        open(from, intent, 55); // MainActivity updates the serving badge on OK under request 55
    }

    /** Called from MainActivity.java. */
    public static void startSetting(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.setting.SettingActivity.class); // the settings list
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startSettingPlan(Object from) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.SettingPlanActivity");
        open(from, intent, -1);
    }

    /** Called from MainActivity.java. */
    public static void startShoppingCar(Object from, Intent intent) {
        // the one cart screen (QuickShoppingCarListActivity), with the caller's extras
        Intent target = (intent != null ? intent : new Intent())
                .setClass(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity.class);
        open(from, target, 176);
    }

    /** Called from CustomerDetailActivityNew.kt. */
    public static void startShoppingCardList(Object from, Object customer, Object shoppingCards) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.ShoppingCardListActivity");
        putExtra(intent, "customer", customer);
        putExtra(intent, "shoppingCards", shoppingCards);
        open(from, intent, -1);
    }

    /** Called from TakeOutDetailActivity.java. */
    public static void startSingleItemSelect(Object from, Object title_deliver_type, Object iconBeans, Object arg3, Object deliver) {
        // the picked index comes back under request 215 (TakeOutDetailActivity.onActivityResult)
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.weborder.SingleItemSelectActivity.class);
        putExtra(intent, "title", title_deliver_type);
        putExtra(intent, "items", iconBeans);
        putExtra(intent, "defaultPosition", arg3);
        putExtra(intent, "buttonText", deliver);
        open(from, intent, 215);
    }

    /** Called from EditProductSelectActivity.kt, ProductSearchActivity.java. */
    public static void startSingleProductEdit(Object from, Object product) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity.class);
        putExtra(intent, "product", product);
        open(from, intent, 184);
    }

    /** Called from ShoppingCarFunActivity.java. */
    public static void startTableCommit(Object from, Object sdkRestaurantTables, Object arg2) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.checkout.TableCommitActivity.class);
        putExtra(intent, "sdkRestaurantTables", sdkRestaurantTables);
        putExtra(intent, "arg2", arg2);
        open(from, intent, 48);
    }

    /** Called from HangOrderHelper.java. */
    public static void startTableSelect(Object from, Object sdkRestaurantTables, Object arg2) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.main.TableSelectActivity.class);
        putExtra(intent, "sdkRestaurantTables", sdkRestaurantTables);
        putExtra(intent, "arg2", arg2);
        open(from, intent, 48);
    }

    /** Called from MainActivity.java. */
    public static void startTakeOut(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity.class);
        open(from, intent, -1);
    }

    /** Called from LabelPrinterActivity.java. */
    public static void startTextInputDialog(Object fragment, Object from, Object title, Object text, Object inputType) {
        // Opened from the activity (second argument) when no fragment is passed.
        Object host = fragment != null ? fragment : from;
        Intent intent = new Intent(contextOf(host), cn.valririo.www.android_phone_pos.activity.setting.TextInputDialogActivity.class);
        putExtra(intent, "title", title);
        putExtra(intent, "text", text);
        putExtra(intent, "inputType", inputType);
        open(host, intent, 348); // LabelPrinterActivity reads the typed "result" under 348
    }

    /** Called from TuangouCouponHelper.kt. */
    public static void startTuangouCouponListV2(Object from, Object sn) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.TuangouCouponListV2Activity");
        putExtra(intent, "sn", sn);
        open(from, intent, 74); // CheckoutNewActivity: the priced coupons lower the sale
    }

    /** Called from TuangouCouponHelper.kt. */
    public static void startTuangouCouponSearchV2(Object from, Object sdkCustomerPayMethod, Object sn) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.TuangouCouponSearchV2Activity");
        putExtra(intent, "sdkCustomerPayMethod", sdkCustomerPayMethod);
        putExtra(intent, "sn", sn);
        open(from, intent, 73); // CheckoutNewActivity: a coupon found opens the list of prepared coupons
    }

    /** Called from CheckDataCollectSupplierTaskActivity.kt. */
    public static void startWebActivity(Object from, Intent intent) {
        Intent target = intent != null ? intent : new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity.class);
        open(from, target, -1);
    }

    /** Called from MainActivity.java. */
    public static void startWebOrderH5(Object from, Object arg1) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.main.WebOrderH5Activity");
        putExtra(intent, "arg1", arg1);
        open(from, intent, -1);
    }

    /** Called from HysMainActivity.java. */
    public static void startWelcome(Object from, Intent intent) {
        Intent target = intent != null ? intent : new Intent(contextOf(from), WelcomeActivity.class);
        open(from, target, -1);
    }

    /** Called from MainActivity.java. */
    public static void startWelcomeActivity(Object from, Intent intent) {
        Intent target = intent != null ? intent : new Intent(contextOf(from), WelcomeActivity.class);
        open(from, target, -1);
    }

    /** Called from MainActivity.java. */
    public static void startWkMain(Object from) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck.StockTakingTemplateSelectActivity.class);
        open(from, intent, -1);
    }

    /** Called from FlowInHistoryActivity.kt. */
    public static void toDateSelect(Object from, Object startDate, Object endDate, Object arg3) {
        Intent intent = new Intent(contextOf(from), cn.valririo.www.android_phone_pos.activity.comm.PopupStartEndDatePickerActivity.class); // kiosk: the date range picker
        putExtra(intent, "startDate", startDate);
        putExtra(intent, "endDate", endDate);
        putExtra(intent, "limitHistory", arg3);
        open(from, intent, 313);
    }

    // OutboundActivity's product check (result 22) and its remark input before a submit (result 277)
    public static void startForResult22(Object from, Intent intent) {
        open(from, intent, 22);
    }

    public static void startRemarkInputNew(Object from, Object remark, int type) {
        Intent intent = byName(from, "cn.valririo.www.android_phone_pos.activity.customer.RemarkActivity");
        putExtra(intent, "remark", remark);
        intent.putExtra("type", type);
        open(from, intent, 277);
    }
}
