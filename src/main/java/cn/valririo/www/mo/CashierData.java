package cn.valririo.www.mo;

import cn.valririo.www.vo.CashierTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CashierData implements Serializable {
    private BigDecimal backAmount;
    private boolean blindHandover;
    private BigDecimal buyPassProductCashAmount;
    private List<CashierTicketPayment> cashierTicketPayments;
    private BigDecimal chargeAlipayAmount;
    private BigDecimal chargeAmount;
    private BigDecimal chargeCashAmount;
    private BigDecimal chargeUnionAmount;
    private BigDecimal chargeWxPayAmount;
    private BigDecimal creditAmount;
    private BigDecimal giftAmount;
    private String loginCashier;
    private String loginDatetime;
    private int oddNum;
    private BigDecimal onlinePayAmount;
    private List<CashierTicketPayment> prepayPayments;
    private List<CashierTicketPayment> rechargePayments;
    private BigDecimal saleAmount;

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public boolean isBlindHandover() {
        return blindHandover;
    }

    public void setBuyPassProductCashAmount(BigDecimal buyPassProductCashAmount) {
        this.buyPassProductCashAmount = buyPassProductCashAmount;
    }

    public List<CashierTicketPayment> getCashierTicketPayments() {
        return cashierTicketPayments;
    }

    public void setChargeAlipayAmount(BigDecimal chargeAlipayAmount) {
        this.chargeAlipayAmount = chargeAlipayAmount;
    }

    public void setChargeAmount(BigDecimal chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public void setChargeCashAmount(BigDecimal chargeCashAmount) {
        this.chargeCashAmount = chargeCashAmount;
    }

    public void setChargeUnionAmount(BigDecimal chargeUnionAmount) {
        this.chargeUnionAmount = chargeUnionAmount;
    }

    public void setChargeWxPayAmount(BigDecimal chargeWxPayAmount) {
        this.chargeWxPayAmount = chargeWxPayAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getLoginCashier() {
        return loginCashier;
    }

    public String getLoginDatetime() {
        return loginDatetime;
    }

    public void setLoginDatetime(String loginDatetime) {
        this.loginDatetime = loginDatetime;
    }

    public void setOddNum(int oddNum) {
        this.oddNum = oddNum;
    }

    public void setOnlinePayAmount(BigDecimal onlinePayAmount) {
        this.onlinePayAmount = onlinePayAmount;
    }

    public List<CashierTicketPayment> getPrepayPayments() {
        return prepayPayments;
    }

    public List<CashierTicketPayment> getRechargePayments() {
        return rechargePayments;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }
}
