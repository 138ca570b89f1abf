/*
 * Accumulates one shift's takings in memory. The cashier constructor seeds the sale and recharge
 * payment lists with one zero row per configured pay method. saveReceiptData, buyPassProduct and
 * refundPpassProduct add signed amounts to the totals and to per-pay-method rows that paymentRow
 * finds or appends. consolidate merges several row lists by pay method code into new rows for the
 * getConsolidated views. The current shift object sits in RamStatic.cashierData, and the static
 * saveCashierData methods write it to the handover store through HandoverDao; deepCopy takes a
 * snapshot by a Gson round trip.
 */
package cn.valririo.www.mo;


import app.common.RamStatic;
import app.db.HandoverDao;
import app.hang.PosSettings;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import com.google.gson.Gson;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The running totals of one cashier's shift (from sign-in to handover): sales, refunds, payments
 * per pay method, recharges and the other counts the handover receipt prints.
 */
public class CashierData implements Serializable {

    /**
     * Changing this value makes instances written with Java serialization under the old value fail
     * to read back.
     */
    private static final long serialVersionUID = 1L;

    private SdkCashier loginCashier;
    private String loginDatetime;
    private String logoutDatetime;
    private String handoverNumber;
    private boolean blindHandover;
    private BigDecimal realCash = BigDecimal.ZERO;
    /**
     * Read from PosSettings only by the cashier constructor; the no-arg constructor leaves it at
     * zero.
     */
    private BigDecimal revolvingAmount = BigDecimal.ZERO;
    /**
     * Net sales: receipts add their total and refunds subtract theirs, so 100 sold and 30 refunded
     * leaves 70.
     */
    private BigDecimal saleAmount = BigDecimal.ZERO;
    /**
     * Refunds as a positive sum; a refund of 30 adds 30 here whatever sign the caller passed.
     */
    private BigDecimal backAmount = BigDecimal.ZERO;
    /**
     * Non-refund receipts without a web order number; refunds change neither this nor netOddNum.
     */
    private int oddNum;
    /**
     * Non-refund receipts with a non-empty web order number.
     */
    private int netOddNum;
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    /**
     * Changed only for receipts whose credit is non-zero, and creditNum moves with it.
     */
    private BigDecimal creditAmount = BigDecimal.ZERO;
    private int creditNum;
    private BigDecimal chargeAmount = BigDecimal.ZERO;
    private BigDecimal chargeCashAmount = BigDecimal.ZERO;
    private BigDecimal chargeUnionAmount = BigDecimal.ZERO;
    private BigDecimal chargeAlipayAmount = BigDecimal.ZERO;
    private BigDecimal chargeWxPayAmount = BigDecimal.ZERO;
    private BigDecimal giftAmount = BigDecimal.ZERO;
    private int giftNum;
    private BigDecimal grossChargeAmount = BigDecimal.ZERO;
    private int grossChargeNum;
    private BigDecimal grossGiftAmount = BigDecimal.ZERO;
    private BigDecimal invalidChargeAmount = BigDecimal.ZERO;
    private int invalidChargeNum;
    private BigDecimal invalidGiftAmount = BigDecimal.ZERO;
    private int invalidGiftNum;
    private BigDecimal chargeDebtMoney = BigDecimal.ZERO;
    private int chargeDebtNum;
    private BigDecimal changeSaveAmount = BigDecimal.ZERO;
    private int changeSaveNum;
    private BigDecimal invalidChangeSaveAmount = BigDecimal.ZERO;
    private int invalidChangeSaveNum;
    private BigDecimal customerReturnAmount = BigDecimal.ZERO;
    private int customerReturnNum;
    private BigDecimal invalidCustomerReturnAmount = BigDecimal.ZERO;
    private int invalidCustomerReturnNum;
    private BigDecimal customerReturnGiftAmount = BigDecimal.ZERO;
    private int customerReturnGiftNum;
    private BigDecimal invalidCustomerReturnGiftAmount = BigDecimal.ZERO;
    private int invalidCustomerReturnGiftNum;
    /**
     * Pass-product sales under pay method code 1, minus the pass-product refunds counted by
     * refundPpassProduct.
     */
    private BigDecimal buyPassProductCashAmount = BigDecimal.ZERO;
    /**
     * These fee totals follow only the reverse flag; a refund receipt does not flip their sign.
     */
    private BigDecimal taxFeeAmount = BigDecimal.ZERO;
    private BigDecimal serviceFeeAmount = BigDecimal.ZERO;
    private BigDecimal surchargeAmount = BigDecimal.ZERO;
    /**
     * Receipt payments per pay method, filled by saveReceiptData; pay methods that were not seeded
     * get rows appended on first use.
     */
    private List<CashierTicketPayment> cashierTicketPayments = new ArrayList<>();
    /**
     * Seeded with the same pay methods as the sale rows but as separate objects;
     * getConsolidatedRechargePayments merges it with prepaidCardPayments.
     */
    private List<CashierTicketPayment> rechargePayments = new ArrayList<>();
    /**
     * This list and those below start empty and are merged only by getConsolidatedPayments, except
     * that prepaid cards also feed the recharge view.
     */
    private List<CashierTicketPayment> prepayPayments = new ArrayList<>();
    private List<CashierTicketPayment> prepaidCardPayments = new ArrayList<>();
    /**
     * The only list here that buyPassProduct and refundPpassProduct update.
     */
    private List<CashierTicketPayment> buyPassProductPayments = new ArrayList<>();
    private List<CashierTicketPayment> buyGiftPackagePayments = new ArrayList<>();
    private List<CashierTicketPayment> buyPrivilegeCardPayments = new ArrayList<>();
    private List<CashierTicketPayment> customerUpgradePayments = new ArrayList<>();
    private List<CashierTicketPayment> buyCouponPayments = new ArrayList<>();
    private List<PromotionSummary> promotionSummaries = new ArrayList<>();

