package cn.valririo.www.android_phone_pos.activity.customer.v2;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.db.CashierDao;
import app.db.SdkGuiderDao;
import app.navigation.ActivityLauncher;
import app.selling.SellingData;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import core.data.api.entity.customer.CustomerPassProduct;

/**
 * The shared parts of the customer's pass-card screens: sorting the cards into usable, expired and
 * used ones, filling a card row, naming the cashier and guiders of a use, and putting chosen cards
 * into the sale.
 */
public final class PassProductItemRenderer {

    private PassProductItemRenderer() {
    }

    /**
     * The cards of one kind, in their order: 0 expired (end date passed), 1 used up (no uses left and
     * not expired), 2 the others (the cards still to use; disabled ones stay, their use is refused
     * when tapped).
     */
    public static List<CheckedPassProduct> filterProducts(List<CheckedPassProduct> cards, int type) {
        List<CheckedPassProduct> result = new ArrayList<>();
        if (cards == null) {
            return result;
        }
        String now = DateUtil.getDateTimeStr();
        for (CheckedPassProduct card : cards) {
            CustomerPassProduct passProduct = card.getPassProduct();
            String endDate = passProduct.getEndDate();
            boolean expired = !StringUtil.isNullOrEmpty(endDate) && endDate.compareTo(now) < 0;
            Integer times = passProduct.getAvailableTimes();
            int kind = expired ? 0 : (times == null || times <= 0) ? 1 : 2;
            if (kind == type) {
                result.add(card);
            }
        }
        return result;
    }

    /** Fills a card row: name, uses left of the total, and the validity period. */
    public static void bindPassProduct(Context context, ViewHolder vh, CustomerPassProduct passProduct) {
        vh.setText(R.id.name_tv, passProduct.getProductName());
        Integer times = passProduct.getAvailableTimes();
        vh.setText(R.id.remain_time_tv, context.getString(R.string.pass_product_remain_times,
                times == null ? 0 : times, passProduct.getTotalTimes()));
        String start = StringUtil.isNullOrEmpty(passProduct.getStartDate()) ? "" : passProduct.getStartDate();
        String end = StringUtil.isNullOrEmpty(passProduct.getEndDate())
                ? context.getString(R.string.pass_product_no_end) : passProduct.getEndDate();
        vh.setText(R.id.validity_tv, context.getString(R.string.pass_product_validity, start, end));
    }

    /** The name of the cashier with this uid, or an empty text when the cashier is not stored. */
    public static String getCashierName(Context context, Long cashierUid) {
        SdkCashier cashier = cashierUid == null ? null : CashierDao.getInstance().queryByUid(cashierUid);
        return cashier == null ? "" : cashier.getName();
    }

    /** The names of the stored guiders with these uids, comma separated. */
    public static String getGuiderNames(Context context, List<Long> guiderUids) {
        StringBuilder names = new StringBuilder();
        if (guiderUids == null) {
            return "";
        }
        for (Long uid : guiderUids) {
            List<SdkGuider> guiders = SdkGuiderDao.getInstance().query("uid=?", new String[]{String.valueOf(uid)});
            if (!guiders.isEmpty()) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(guiders.get(0).getName());
            }
        }
        return names.toString();
    }

    /** Opens the picker of the products linked to the card; the picker answers request 10. */
    public static void goToChooseProducts(Activity activity, CustomerPassProduct passProduct) {
        ActivityLauncher.goToChoosePassProductItems(activity, passProduct.getLinkedGroupUid());
    }

    /** Puts the chosen cards into the sale (each card once) and the products picked for them into the cart. */
    public static void addToSale(List<CheckedPassProduct> selected, List<Product> linkedProducts) {
        SellingData state = RamStatic.sdkUserState.state;
        for (CheckedPassProduct card : selected) {
            long uid = card.getPassProduct().getUid();
            if (!state.customerPassProductUids.contains(uid)) {
                state.customerPassProductUids.add(uid);
                state.passProducts.add(card);
            }
        }
        state.salingPlus.addAll(linkedProducts);
    }
}
