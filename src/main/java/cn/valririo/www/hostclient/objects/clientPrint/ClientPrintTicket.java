/*
 * Holds a finished sale in the shape the host prints it from, as a flat bag of values that the
 * sender fills and the printer reads. The outer ticket refers to three nested types (a printed
 * customer, the shopping-card payments and the held-order detail) and to lists of sale guiders,
 * discount details and prepaid-card payments. No method computes, checks or copies anything:
 * totals, change and rounding arrive already worked out. Each list setter keeps the caller's own
 * list, so later changes to that list show on the ticket.
 */
package cn.valririo.www.hostclient.objects.clientPrint;

import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.ShoppingCardCost;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A sales receipt as sent to the host for printing: numbers and times, the people on it, the
 * amounts, discounts and stored-value payments.
 */
public class ClientPrintTicket implements Serializable {
    /**
     * uId, userId and cashierId are plain longs, so each reads 0 when never set, and a 0 cannot be
     * told from an unset id.
     */
    private long uId;
    private long userId;
    /**
     * The ticket's own number and the web and source order numbers are separate strings; none is
     * required here and any may be null.
     */
    private String sn;
    private String webOrderNO;
    private String orderSource;
    private String orderSourceSn;
    /**
     * Times are strings in whatever format the sender uses; nothing here parses them or orders
     * datetime, hangOrderTime and reservationTime.
     */
    private String datetime;
    private String hangOrderTime;
    private String reservationTime;
    private String daySeq;
    /**
     * tabletNO, lineUp and daySeq are text, so numbers with leading zeros or letters are kept
     * exactly as given.
     */
    private String tabletNO;
    private String lineUp;
    /**
     * peoples and reservationDeliveryType default to 0 when unset; the codes
     * reservationDeliveryType can hold are not defined in this class.
     */
    private int peoples;
    private int reservationDeliveryType;
    private String remark;
    /**
     * refund and reversed are ints rather than booleans, so any value the sender puts there is
     * kept; this class gives no meaning to their numbers.
     */
    private int refund;
    private int reversed;
    private long cashierId;
    /**
     * The cashier is held both as cashierId and as a full SdkCashier; the two are set separately
     * and nothing keeps them in step.
     */
    private SdkCashier sdkCashier;
    private List<SdkSaleGuider> saleGuiderList;
    /**
     * The customer appears several times: as the customer string, as the ClientPrintCustomer, and
     * as the loose number, phone and point fields below it. Each is set on its own and none is
     * filled from another, so a printer reading one of them sees only what the sender put into
     * that one.
     */
    private String customer;
    private ClientPrintCustomer sdkCustomer;
    private String customerNumber;
    private String customerTel;
    private BigDecimal customerPoint;
    /**
     * An Integer, not an int, so null (never set) stays apart from 0.
     */
    private Integer notNeedRewardPoint;
    private String customerBalanceUsedLog;
    /**
     * Money and point amounts are BigDecimal with no default: any of them is null until set, so
     * code that adds or prints them must allow for null.
     */
    private BigDecimal appliedCustomerMoneyFromPoint;
    private String payMethod;
    private BigDecimal totalAmount;
    private BigDecimal takeMoney;
    private BigDecimal changeMoney;
    /**
     * discount, the two discountAmount fields and rounding are stored as given; the class does not
     * derive one from another, so any sum between them is the sender's.
     */
    private BigDecimal discount;
    private BigDecimal discountAmountWithRounding;
    private BigDecimal discountAmountNoWithRounding;
    private BigDecimal rounding;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private BigDecimal packageFee;
    /**
     * Like the amounts above, creditAmount, transferDeposit and ticketGaintPoint are independent
     * values with no arithmetic here.
     */
    private BigDecimal creditAmount;
    private BigDecimal transferDeposit;
    private BigDecimal ticketGaintPoint;
    private HangOrderDetail hangOrderDetail;
    /**
     * Three payment and discount lists, null until set; an empty list and a null one are different
     * states to a reader.
     */
    private List<TicketDiscountDetailDto> discountDetails;
    private List<PrepaidCardCost> prepaidCardCosts;
    private List<ClientPrintShoppingCardCost> shoppingCardCostList;