    /**
     * Leaves every list empty with no pay method rows. Gson in deepCopy calls it and then
     * overwrites the fields found in the JSON.
     */
    public CashierData() {
    }

    /**
     * A new shift of the given cashier: every total at zero and one payment row per configured pay
     * method in each payment list.
     */
    public CashierData(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
        this.revolvingAmount = PosSettings.getRevolvingAmount();
        // Read once; when no pay methods are loaded the lists stay empty and paymentRow creates
        // rows later as codes arrive.
        List<SdkCustomerPayMethod> payMethods = RamStatic.customerPayMethods;
        if (payMethods != null) {
            for (SdkCustomerPayMethod payMethod : payMethods) {
                // newPayment is called once per list, so the sale row and the recharge row of a
                // pay method are separate objects and counting into one leaves the other alone.
                cashierTicketPayments.add(newPayment(payMethod));
                rechargePayments.add(newPayment(payMethod));
            }
        }
    }

    /**
     * A fresh row at amount zero and count zero, ready for addTo to add to.
     */
    private static CashierTicketPayment newPayment(SdkCustomerPayMethod payMethod) {
        CashierTicketPayment payment = new CashierTicketPayment();
        payment.setSdkCustomerPayMethod(payMethod);
        payment.setAmount(BigDecimal.ZERO);
        payment.setCount(0);
        return payment;
    }

    /** The row of the given pay method code in the list, added (at zero) when missing. */
    private static CashierTicketPayment paymentRow(List<CashierTicketPayment> list, Integer code) {
        // Linear search by pay method code; rows whose pay method is null are never matched.
        for (CashierTicketPayment payment : list) {
            SdkCustomerPayMethod payMethod = payment.getSdkCustomerPayMethod();
            // Objects.equals lets a null code find a row whose method code is also null, so
            // null-code payments share one row.
            if (payMethod != null && Objects.equals(payMethod.getCode(), code)) {
                return payment;
            }
        }
        // An unknown or null code still gets a row: a code missing from RamStatic, say 99, is
        // given a placeholder method holding only that code, so its amount is still counted.
        SdkCustomerPayMethod payMethod = code == null ? null : RamStatic.findPayMethodByCode(code);
        if (payMethod == null) {
            payMethod = new SdkCustomerPayMethod();
            payMethod.setCode(code);
        }
        CashierTicketPayment payment = newPayment(payMethod);
        // The new row is appended to the caller's list, so lookups change that list even when
        // nothing is found.
        list.add(payment);
        return payment;
    }

