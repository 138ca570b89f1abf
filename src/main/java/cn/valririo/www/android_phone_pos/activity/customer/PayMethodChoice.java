package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.app.AlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * What a counter payment (a recharge, a prepaid card sale) shares: the choice of its pay method and
 * the count of what each pay method took in the shift.
 */
public final class PayMethodChoice {

    public interface OnChosen {
        void onChosen(SdkCustomerPayMethod payMethod);
    }

    private PayMethodChoice() {
    }

    /** Asks which pay method pays amount, among those RamStatic.buildPayMethodsForAmount allows for useType. */
    public static void ask(Activity activity, BigDecimal amount, int useType, OnChosen onChosen) {
        List<SdkCustomerPayMethod> payMethods = RamStatic.buildPayMethodsForAmount(amount, new ArrayList<>(), useType);
        String[] names = new String[payMethods.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = RamStatic.getPayMethodShowName(payMethods.get(i).getCode());
        }
        new AlertDialog.Builder(activity).setTitle(R.string.pay_type_str)
                .setItems(names, (dialog, which) -> onChosen.onChosen(payMethods.get(which))).show();
    }

    /** Adds amount to the row of payMethod in the shift's payments (a new row the first time). */
    public static void count(List<CashierTicketPayment> payments, SdkCustomerPayMethod payMethod, BigDecimal amount) {
        CashierTicketPayment row = null;
        for (CashierTicketPayment payment : payments) {
            if (payment.getSdkCustomerPayMethod() != null && Objects.equals(payment.getSdkCustomerPayMethod().getCode(), payMethod.getCode())) {
                row = payment;
            }
        }
        if (row == null) {
            row = new CashierTicketPayment();
            row.setSdkCustomerPayMethod(payMethod);
            row.setAmount(BigDecimal.ZERO);
            payments.add(row);
        }
        row.setAmount(row.getAmount().add(amount));
        row.setCount(row.getCount() + 1);
    }
}