    /** The receipt's customer as printed: name, member number and level, address, phone, balance and points. */
    public static class ClientPrintCustomer implements Serializable {
        /**
         * Implements Serializable like the outer ticket, so a ticket holding one can be written by
         * Java serialization; uId is a long and reads 0 when unset.
         */
        private long uId;
        private String name;
        private String number;
        private SdkCustomerCategory sdkCustomerCategory;
        private String address;
        private String tel;
        /**
         * money and point are BigDecimal and null until set; they are not tied to the outer
         * ticket's customerPoint.
         */
        private BigDecimal money;
        private BigDecimal point;

        public long getUId() {
            return uId;
        }

        public void setUId(long uId) {
            this.uId = uId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public SdkCustomerCategory getSdkCustomerCategory() {
            return sdkCustomerCategory;
        }

        public void setSdkCustomerCategory(SdkCustomerCategory sdkCustomerCategory) {
            this.sdkCustomerCategory = sdkCustomerCategory;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public BigDecimal getMoney() {
            return money;
        }

        public void setMoney(BigDecimal money) {
            this.money = money;
        }

        public BigDecimal getPoint() {
            return point;
        }

        public void setPoint(BigDecimal point) {
            this.point = point;
        }
    }

    /** A shopping (stored-value) card used on the receipt: the card, what it paid and its balance before and after. */
    public static class ClientPrintShoppingCardCost implements Serializable {
        /**
         * Each card payment has its own uid and a ticketUId; both are longs with 0 for unset, and
         * this class does not check that ticketUId matches the outer ticket's uId.
         */
        private long uid;
        private long ticketUId;
        private String name;
        /**
         * amount, balance and afterUsedBalance are all supplied by the sender. afterUsedBalance is
         * not worked out here as balance minus amount, so with balance 100 and amount 30 a printer
         * shows 70 only if the sender set 70.
         */
        private BigDecimal amount;
        private BigDecimal balance;
        private BigDecimal afterUsedBalance;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public long getTicketUId() {
            return ticketUId;
        }

        public void setTicketUId(long ticketUId) {
            this.ticketUId = ticketUId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public BigDecimal getBalance() {
            return balance;
        }

        public void setBalance(BigDecimal balance) {
            this.balance = balance;
        }

        public BigDecimal getAfterUsedBalance() {
            return afterUsedBalance;
        }

        public void setAfterUsedBalance(BigDecimal afterUsedBalance) {
            this.afterUsedBalance = afterUsedBalance;
        }
    }

    /** Details of the held order the receipt came from. */
    public static class HangOrderDetail implements Serializable {
        /**
         * The single value this detail carries, null until set; HangOrderDetail is Serializable so
         * the ticket's hangOrderDetail field can be written along with the ticket.
         */
        private String lineUP_LianTai;

        public String getLineUP_LianTai() {
            return lineUP_LianTai;
        }

        public void setLineUP_LianTai(String lineUP_LianTai) {
            this.lineUP_LianTai = lineUP_LianTai;
        }
    }

    public long getUId() {
        return uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getWebOrderNO() {
        return webOrderNO;
    }

    public void setWebOrderNO(String webOrderNO) {
        this.webOrderNO = webOrderNO;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getHangOrderTime() {
        return hangOrderTime;
    }

    public void setHangOrderTime(String hangOrderTime) {
        this.hangOrderTime = hangOrderTime;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getTabletNO() {
        return tabletNO;
    }

    public void setTabletNO(String tabletNO) {
        this.tabletNO = tabletNO;
    }

    public String getLineUp() {
        return lineUp;
    }

    public void setLineUp(String lineUp) {
        this.lineUp = lineUp;
    }

    public int getPeoples() {
        return peoples;
    }

    public void setPeoples(int peoples) {
        this.peoples = peoples;
    }

    public int getReservationDeliveryType() {
        return reservationDeliveryType;
    }

    public void setReservationDeliveryType(int reservationDeliveryType) {
        this.reservationDeliveryType = reservationDeliveryType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public long getCashierId() {
        return cashierId;
    }

    public void setCashierId(long cashierId) {
        this.cashierId = cashierId;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public ClientPrintCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    /**
     * Replaces only the ClientPrintCustomer; the loose customer, customerNumber, customerTel and
     * customerPoint fields keep their own values.
     */
    public void setSdkCustomer(ClientPrintCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public Integer getNotNeedRewardPoint() {
        return notNeedRewardPoint;
    }

    public void setNotNeedRewardPoint(Integer notNeedRewardPoint) {
        this.notNeedRewardPoint = notNeedRewardPoint;
    }

    public String getCustomerBalanceUsedLog() {
        return customerBalanceUsedLog;
    }

    public void setCustomerBalanceUsedLog(String customerBalanceUsedLog) {
        this.customerBalanceUsedLog = customerBalanceUsedLog;
    }

    public BigDecimal getAppliedCustomerMoneyFromPoint() {
        return appliedCustomerMoneyFromPoint;
    }

    /**
     * appliedCustomerMoneyFromPoint is kept apart from customerPoint; setting it does not lower
     * customerPoint here.
     */
    public void setAppliedCustomerMoneyFromPoint(BigDecimal appliedCustomerMoneyFromPoint) {
        this.appliedCustomerMoneyFromPoint = appliedCustomerMoneyFromPoint;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * Sets the total only; takeMoney, changeMoney and the discount fields are not updated to
     * match.
     */
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTakeMoney() {
        return takeMoney;
    }

    public void setTakeMoney(BigDecimal takeMoney) {
        this.takeMoney = takeMoney;
    }

    public BigDecimal getChangeMoney() {
        return changeMoney;
    }

    /**
     * The change is stored as given; it is not computed as takeMoney minus totalAmount.
     */
    public void setChangeMoney(BigDecimal changeMoney) {
        this.changeMoney = changeMoney;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountAmountWithRounding() {
        return discountAmountWithRounding;
    }

    public void setDiscountAmountWithRounding(BigDecimal discountAmountWithRounding) {
        this.discountAmountWithRounding = discountAmountWithRounding;
    }

    public BigDecimal getDiscountAmountNoWithRounding() {
        return discountAmountNoWithRounding;
    }

    public void setDiscountAmountNoWithRounding(BigDecimal discountAmountNoWithRounding) {
        this.discountAmountNoWithRounding = discountAmountNoWithRounding;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    /**
     * rounding is kept apart from the two discountAmount fields; setting it does not adjust them.
     */
    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getTransferDeposit() {
        return transferDeposit;
    }

    public void setTransferDeposit(BigDecimal transferDeposit) {
        this.transferDeposit = transferDeposit;
    }

    public BigDecimal getTicketGaintPoint() {
        return ticketGaintPoint;
    }

    public void setTicketGaintPoint(BigDecimal ticketGaintPoint) {
        this.ticketGaintPoint = ticketGaintPoint;
    }

    public HangOrderDetail getHangOrderDetail() {
        return hangOrderDetail;
    }

    public void setHangOrderDetail(HangOrderDetail hangOrderDetail) {
        this.hangOrderDetail = hangOrderDetail;
    }

    public List<TicketDiscountDetailDto> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<TicketDiscountDetailDto> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public List<PrepaidCardCost> getPrepaidCardCosts() {
        return prepaidCardCosts;
    }

    public void setPrepaidCardCosts(List<PrepaidCardCost> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }

    public List<ClientPrintShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    /**
     * Unlike prepaidCardCosts, which holds PrepaidCardCost, this list holds the nested
     * ClientPrintShoppingCardCost type.
     */
    public void setShoppingCardCostList(List<ClientPrintShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }
}