    private static void addTo(CashierTicketPayment payment, BigDecimal amount, int count) {
        // A null amount on a row counts as zero instead of failing.
        BigDecimal current = payment.getAmount() == null ? BigDecimal.ZERO : payment.getAmount();
        payment.setAmount(current.add(amount));
        payment.setCount(payment.getCount() + count);
    }

    /**
     * Turns null into zero so that missing totals or inputs count as nothing rather than throwing.
     */
    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Counts one receipt into the shift totals.
     *
     * @param reverse     true when an already counted receipt is taken back out (a reversal)
     * @param refund      true for a refund receipt; its amount counts negative and as money back
     * @param totalAmount the receipt total
     * @param payments    the receipt's payments, counted per pay method
     * @param webOrderNo  set for online orders, which are counted apart from counter receipts
     * @param passProductData the pass-product lines of the receipt (not part of the money totals)
     * @param ticketUid   the receipt's uid
     * @param orderSource where the order came from
     */
    public void saveReceiptData(boolean reverse, boolean refund, BigDecimal totalAmount, List<SdkTicketPayment> payments,
                                String webOrderNo, BigDecimal taxFee, BigDecimal serviceFee,
                                List<PromotionPassProductData> passProductData, long ticketUid, String orderSource,
                                BigDecimal surcharge, BigDecimal credit) {
        // Reversing applies the same steps with the opposite sign, so a reversal with the same
        // arguments undoes the original counting exactly.
        int sign = reverse ? -1 : 1;
        BigDecimal total = nz(totalAmount);
        // A refund counts negative whether the caller passes 30 or -30; both become -30.
        if (refund && total.signum() > 0) {
            total = total.negate();
        }
        // Example: a refund of 30 lowers the sale total by 30, and reversing that refund raises it
        // by 30 again.
        saleAmount = nz(saleAmount).add(total.multiply(BigDecimal.valueOf(sign)));
        if (refund) {
            // abs makes refunds grow this total as positive amounts; reversing a refund shrinks
            // it.
            backAmount = nz(backAmount).add(total.abs().multiply(BigDecimal.valueOf(sign)));
        } else if (webOrderNo != null && !webOrderNo.isEmpty()) {
            netOddNum += sign;
        } else {
            oddNum += sign;
        }
        taxFeeAmount = nz(taxFeeAmount).add(nz(taxFee).multiply(BigDecimal.valueOf(sign)));
        serviceFeeAmount = nz(serviceFeeAmount).add(nz(serviceFee).multiply(BigDecimal.valueOf(sign)));
        surchargeAmount = nz(surchargeAmount).add(nz(surcharge).multiply(BigDecimal.valueOf(sign)));
        // A zero or null credit is skipped so that creditNum counts only receipts with credit; a
        // negative credit is still counted.
        if (credit != null && credit.signum() != 0) {
            creditAmount = nz(creditAmount).add(credit.multiply(BigDecimal.valueOf(sign)));
            creditNum += sign;
        }
        if (payments != null) {
            // Each payment adds one to its row's count, so a receipt paid 50 under code 1 and 20
            // under code 2 moves both rows by one, and two payments of the same method move one
            // row by two.
            for (SdkTicketPayment payment : payments) {
                BigDecimal amount = nz(payment.getAmount());
                // Refund payments are made negative the same way as the total before the reverse
                // sign is applied.
                if (refund && amount.signum() > 0) {
                    amount = amount.negate();
                }
                addTo(paymentRow(cashierTicketPayments, payment.getPayMethodCode()),
                        amount.multiply(BigDecimal.valueOf(sign)), sign);
            }
        }
    }

    /** Counts a pass product sold outside a receipt, under its pay method. */
    public void buyPassProduct(BigDecimal price, SdkCustomerPayMethod payMethod) {
        // A null price counts as zero. A null pay method puts the sale into the row for the null
        // code.
        BigDecimal amount = nz(price);
        Integer code = payMethod == null ? null : payMethod.getCode();
        addTo(paymentRow(buyPassProductPayments, code), amount, 1);
        // Only code 1 adds to the cash total of pass-product sales; other codes count only in
        // their rows.
        if (code != null && code == 1) {
            buyPassProductCashAmount = nz(buyPassProductCashAmount).add(amount);
        }
    }

    /**
     * Counts a pass product refunded in cash: the money leaves the drawer, so the cash row and the
     * cash total of pass-product sales go down by it. The refund tag is the server's mark of the
     * refund and does not change the totals.
     */
    public void refundPpassProduct(BigDecimal money, String refundTag) {
        BigDecimal amount = nz(money);
        // The count is left as it is: selling 100 under code 1 and then refunding 40 leaves that
        // row at 60 with count 1, and the cash total at 60.
        addTo(paymentRow(buyPassProductPayments, 1), amount.negate(), 0);
        buyPassProductCashAmount = nz(buyPassProductCashAmount).subtract(amount);
    }

    /**
     * Makes sure the online ordering pay method (code -1) has its payment row, so receipts paid
     * that way are counted under it.
     */
    public void validateDouyinDiandanPayment() {
        // Nothing changes when no pay methods are loaded.
        List<SdkCustomerPayMethod> payMethods = RamStatic.customerPayMethods;
        if (payMethods == null) {
            return;
        }
        for (SdkCustomerPayMethod payMethod : payMethods) {
            // Stops at the first matching method; paymentRow appends only when the row is missing,
            // so repeat calls add nothing.
            if (RamStatic.isDouyinPos(payMethod)) {
                paymentRow(cashierTicketPayments, payMethod.getCode());
                return;
            }
        }
    }

    /** The sale payments, one row per pay method. */
    public List<CashierTicketPayment> getConsolidatedSalePayments() {
        // Returns new rows, so changing them does not touch the shift's own lists.
        return consolidate(cashierTicketPayments);
    }

    /** The recharge payments (stored value, prepaid cards), one row per pay method. */
    public List<CashierTicketPayment> getConsolidatedRechargePayments() {
        return consolidate(rechargePayments, prepaidCardPayments);
    }

    /** Every payment of the shift, one row per pay method. */
    public List<CashierTicketPayment> getConsolidatedPayments() {
        return consolidate(cashierTicketPayments, rechargePayments, prepayPayments, prepaidCardPayments,
                buyPassProductPayments, buyGiftPackagePayments, buyPrivilegeCardPayments,
                customerUpgradePayments, buyCouponPayments);
    }

    /**
     * The annotation silences the generic varargs warning; Java allows it here because the method
     * is private and static.
     */
    @SafeVarargs
    private static List<CashierTicketPayment> consolidate(List<CashierTicketPayment>... lists) {
        // Every result row is built by newPayment, so the source lists and rows are only read.
        List<CashierTicketPayment> result = new ArrayList<>();
        for (List<CashierTicketPayment> list : lists) {
            // Null lists, possible through the setters, are skipped.
            if (list == null) {
                continue;
            }
            for (CashierTicketPayment payment : list) {
                SdkCustomerPayMethod payMethod = payment.getSdkCustomerPayMethod();
                CashierTicketPayment row = null;
                // Matches on pay method code in first-seen order; rows with a null pay method
                // never match, so each becomes a result row of its own.
                for (CashierTicketPayment r : result) {
                    if (r.getSdkCustomerPayMethod() != null && payMethod != null
                            && Objects.equals(r.getSdkCustomerPayMethod().getCode(), payMethod.getCode())) {
                        row = r;
                        break;
                    }
                }
                if (row == null) {
                    row = newPayment(payMethod);
                    result.add(row);
                }
                // Example: a code 1 sale row at 50 with count 2 and a code 1 recharge row at 30
                // with count 1 merge into one row at 80 with count 3.
                addTo(row, nz(payment.getAmount()), payment.getCount());
            }
        }
        return result;
    }

    /** A copy that later counting does not change (for printing the shift as it is now). */
    public CashierData deepCopy() {
        // The JSON round trip copies every serialized field, nested lists included, so later
        // counting on the live object leaves the copy unchanged.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), CashierData.class);
    }

    /** Stores the current shift's data in its handover record. */
    public static void saveCashierData() {
        // Does nothing unless both a current handover and current shift data exist.
        SdkHandover handover = RamStatic.handover;
        if (handover == null || RamStatic.cashierData == null) {
            return;
        }
        // Keeps the in-memory handover in step with what is stored.
        handover.setCashierData(RamStatic.cashierData);
        // Passes -1 as the online flag, unlike the overload below, which passes the caller's
        // value.
        HandoverDao.getInstance().updateCashierData(handover.getId(), RamStatic.cashierData, -1);
    }

    /**
     * Stores the current shift's data in the handover record with the given id.
     *
     * @param online 1 when the cashier signed in online, 0 offline
     */
    public static void saveCashierData(long handoverId, int online) {
        // Does nothing without current shift data; the given id is used as is and
        // RamStatic.handover is not updated.
        if (RamStatic.cashierData == null) {
            return;
        }
        HandoverDao.getInstance().updateCashierData(handoverId, RamStatic.cashierData, online);
    }

    public SdkCashier getLoginCashier() {
        return loginCashier;
    }

    public void setLoginCashier(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
    }

    public String getLoginDatetime() {
        return loginDatetime;
    }

    public void setLoginDatetime(String loginDatetime) {
        this.loginDatetime = loginDatetime;
    }

    public String getLogoutDatetime() {
        return logoutDatetime;
    }

    public void setLogoutDatetime(String logoutDatetime) {
        this.logoutDatetime = logoutDatetime;
    }

    public String getHandoverNumber() {
        return handoverNumber;
    }

    public void setHandoverNumber(String handoverNumber) {
        this.handoverNumber = handoverNumber;
    }

    public boolean isBlindHandover() {
        return blindHandover;
    }

    public void setBlindHandover(boolean blindHandover) {
        this.blindHandover = blindHandover;
    }

    public BigDecimal getRealCash() {
        return realCash;
    }

    public void setRealCash(BigDecimal realCash) {
        this.realCash = realCash;
    }

    public BigDecimal getRevolvingAmount() {
        return revolvingAmount;
    }

    public void setRevolvingAmount(BigDecimal revolvingAmount) {
        this.revolvingAmount = revolvingAmount;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    /**
     * Counting methods treat a null total set here as zero.
     */
    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public int getOddNum() {
        return oddNum;
    }

    public void setOddNum(int oddNum) {
        this.oddNum = oddNum;
    }

    public int getNetOddNum() {
        return netOddNum;
    }

    public void setNetOddNum(int netOddNum) {
        this.netOddNum = netOddNum;
    }

    public BigDecimal getOnlinePayAmount() {
        return onlinePayAmount;
    }

    public void setOnlinePayAmount(BigDecimal onlinePayAmount) {
        this.onlinePayAmount = onlinePayAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public int getCreditNum() {
        return creditNum;
    }

    public void setCreditNum(int creditNum) {
        this.creditNum = creditNum;
    }

    public BigDecimal getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(BigDecimal chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public BigDecimal getChargeCashAmount() {
        return chargeCashAmount;
    }

    public void setChargeCashAmount(BigDecimal chargeCashAmount) {
        this.chargeCashAmount = chargeCashAmount;
    }

    public BigDecimal getChargeUnionAmount() {
        return chargeUnionAmount;
    }

    public void setChargeUnionAmount(BigDecimal chargeUnionAmount) {
        this.chargeUnionAmount = chargeUnionAmount;
    }

    public BigDecimal getChargeAlipayAmount() {
        return chargeAlipayAmount;
    }

    public void setChargeAlipayAmount(BigDecimal chargeAlipayAmount) {
        this.chargeAlipayAmount = chargeAlipayAmount;
    }

    public BigDecimal getChargeWxPayAmount() {
        return chargeWxPayAmount;
    }

    public void setChargeWxPayAmount(BigDecimal chargeWxPayAmount) {
        this.chargeWxPayAmount = chargeWxPayAmount;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public BigDecimal getGrossChargeAmount() {
        return grossChargeAmount;
    }

    public void setGrossChargeAmount(BigDecimal grossChargeAmount) {
        this.grossChargeAmount = grossChargeAmount;
    }

    public int getGrossChargeNum() {
        return grossChargeNum;
    }

    public void setGrossChargeNum(int grossChargeNum) {
        this.grossChargeNum = grossChargeNum;
    }

    public BigDecimal getGrossGiftAmount() {
        return grossGiftAmount;
    }

    public void setGrossGiftAmount(BigDecimal grossGiftAmount) {
        this.grossGiftAmount = grossGiftAmount;
    }

    public BigDecimal getInvalidChargeAmount() {
        return invalidChargeAmount;
    }

    public void setInvalidChargeAmount(BigDecimal invalidChargeAmount) {
        this.invalidChargeAmount = invalidChargeAmount;
    }

    public int getInvalidChargeNum() {
        return invalidChargeNum;
    }

    public void setInvalidChargeNum(int invalidChargeNum) {
        this.invalidChargeNum = invalidChargeNum;
    }

    public BigDecimal getInvalidGiftAmount() {
        return invalidGiftAmount;
    }

    public void setInvalidGiftAmount(BigDecimal invalidGiftAmount) {
        this.invalidGiftAmount = invalidGiftAmount;
    }

    public int getInvalidGiftNum() {
        return invalidGiftNum;
    }

    public void setInvalidGiftNum(int invalidGiftNum) {
        this.invalidGiftNum = invalidGiftNum;
    }

    public BigDecimal getChargeDebtMoney() {
        return chargeDebtMoney;
    }

    public void setChargeDebtMoney(BigDecimal chargeDebtMoney) {
        this.chargeDebtMoney = chargeDebtMoney;
    }

    public int getChargeDebtNum() {
        return chargeDebtNum;
    }

    public void setChargeDebtNum(int chargeDebtNum) {
        this.chargeDebtNum = chargeDebtNum;
    }

    public BigDecimal getChangeSaveAmount() {
        return changeSaveAmount;
    }

    public void setChangeSaveAmount(BigDecimal changeSaveAmount) {
        this.changeSaveAmount = changeSaveAmount;
    }

    public int getChangeSaveNum() {
        return changeSaveNum;
    }

    public void setChangeSaveNum(int changeSaveNum) {
        this.changeSaveNum = changeSaveNum;
    }

    public BigDecimal getInvalidChangeSaveAmount() {
        return invalidChangeSaveAmount;
    }

    public void setInvalidChangeSaveAmount(BigDecimal invalidChangeSaveAmount) {
        this.invalidChangeSaveAmount = invalidChangeSaveAmount;
    }

    public int getInvalidChangeSaveNum() {
        return invalidChangeSaveNum;
    }

    public void setInvalidChangeSaveNum(int invalidChangeSaveNum) {
        this.invalidChangeSaveNum = invalidChangeSaveNum;
    }

    public BigDecimal getCustomerReturnAmount() {
        return customerReturnAmount;
    }

    public void setCustomerReturnAmount(BigDecimal customerReturnAmount) {
        this.customerReturnAmount = customerReturnAmount;
    }

    public int getCustomerReturnNum() {
        return customerReturnNum;
    }

    public void setCustomerReturnNum(int customerReturnNum) {
        this.customerReturnNum = customerReturnNum;
    }

    public BigDecimal getInvalidCustomerReturnAmount() {
        return invalidCustomerReturnAmount;
    }

    public void setInvalidCustomerReturnAmount(BigDecimal invalidCustomerReturnAmount) {
        this.invalidCustomerReturnAmount = invalidCustomerReturnAmount;
    }

    public int getInvalidCustomerReturnNum() {
        return invalidCustomerReturnNum;
    }

    public void setInvalidCustomerReturnNum(int invalidCustomerReturnNum) {
        this.invalidCustomerReturnNum = invalidCustomerReturnNum;
    }

    public BigDecimal getCustomerReturnGiftAmount() {
        return customerReturnGiftAmount;
    }

    public void setCustomerReturnGiftAmount(BigDecimal customerReturnGiftAmount) {
        this.customerReturnGiftAmount = customerReturnGiftAmount;
    }

    public int getCustomerReturnGiftNum() {
        return customerReturnGiftNum;
    }

    public void setCustomerReturnGiftNum(int customerReturnGiftNum) {
        this.customerReturnGiftNum = customerReturnGiftNum;
    }

    public BigDecimal getInvalidCustomerReturnGiftAmount() {
        return invalidCustomerReturnGiftAmount;
    }

    public void setInvalidCustomerReturnGiftAmount(BigDecimal invalidCustomerReturnGiftAmount) {
        this.invalidCustomerReturnGiftAmount = invalidCustomerReturnGiftAmount;
    }

    public int getInvalidCustomerReturnGiftNum() {
        return invalidCustomerReturnGiftNum;
    }

    public void setInvalidCustomerReturnGiftNum(int invalidCustomerReturnGiftNum) {
        this.invalidCustomerReturnGiftNum = invalidCustomerReturnGiftNum;
    }

    public BigDecimal getBuyPassProductCashAmount() {
        return buyPassProductCashAmount;
    }

    public void setBuyPassProductCashAmount(BigDecimal buyPassProductCashAmount) {
        this.buyPassProductCashAmount = buyPassProductCashAmount;
    }

    public BigDecimal getTaxFeeAmount() {
        return taxFeeAmount;
    }

    public void setTaxFeeAmount(BigDecimal taxFeeAmount) {
        this.taxFeeAmount = taxFeeAmount;
    }

    public BigDecimal getServiceFeeAmount() {
        return serviceFeeAmount;
    }

    public void setServiceFeeAmount(BigDecimal serviceFeeAmount) {
        this.serviceFeeAmount = serviceFeeAmount;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    /**
     * Returns the live list, so a caller's changes alter the shift's totals directly.
     */
    public List<CashierTicketPayment> getCashierTicketPayments() {
        return cashierTicketPayments;
    }

    /**
     * Replaces the list that saveReceiptData and validateDouyinDiandanPayment add rows to.
     */
    public void setCashierTicketPayments(List<CashierTicketPayment> cashierTicketPayments) {
        this.cashierTicketPayments = cashierTicketPayments;
    }

    public List<CashierTicketPayment> getRechargePayments() {
        return rechargePayments;
    }

    public void setRechargePayments(List<CashierTicketPayment> rechargePayments) {
        this.rechargePayments = rechargePayments;
    }

    public List<CashierTicketPayment> getPrepayPayments() {
        return prepayPayments;
    }

    public void setPrepayPayments(List<CashierTicketPayment> prepayPayments) {
        this.prepayPayments = prepayPayments;
    }

    public List<CashierTicketPayment> getPrepaidCardPayments() {
        return prepaidCardPayments;
    }

    public void setPrepaidCardPayments(List<CashierTicketPayment> prepaidCardPayments) {
        this.prepaidCardPayments = prepaidCardPayments;
    }

    /**
     * Live list; buyPassProduct and refundPpassProduct append to it.
     */
    public List<CashierTicketPayment> getBuyPassProductPayments() {
        return buyPassProductPayments;
    }

    public void setBuyPassProductPayments(List<CashierTicketPayment> buyPassProductPayments) {
        this.buyPassProductPayments = buyPassProductPayments;
    }

    public List<CashierTicketPayment> getBuyGiftPackagePayments() {
        return buyGiftPackagePayments;
    }

    public void setBuyGiftPackagePayments(List<CashierTicketPayment> buyGiftPackagePayments) {
        this.buyGiftPackagePayments = buyGiftPackagePayments;
    }

    public List<CashierTicketPayment> getBuyPrivilegeCardPayments() {
        return buyPrivilegeCardPayments;
    }

    public void setBuyPrivilegeCardPayments(List<CashierTicketPayment> buyPrivilegeCardPayments) {
        this.buyPrivilegeCardPayments = buyPrivilegeCardPayments;
    }

    public List<CashierTicketPayment> getCustomerUpgradePayments() {
        return customerUpgradePayments;
    }

    public void setCustomerUpgradePayments(List<CashierTicketPayment> customerUpgradePayments) {
        this.customerUpgradePayments = customerUpgradePayments;
    }

    public List<CashierTicketPayment> getBuyCouponPayments() {
        return buyCouponPayments;
    }

    public void setBuyCouponPayments(List<CashierTicketPayment> buyCouponPayments) {
        this.buyCouponPayments = buyCouponPayments;
    }

    public List<PromotionSummary> getPromotionSummaries() {
        return promotionSummaries;
    }

    /**
     * Stored as given; no method here adds to or reads these summaries.
     */
    public void setPromotionSummaries(List<PromotionSummary> promotionSummaries) {
        this.promotionSummaries = promotionSummaries;
    }
}
