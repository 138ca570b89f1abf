/*
 * Builds the list of printer command lines for a customer receipt from a Ticket. The constructors
 * clone the ticket's items (an SdkTicketItem list for ticket types 1, 2, 3, 6, 8 and 9, a Product
 * list for types 0 and 7), spread payment discounts over them, count quantities and keep
 * snapshots. toPrintStrings restores those snapshots and loads a template. It fills the template's
 * #{...} placeholders in a fixed sequence, splits the result into lines, then appends coupon,
 * invoice, third-party and remark blocks. The PrintOrderInfo getters answer from the snapshots and
 * the ticket, so they do not depend on printing having run.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.net.Uri;
import android.text.TextUtils;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import dao.PendingOrderRefundDao;
import app.db.DbHelper;
import app.db.GratuityConfigHolder;
import app.db.GratuityRuleDao;
import app.db.PromotionRuleDao;
import app.db.ThirdPartyPaymentDao;
import app.db.TicketItemTable;
import app.db.TravelToCustomerRuleDao;
import app.db.UserCustomerAttributeDao;
import feature.FeatureFlags;
import app.promotion.coupon.PendingOrderConverter;
import app.promotion.coupon.PendingOrderConverterImpl;
import app.lanritro.PrintOrderInfo;
import json.JsonParser2;
import app.display.AppLogger;
import app.printer.AbstractEscPrinter;
import app.printer.BasePrinter;
import app.printer.CategorySorter;
import app.printer.PrintLayout;
import app.printer.TicketPrintRouter;
import app.print.PrintAction;
import app.selling.PaymentDiscountCalculator;
import app.selling.RestaurantTableHelper;
import app.hang.PosSettings;

import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.checkout.util.NumberUtil;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.sync.entity.SyncTicketGratuityRuleItem;
import cn.garravan.valririo.sync.entity.SyncTravelToCustomerRule;
import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.mo.TravelerPointTransferRuleParam;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.FileStorageUtil;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.PaymentUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.EBISUPaymentResponse;
import cn.valririo.www.vo.ReceiptPrintContext;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fields such as ticket, uid, products, ticketItems, printer, printUtil, template, isAdvancedMode,
 * maxLineLen and the sum and tax maps are not declared here and come from AbstractReceiptPrint.
 * toPrintStrings rewrites many of them on every call, which is why it is synchronized.
 */
public class TicketReceiptRenderer extends AbstractReceiptPrint implements PrintOrderInfo {
    /**
     * Read only by getPrintTimes, which picks AppConfig.reprintTimes when true and
     * AppConfig.printTimes otherwise.
     */
    private boolean reprint;

    /**
     * Chooses the item model used everywhere below. 0 and 7 use products, and 1, 2, 3, 6, 8 and 9
     * use ticketItems. Any other value fills neither list, so no item lines are produced. Type 3
     * skips the drawer check, 7 replaces the store name, 8 changes the print action and 2 adds
     * order-source lines.
     */
    protected int ticketType = 0;
    /**
     * Printed in double size in place of #{档口}. The four-argument constructor leaves it empty, so
     * the placeholder then prints only the size commands.
     */
    protected String stallName = "";

    int itemNameWidth = 20;
    int itemPriceWidth = 12;

    /**
     * When non-null, toPrintStrings appends a coupon section after the receipt body with the
     * coupon code as a barcode and, optionally, a wallet QR code.
     */
    protected Coupon coupon;

    /**
     * Accumulated in initItems. A weighed product counts as 1, any other item counts by its
     * quantity, and items whose product uid equals the constant checked there are not counted. For
     * example, 2 of one item plus a weighed 0.35 gives 3.
     */
    protected BigDecimal totalQuantity = BigDecimal.ZERO;
    /**
     * Size of the list passed to the constructor, taken before any merging. It is printed for
     * #{行数}, so merged duplicates still count separately.
     */
    protected int itemCount = 0;
    /**
     * When false, fillPayments is told not to print payments. The E-invoice check in
     * toPrintStrings can set it false, and it stays false for later calls on this instance.
     */
    private boolean printPayments = true;
    /**
     * Product uid to discount value, filled by loadProductPayments only when switch 6 is off.
     * initItems multiplies the value by the item quantity to get the print amount.
     */
    private HashMap<Long, BigDecimal> productDiscountMap = new HashMap<>();
    /**
     * Pay-method key to the total discount assigned to that method across all items. It is cleared
     * at the start of initItems, so it reflects one pass over the items.
     */
    private final HashMap<Integer, BigDecimal> payMethodAmounts = new HashMap<>();
    /**
     * Set by computeCouponColumnWidths just before coupon rows are built, and used by
     * buildCouponRow. The initial values matter only if rows were built without that call.
     */
    private int couponNameWidth = 20;
    private int couponQtyWidth = 12;
    /**
     * The item lists are merged, sorted and possibly reversed during printing. Each toPrintStrings
     * call therefore starts from fresh copies of these snapshots, which keeps repeated prints
     * identical.
     */
    private List<Product> productSnapshot;
    private List<SdkTicketItem> itemSnapshot;
    /**
     * Copies of the session customer's coupon lists taken at construction, so later changes to
     * that list do not alter this receipt. The elements themselves are shared, not copied.
     */
    private List<CustomerCoupon> customerCoupons;
    private List<CustomerPromotionCoupon> promotionCoupons;


    /**
     * The order of steps matters. uid must be set before loadProductPayments reads it, and
     * productDiscountMap must be filled before initItems reads it. checkDrawerPayment runs last,
     * using the pay methods of the finished ticket.
     */
    public TicketReceiptRenderer(Ticket ticket, Object list, int type, Coupon coupon) {
        this.ticketType = type;
        this.ticket = ticket;
        this.coupon = coupon;
        uid = ticket.getSdkTicket().getUid();
        copyCustomerLists();

        // Switch 6 selects the discount model. When it is on, initItems computes discounts per
        // payment through DiscountAllocator. When it is off, the product discount map is loaded
        // here and applied per product.
        if (!FeatureSwitch.isEnabled(6)) {
            loadProductPayments();
        }
        initItems(list);

        hasLogo = true;
        checkDrawerPayment(type);
    }

    /**
     * Same setup as the other constructor plus the stall name. Any change to the setup order has
     * to be made in both.
     */
    public TicketReceiptRenderer(Ticket ticket, Object list, int type, Coupon coupon, String stallName) {
        this.ticketType = type;
        this.ticket = ticket;
        this.coupon = coupon;
        uid = ticket.getSdkTicket().getUid();
        this.stallName = stallName;
        copyCustomerLists();

        if (!FeatureSwitch.isEnabled(6)) {
            loadProductPayments();
        }
        initItems(list);

        hasLogo = true;
        checkDrawerPayment(type);
    }


    /**
     * Returns the live map, not a copy. Its contents are valid only after the constructor and are
     * reset whenever initItems runs.
     */
    public HashMap<Integer, BigDecimal> getPayMethodAmounts() {
        return payMethodAmounts;
    }

    /**
     * Centers each line of a multi-line text separately, because centerText works on one line. For
     * example, "A\nB" adds the centered lines for "A" and then for "B". Text with no newline is
     * centered as one line.
     */
    private void addPrintLines(ArrayList<String> printStrings, String info) {
        if (info.contains("\n")) {
            String[] printInfoArr = info.split("\n");
            for (String printInfo : printInfoArr) {
                printStrings.addAll(printUtil.centerText(printInfo));
            }
        } else {
            printStrings.addAll(printUtil.centerText(info));
        }
    }

    //填充优惠劵数据
    private String fillCouponDetails(String printLine, ArrayList<TicketUsedCoupon> coupons) {
        // Group 1 captures the body between a line that starts with "#item-优惠券使用明细" and the next
        // "#item". That body is repeated once per coupon with its placeholders filled. For
        // example, a body "#{名称} #{数量}\n" and two coupons yield two filled lines in place of the
        // whole item block.
        String regex = "#item-优惠券使用明细[^\\r\\n]*(?:\\n)([\\s\\S]*?)#item[ \\t]*(?:\\n)?";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(printLine);
        StringBuffer sb = new StringBuffer();
        boolean find = false;
        while (matcher.find()) {
            find = true;
            String unitString = matcher.group(1);
            StringBuilder sbStr = new StringBuilder();
            for (TicketUsedCoupon coupon : coupons) {
                sbStr.append(fillCouponPlaceholders(unitString, coupon));
            }
            // quoteReplacement keeps "$" or "\" in coupon names from being read as group
            // references by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(sbStr.toString()));
        }
        // With no item block found the method returns an empty string. The caller then replaces
        // the enclosing start/end block with nothing.
        if (!find) {
            return "";
        }
        matcher.appendTail(sb);
        printLine = sb.toString();
        return printLine;
    }

    /**
     * True only when the template contains #{E-Invoice} and at least one payment's method name
     * carries the N mark in full-width or ASCII parentheses. The caller uses it to suppress the
     * payment lines.
     */
    private boolean hasEInvoicePayment(String line, List<SdkTicketPayment> payments) {
        if (line.contains("#{E-Invoice}")) {
            for (SdkTicketPayment p : payments) {
                if (containsNMark(PaymentUtil.getPayMethodName(p))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the customer in the in-memory session state first and falls back to the ticket's
     * customer. A uid of 0 is treated as no customer, and the line is returned unchanged.
     */
    private String fillCustomerAttributes(String printLine) {
        SdkCustomer customer = (RamStatic.sdkUserState == null || RamStatic.sdkUserState.state == null)
                ? null : RamStatic.sdkUserState.state.sdkCustomer;
        if (customer == null) {
            customer = ticket.getSdkTicket().getSdkCustomer();
        }

        if (customer == null || customer.getUid() == 0) {
            return printLine;
        }

        HashMap<String, String> archives = customer.getCustomerArchives();
        UserCustomerAttributeDao systemAttributeDao = UserCustomerAttributeDao.getInstance();
        ArrayList<SyncUserCustomerAttribute> customerAttributes = systemAttributeDao.query(null, null);
        List<SyncUserCustomerAttribute> needRemoveList = new ArrayList<>(6);
        // Only attributes whose key contains "attribute" are kept. Each kept attribute turns #{its
        // value} into the customer's archive entry stored under its key. For example, key
        // "attribute1" with value "Level" replaces #{Level} with archives.get("attribute1"). A
        // missing or empty archive value leaves the placeholder in place.
        for (SyncUserCustomerAttribute customerAttribute : customerAttributes) {
            if (!customerAttribute.getAttributeKey().contains("attribute")) {
                needRemoveList.add(customerAttribute);
            }
        }
        customerAttributes.removeAll(needRemoveList);
        for (SyncUserCustomerAttribute customerAttribute : customerAttributes) {
            String attributeKey = customerAttribute.getAttributeKey();
            String attributeValue = customerAttribute.getAttributeValue();

            if (archives != null && archives.size() > 0) {
                String value = archives.get(attributeKey);

                if (StringUtil.isNotEmpty(value)) {
                    String matchStr = "#{" + attributeValue + "}";
                    if (printLine.contains(matchStr)) {
                        printLine = printLine.replace(matchStr, value);
                    }
                }
            }
        }
        return printLine;
    }

    /**
     * Deep-copies every product into a new LinkedList, so edits during printing never reach the
     * snapshot or the caller's list.
     */
    private List<Product> copyProducts(List<Product> source) {
        List<Product> copiedList = new LinkedList<>();
        for (Product product : source) {
            copiedList.add(product.deepCopy());
        }
        return copiedList;
    }

    /**
     * Clones each item into a list of the same size. The checked CloneNotSupportedException is
     * rethrown unchecked so that the constructors and restoreItemsFromSnapshot need no handling.
     */
    private List<SdkTicketItem> cloneItems(List<SdkTicketItem> source) {
        List<SdkTicketItem> copiedList = new ArrayList<>(source.size());
        for (SdkTicketItem item : source) {
            try {
                copiedList.add((SdkTicketItem) item.clone());
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException("Cannot copy receipt item", e);
            }
        }
        return copiedList;
    }

    /**
     * DiscountAllocator.computePaymentDiscounts splits one item's discount over the ticket's
     * payments. Each share is added into payMethodAmounts and the shares are summed. For example,
     * shares of 1.20 to method 1 and 0.80 to method 2 return 2.00, and the map grows by those
     * amounts.
     */
    private BigDecimal applyPaymentDiscounts(
            List<SdkDiscountDetail> discountDetails,
            BigDecimal quantity) {
        BigDecimal totalDiscount = BigDecimal.ZERO;
        for (Map.Entry<Integer, BigDecimal> entry : DiscountAllocator.computePaymentDiscounts(
                ticket.getSdkTicketpayments(),
                discountDetails,
                quantity).entrySet()) {
            BigDecimal existing = payMethodAmounts.get(entry.getKey());
            payMethodAmounts.put(entry.getKey(), existing == null ? entry.getValue() : existing.add(entry.getValue()));
            totalDiscount = totalDiscount.add(entry.getValue());
        }
        return totalDiscount;
    }

    //构建购物卡信息
    private String buildShoppingCardText() {
        String shoppingCardCostStr = "";
        List<ShoppingCardCost> shoppingCardCostList = this.ticket.getShoppingCardCostList();
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            List<ShoppingCardCost> mergeList = new ArrayList<ShoppingCardCost>(shoppingCardCostList.size());
            Map<Long, BigDecimal> map = new HashMap<Long, BigDecimal>();

            for (ShoppingCardCost original : shoppingCardCostList) {
                boolean found = false;
                for (ShoppingCardCost merged : mergeList) {
                    // Linear scan of the merged list, so n charges cost up to n² comparisons. The
                    // map holds the running sum for each uid kept in mergeList.
                    if (merged.getUid() == original.getUid()) {
                        BigDecimal sumAmount = map.get(merged.getUid()).add(original.getAmount());
                        map.put(merged.getUid(), sumAmount);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    mergeList.add(original);
                    map.put(original.getUid(), original.getAmount());
                }
            }

            for (ShoppingCardCost shoppingCardCost : mergeList) {
                //空卡
                if (shoppingCardCost.getName() == null) {
                    continue;
                }

                String cardExpiredMsg;
                String startUseDatetime = shoppingCardCost.getStartUseDateTime();
                String expireDatetime = shoppingCardCost.getExpireDateTime();
                // Each date is cut to its first ten characters, so a non-empty value must be at
                // least that long. Which message is used depends on which of start and expiry are
                // present. With neither, the card is shown as permanently valid.
                if (!StringUtil.isEmpty(startUseDatetime)) {
                    if (!StringUtil.isEmpty(expireDatetime)) {
                        cardExpiredMsg = "此卡有效期:[" + startUseDatetime.substring(0, 10) + "至" + expireDatetime.substring(0, 10) + "]";
                    } else {
                        cardExpiredMsg = "此卡有效期:" + startUseDatetime.substring(0, 10) + "起";
                    }
                } else {
                    if (!StringUtil.isEmpty(expireDatetime)) {
                        cardExpiredMsg = "此卡有效期:至" + expireDatetime.substring(0, 10);
                    } else {
                        cardExpiredMsg = "此卡有效期:永久有效";

                    }
                }

                BigDecimal amount = map.get(shoppingCardCost.getUid());
                boolean reverse = ticket.getSdkTicket().getReversed() == 1;
                boolean refund = ticket.getSdkTicket().getRefund() == 1;
                // For refunds and reversals the used amount is negated, and the balance is left
                // out of the line.
                if (reverse || refund) {
                    amount = amount.negate();
                }

                String payAmountMsg = "本次使用：" + MoneyUtil.formatMoney(amount) + ",";

                String shoppingCardBalance;
                String shoppingCardName = shoppingCardCost.getName() == null ? "" : shoppingCardCost.getName();
                BigDecimal balance = shoppingCardCost.getBalance();
                if (reverse || refund || balance == null) {
                    shoppingCardBalance = "[" + shoppingCardName + "]" + payAmountMsg + cardExpiredMsg + "\n";
                } else {
                    // Prints the balance minus this use. For example, a balance of 100.00 with
                    // 15.00 used prints 85.00 as available.
                    shoppingCardBalance = "[" + shoppingCardName + "]可用余额：" + MoneyUtil.formatMoney(balance.subtract(amount)) + "," + payAmountMsg + cardExpiredMsg + "\n";
                }
                shoppingCardCostStr += shoppingCardBalance;
            }
        }

        // The section header is added only when at least one card line was built, so callers get
        // an empty string otherwise.
        if (!StringUtil.isEmpty(shoppingCardCostStr)) {
            shoppingCardCostStr = "* 购物卡信息:\n" + shoppingCardCostStr;
        }
        AppLogger.debug("shoppingCardCost......str=" + shoppingCardCostStr);
        return shoppingCardCostStr;
    }

    /**
     * The space left after the three header words is split 70/30. For example, with maxLineLen 48
     * and a header width of 16, available = (48-16)*7/10 = 22. If the quantity and discount labels
     * measure 10, the name column is 32 and the quantity column gets 48-32 = 16.
     */
    private void computeCouponColumnWidths() {
        String couponHeader = getResourceString(R.string.coupon_name)
                + getResourceString(R.string.qty)
                + getResourceString(R.string.discount_money);
        int usedLen = StringUtil.getPrintWidth(couponHeader, printer);
        int available = (maxLineLen - usedLen) * 7 / 10;
        couponNameWidth = available + StringUtil.getPrintWidth(
                getResourceString(R.string.qty) + getResourceString(R.string.discount_money),
                printer);
        couponQtyWidth = maxLineLen - couponNameWidth;
    }

    /**
     * Rebuilds the used-coupon list from the ticket's discount details. Only details whose
     * promotion rule is found with useType 1 become rows, and the amount is rounded HALF_UP to 2
     * places. Each detail costs one database query.
     */
    private ArrayList<TicketUsedCoupon> buildUsedCoupons() {
        ArrayList<TicketUsedCoupon> usedCoupons = new ArrayList<>();
        List<TicketDiscountDetailDto> discountDetails = ticket.getSdkTicket().getDiscountDetails();
        if (ListUtils.isNotEmpty(discountDetails)) {
            for (TicketDiscountDetailDto dto : discountDetails) {
                ArrayList<SdkPromotionRule> sdkPromotionRules = PromotionRuleDao.getInstance().query("uid=?", new String[]{dto.getPromotionRuleUid() + ""});
                if (sdkPromotionRules.size() > 0 && sdkPromotionRules.get(0).getUseType() == 1) {
                    TicketUsedCoupon coupon = new TicketUsedCoupon();
                    coupon.setName(dto.getActivityName());
                    coupon.setCount(dto.getDiscountTimes());
                    coupon.setTotalDiscountPrice(dto.getDiscountTotalAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
                    usedCoupons.add(coupon);
                }
            }
        }
        return usedCoupons;
    }

    /**
     * Joins the name and job number of every guider with a non-zero uid, separated by commas. For
     * example, A with number 7 and B with number 9 give "A,B" and "7,9". When no guider qualifies,
     * both placeholders get the guider_null text.
     */
    private String fillGuiderInfo(String printLine) {
        String guiderName = null;//导购员
        String guiderNumber = null;//导购员编号

        List<SdkSaleGuider> saleGuiderList = ticket.getSaleGuiderList();
        if (ListUtils.isNotEmpty(saleGuiderList)) {
            StringBuilder guiderNameBuilder = new StringBuilder(32);
            StringBuilder guiderNumberBuilder = new StringBuilder(32);
            for (SdkSaleGuider sdkSaleGuider : saleGuiderList) {
                if (sdkSaleGuider.getGuiderUid() != 0L) {
                    guiderNameBuilder.append(sdkSaleGuider.getGuiderName());
                    guiderNameBuilder.append(",");

                    guiderNumberBuilder.append(sdkSaleGuider.getGuiderJobNumber());
                    guiderNumberBuilder.append(",");
                }
            }
            // Both builders grow together, so checking one length is enough before trimming the
            // trailing comma from each.
            if (guiderNameBuilder.length() > 0) {
                guiderNameBuilder.deleteCharAt(guiderNameBuilder.length() - 1);
                guiderNumberBuilder.deleteCharAt(guiderNumberBuilder.length() - 1);
                guiderName = guiderNameBuilder.toString();
                guiderNumber = guiderNumberBuilder.toString();
            }
        }

        if (guiderName != null) {
            printLine = printLine.replace("#{导购员}", guiderName);
        } else {
            printLine = printLine.replace("#{导购员}", getResourceString(R.string.guider_null));

        }
        if (guiderNumber != null) {
            printLine = printLine.replace("#{导购员编号}", guiderNumber);
        } else {
            printLine = printLine.replace("#{导购员编号}", getResourceString(R.string.guider_null));
        }
        return printLine;
    }

    /**
     * Does nothing when the session state is absent. Each list is copied only when non-empty, so
     * the fields stay null otherwise.
     */
    private void copyCustomerLists() {
        if (RamStatic.sdkUserState == null || RamStatic.sdkUserState.state == null) {
            return;
        }
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.state.customerCoupons)) {
            customerCoupons = new ArrayList<CustomerCoupon>(RamStatic.sdkUserState.state.customerCoupons);
        }
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.state.promotionCoupons)) {
            promotionCoupons = new ArrayList<CustomerPromotionCoupon>(RamStatic.sdkUserState.state.promotionCoupons);
        }
    }

    /**
     * Runs only for advanced templates that contain the coupon item marker. Web orders first have
     * their used coupons rebuilt from discount details. Each start/end block holding the marker is
     * replaced by its filled content, or by nothing when there are no coupons.
     */
    private String fillCouponUsageBlock(String printLine) {
        if (isAdvancedMode && printLine.contains("#item-优惠券使用明细")) {
            if (!TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
                ticket.setTicketUsedCoupons(buildUsedCoupons());
            }

            ArrayList<TicketUsedCoupon> coupons = ticket.getTicketUsedCoupons();

            // Group 1 is a block's body. The start marker may carry an optional "-name<...>"
            // suffix, and trailing spaces plus one newline after either marker are consumed with
            // it.
            String blockRegex = "#\\{:start\\}(?:-[^\\r\\n<>]+<[^\\r\\n>]*>)?[ \\t]*(?:\\n)?([\\s\\S]*?)#\\{:end\\}[ \\t]*(?:\\n)?";
            Pattern pattern = Pattern.compile(blockRegex);
            Matcher matcher = pattern.matcher(printLine);
            StringBuffer sb = new StringBuffer();
            boolean find = false;
            // Blocks without the marker are not appended here. appendReplacement copies everything
            // since the last append point, so such blocks survive unchanged in the output.
            while (matcher.find()) {
                String unitString = matcher.group(1);
                if (unitString.contains("#item-优惠券使用明细")) {
                    find = true;
                    // 填充内容
                    String replacement = ListUtils.isNotEmpty(coupons) ? fillCouponDetails(unitString, coupons) : "";
                    // 使用 Matcher.quoteReplacement 防止特殊字符被解析
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                }
            }

            // With no matching block the original text is returned, because appendTail was never
            // reached.
            if (!find) {
                return printLine;
            }
            matcher.appendTail(sb);
            printLine = sb.toString();
        }
        return printLine;
    }

    /**
     * Runs only when FeatureFlags is enabled. Only the first payment record whose reserve field
     * starts with "{" is used: its JSON is parsed and each print line is added. The method then
     * returns, even when parsing yields no lines.
     */
    private void addExtraPaymentPrints(ArrayList<String> printStrings) {
        if (!FeatureFlags.isEnabled()) {
            return;
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        List<SdkThirdPartyPayment> payments = ThirdPartyPaymentDao.getInstance().query("sn=?", new String[]{sdkTicket.getSn()});
        if (!ListUtils.isNotEmpty(payments)) {
            return;
        }

        // 只处理第一条带 JSON 附加信息的支付记录
        for (SdkThirdPartyPayment payment : payments) {
            if (TextUtils.isEmpty(payment.getReserve1()) || !payment.getReserve1().startsWith("{")) {
                continue;
            }
            EBISUPaymentResponse response = JsonParser2.parse(payment.getReserve1(), EBISUPaymentResponse.class);
            if (response != null && ListUtils.isNotEmpty(response.getPrints())) {
                for (String receiptInfo : response.getPrints()) {
                    printStrings.add(receiptInfo + printer.newlineText);
                }
            }
            return;
        }
    }

    /**
     * Adds at most one signature image. When the remark starts with the payment-number label, the
     * text after the label up to the first comma, or failing that the first hyphen, names a png
     * under the Sig directory. For example, "<label>123,x" looks for Sig/123.png. Otherwise the
     * first existing png named after a payment's payUid is used.
     */
    private void addSignatureImages(ArrayList<String> printStrings) {
        if (!FeatureFlags.isEnabled()) {
            return;
        }
        String signatureDir = FileStorageUtil.getRootDir() + File.separator + "Sig";
        String remark = ticket.getRemark();
        String payNo = ManagerApp.getInstance().getString(R.string.pos_platform_payment_no);
        if (!TextUtils.isEmpty(remark) && remark.startsWith(payNo)) {
            int index = remark.indexOf(",");
            if (index > 0) {
                String imgPath = signatureDir + File.separator + remark.substring(payNo.length(), index) + ".png";
                if (FileStorageUtil.exists(imgPath)) {
                    addSignatureImage(printStrings, imgPath);
                    return;
                }
            }
            index = remark.indexOf("-");
            if (index > 0) {
                String imgPath = signatureDir + File.separator + remark.substring(payNo.length(), index) + ".png";
                if (FileStorageUtil.exists(imgPath)) {
                    addSignatureImage(printStrings, imgPath);
                    return;
                }
            }
        }
        SdkTicket sdkTicket = ticket.getSdkTicket();
        List<SdkThirdPartyPayment> payments = ThirdPartyPaymentDao.getInstance().query("sn=?", new String[]{sdkTicket.getSn()});
        if (!ListUtils.isNotEmpty(payments)) {
            return;
        }
        for (SdkThirdPartyPayment payment : payments) {
            String imgPath = signatureDir + File.separator + payment.getPayUid() + ".png";
            if (FileStorageUtil.exists(imgPath)) {
                addSignatureImage(printStrings, imgPath);
                return;
            }
        }
    }

    /**
     * Emits the image path wrapped in an #img-bmp{...} command line for the printer layer.
     */
    private void addSignatureImage(ArrayList<String> printStrings, String imagePath) {
        printStrings.add("#img-bmp{" + imagePath + "}");
    }

    /**
     * Skipped for refunds and reversals. Only the first third-party payment's extra print info is
     * used, printed as centered text A, then a QR command, then centered text B, each only when
     * non-empty.
     */
    private void addExtPrintInfo(ArrayList<String> printStrings) {
        if (ticket.getSdkTicket().getRefund() != 1
                && ticket.getSdkTicket().getReversed() != 1) {
            //退货、反结单不处理
            List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance().query("sn=?", new String[]{"" + ticket.getSdkTicket().getSn()});

            if (thirdPartyPayments.size() > 0) {
                SdkThirdPartyPayment.ExtPrintInfo extPrintInfo = thirdPartyPayments.get(0).getExtPrintInfo();
                if (extPrintInfo != null) {
                    if (!TextUtils.isEmpty(extPrintInfo.getPrintInfoA())) {
                        addPrintLines(printStrings, extPrintInfo.getPrintInfoA());
                    }

                    if (!TextUtils.isEmpty(extPrintInfo.getQrInfo())) {
                        String qrLine = "#QRC{" + extPrintInfo.getQrInfo() + "}";
                        printStrings.add(qrLine);
                    }

                    if (!TextUtils.isEmpty(extPrintInfo.getPrintInfoB())) {
                        addPrintLines(printStrings, extPrintInfo.getPrintInfoB());
                    }
                }
            }
        }
    }

    /**
     * Suggestions print only for plain in-store tickets with no gratuity yet and gratuity enabled.
     * They are skipped for refunds, reversals, web orders, or when there are no rules.
     */
    private void addTipSuggestions(ArrayList<String> printStrings) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        boolean isReversed = sdkTicket.getReversed() == 1;
        boolean isRefund = sdkTicket.getRefund() == 1;
        if (isReversed || isRefund
                || !TextUtils.isEmpty(sdkTicket.getWebOrderNo())
                || !(sdkTicket.getGratuity() == null || sdkTicket.getGratuity().signum() == 0)
                || !GratuityConfigHolder.instance.isEnabled()) {
            return;
        }
        ArrayList<SyncTicketGratuityRuleItem> list = GratuityRuleDao.instance.query(null, null);
        if (!ListUtils.isNotEmpty(list)) {
            return;
        }

        printStrings.add("Add Tip" + printer.newlineText);
        printStrings.add(printUtil.solidLine());

        // The tip base is the sum of item totals for SdkTicketItem types, or of product amounts
        // for types 0 and 7.
        BigDecimal tipRegularAmount = BigDecimal.ZERO;
        if (ticketType != 0 && ticketType != 7) {
            for (SdkTicketItem ticketItem : ticketItems) {
                tipRegularAmount = tipRegularAmount.add(ticketItem.getTotalAmount());
            }
        } else {
            for (Product product : products) {
                tipRegularAmount = tipRegularAmount.add(product.getAmount());
            }
        }

        // tip = base × rate / 100, rounded HALF_UP to DefaultDigit places and then through
        // getMoneyAfterRound. The suggested total adds the tip to the ticket total. For example, a
        // base of 50.00 at 15 gives 7.50, and with a ticket total of 52.00 it shows 59.50.
        for (int i = 0; i < list.size(); i++) {
            BigDecimal tipRate = list.get(i).getRate();
            BigDecimal tipAmount = NumberUtil.getMoneyAfterRound(
                    tipRegularAmount.multiply(tipRate).divide(NumberUtil.OneHundred, NumberUtil.DefaultDigit, RoundingMode.HALF_UP));
            BigDecimal tipTotal = sdkTicket.getTotalAmount().add(tipAmount);
            String tipSuggestionLine = getResourceString(R.string.print_gratuity_recommend,
                    MoneyUtil.formatDecimal(tipRate) + "%",
                    CurrencyConfig.symbol + MoneyUtil.formatCurrency(MoneyUtil.formatDecimal(tipAmount)),
                    CurrencyConfig.symbol + MoneyUtil.formatCurrency(MoneyUtil.formatDecimal(tipTotal))) + printer.newlineText;

            printStrings.add(tipSuggestionLine);
        }

        // Blank lines and two ruled fields give the customer room to write a tip and a total by
        // hand.
        printStrings.add(printer.newlineText);
        printStrings.add(printer.newlineText);
        printStrings.add("----------------   ----------------" + printer.newlineText);
        printStrings.add("     Tip                Total      " + printer.newlineText);
        printStrings.add(printUtil.solidLine());
    }

    /**
     * Appends the reversal remark left-aligned, and only when the ticket has one.
     */
    private void addReverseRemark(ArrayList<String> printStrings) {
        if (!TextUtils.isEmpty(ticket.getReverRemark())) {
            String reverseStr = getResourceString(R.string.remark_of_reverse_receipt) + ticket.getReverRemark();
            printStrings.addAll(printUtil.leftWithMarkers(reverseStr));
        }
    }

    /**
     * Returns at once unless the template contains one of the invite placeholders. Only the first
     * enabled rule is used. The visit count adds 1 and the amount adds this ticket's total to the
     * customer's history. For example, 3 earlier visits and 200.00 spent plus a 50.00 ticket give
     * 4 and 250.00.
     */
    private String fillTravelInvite(String printLine) {   //处理【邀请散客转会员】文案
        if (!printLine.contains("#{邀请散客转会员文案}")
                && !printLine.contains("#{邀请散客转会员二维码}")) {
            return printLine;
        }


        if (ticket.getTravelCustomer() != null) {
            List<SyncTravelToCustomerRule> travelToCustomerRuleList = TravelToCustomerRuleDao.instance.query("enabled=?", new String[]{"1"});
            if (ListUtils.isNotEmpty(travelToCustomerRuleList)) {
                SyncTravelToCustomerRule travelToCustomerRule = travelToCustomerRuleList.get(0);
                if (StringUtil.isNotEmpty(travelToCustomerRule.getTicketInviteInfo())) {
                    int travelConSumCount = ticket.getTravelCustomer().getTotalQuantity() + 1;
                    BigDecimal consumptionAmount = ticket.getTravelCustomer().getTotalAmount().add(ticket.getSdkTicket().getTotalAmount());
                    String createDataTime = ticket.getTravelCustomer().getTravelCreateDatetime();
                    String conCreateDateTime = StringUtil.isEmpty(createDataTime) ? "" : createDataTime;

                    String infoVal = travelToCustomerRule.getTicketInviteInfo()
                            .replace("{首次消费时间}", conCreateDateTime)
                            .replace("{消费次数}", "" + travelConSumCount)
                            .replace("{累计消费金额}", MoneyUtil.formatMoney(consumptionAmount));

                    //如果散客规则开启了【积分转会员】功能  需要重新计算积分情况
                    if (travelToCustomerRule.getPointTransferRule() == 1) {
                        String travelPointTransferRuleParamStr = travelToCustomerRule.getPointTransferRuleParam();
                        // The points-per-amount ratio is rounded to 2 places before multiplying.
                        // For example, 1 point per 3 becomes 0.33, and 300 spent gives 99.00
                        // rather than 100.
                        TravelerPointTransferRuleParam travelerPointTransferRuleParam = JsonUtil.getGson().fromJson(travelPointTransferRuleParamStr, TravelerPointTransferRuleParam.class);
                        BigDecimal point = travelerPointTransferRuleParam.getPoint().divide(travelerPointTransferRuleParam.getAmount(), 2,
                                RoundingMode.HALF_UP).multiply(consumptionAmount);
                        infoVal = infoVal.replace("{累计积分}", MoneyUtil.formatDecimal(point));
                    }
                    // The invite text is wrapped to the line width before insertion, because it
                    // replaces a placeholder inside a single template line.
                    printLine = printLine.replace("#{邀请散客转会员文案}", printUtil.wrapToWidth(infoVal, maxLineLen));


                    String storeWebSizeFullDomain = PosSettings.getStoreWebSizeFullDomain();
                    if (StringUtil.isNotEmpty(storeWebSizeFullDomain)) {
                        String url = "https://" + storeWebSizeFullDomain + "/m/vi/" + ticket.getTravelCustomer().getBuyerId() + "/" + DateUtils2.getTodayCompactDate();
                        AppLogger.info("tester   会员邀请注册url:", url);
                        // Legacy templates need the QR command wrapped around the address, while
                        // advanced templates take the bare address.
                        if (!isAdvancedMode) {
                            printLine = printLine.replace("#{邀请散客转会员二维码}", "#QRC{" + url + "}");
                        } else {
                            printLine = printLine.replace("#{邀请散客转会员二维码}", url);
                        }
                    }

                }
            }
        }
        // Clears any placeholder left unfilled, for example when there is no guest customer, no
        // enabled rule, no invite text or no store domain.
        printLine = printLine.replace("#{邀请散客转会员文案}", "").replace("#{邀请散客转会员二维码}", "");

        return printLine;
    }

    /**
     * With no coupons the #{优惠券使用明细} block is stripped, except in advanced mode. Otherwise column
     * widths are computed, then a header row, one row per coupon and a closing rule replace the
     * placeholder.
     */
    private String fillCouponTable(String printLine) {
        ArrayList<TicketUsedCoupon> coupons = ticket.getTicketUsedCoupons();
        if (!ListUtils.isNotEmpty(coupons)) {
            printLine = ReceiptTemplateKt.stripBlockUnlessAdvanced(this, printLine, "#{优惠券使用明细}");
        } else {
            computeCouponColumnWidths();

            StringBuilder couponDetailSb = new StringBuilder(256);
            String couponStr = buildCouponRow(getResourceString(R.string.coupon_name), getResourceString(R.string.qty),
                    getResourceString(R.string.discount_money));
            couponDetailSb.append(couponStr);
            for (TicketUsedCoupon coupon : coupons) {
                couponStr = buildCouponRow(coupon.getName(), coupon.getCount() + "", MoneyUtil.formatMoney(coupon.getTotalDiscountPrice()));
                couponDetailSb.append(couponStr);
            }

            couponStr = printUtil.solidLine();
            couponDetailSb.append(couponStr);
            printLine = printLine.replace("#{优惠券使用明细}", couponDetailSb.toString());
        }
        return printLine;
    }

    /**
     * Appends a rule followed by day sequence, order source, source number, name, phone and
     * address. Each appears only when non-empty, and all except the source number are in double
     * size.
     */
    private void addOrderSourceLines(BasePrinter printer, ArrayList<String> printStrings) {
        printStrings.add(printUtil.solidLine());
        String saleNo;

        if (!android.text.TextUtils.isEmpty(ticket.getDaySeq())) {
            saleNo = getResourceString(R.string.table_receipt_dayseq) + printer.doubleSizeText + ticket.getDaySeq() + printer.normalText + printer.newlineText;
            printStrings.add(saleNo);
        }

        if (!android.text.TextUtils.isEmpty(ticket.getOrderSource())) {
            saleNo = getResourceString(R.string.takeout_source_name) + printer.doubleSizeText + ticket.getOrderSource() + printer.normalText + printer.newlineText;
            printStrings.add(saleNo);
        }

        if (!android.text.TextUtils.isEmpty(ticket.getOrderSourceSn())) {
            saleNo = getResourceString(R.string.takeout_order_no) + ticket.getOrderSourceSn() + printer.newlineText;
            printStrings.add(saleNo);
        }

        if (!android.text.TextUtils.isEmpty(ticket.getOrderName())) {
            saleNo = getResourceString(R.string.name_str) + printer.doubleSizeText + ticket.getOrderName() + printer.normalText + printer.newlineText;
            printStrings.add(saleNo);
        }


        if (!android.text.TextUtils.isEmpty(ticket.getOrderTel())) {
            saleNo = getResourceString(R.string.tel_str) + printer.doubleSizeText + ticket.getOrderTel() + printer.normalText + printer.newlineText;
            printStrings.add(saleNo);
        }

        if (!android.text.TextUtils.isEmpty(ticket.getOrderAddress())) {
            String name = getResourceString(R.string.addr_str);
            String address = ticket.getOrderAddress();

            // If the label plus the double-width address is wider than the line, the label goes on
            // its own line and the address is wrapped in double size. Otherwise both share one
            // line.
            if ((StringUtil.getScaledWidth(name, false, printer) + StringUtil.getScaledWidth(address, true,
                    printer)) > maxLineLen) {
                name = getResourceString(R.string.addr_str) + printer.newlineText;
                saleNo = printer.doubleSizeText;
                printStrings.add(name);
                printStrings.add(saleNo);

                printStrings.addAll(printUtil.wrapLines(address, true));

                saleNo = printer.normalText;
                printStrings.add(saleNo);
            } else {
                saleNo = name + printer.doubleSizeText + address + printer.normalText + printer.newlineText;
                printStrings.add(saleNo);
            }
        }
    }

    /**
     * Masks the last [...] group in the remark according to customerInfoMaskType, adds a label for
     * legacy templates, and lays the remark out by the font markers around #{备注}. The
     * shopping-card text is then appended.
     */
    private String fillRemarkPlaceholder(BasePrinter printer, String printLine) {
        String remark = ticket.getRemark();
        String shoppingCardCostStr = buildShoppingCardText();
        if (!TextUtils.isEmpty(remark)) {
            String regex = "\\[(.*?)]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(remark);
            String outCustomerInfo = null;
            // The loop keeps only the last bracketed group, so earlier groups stay unmasked.
            while (matcher.find()) {
                outCustomerInfo = matcher.group(1);
            }
            if (StringUtil.isNotEmpty(outCustomerInfo)) {
                String replaceStr = outCustomerInfo;
                // Type 1 masks the middle four of eleven digits, for example "13812345678" becomes
                // "138****5678". Type 2 handles 17 digits: "12345678901234567" becomes
                // "123---*******4567" and then "123-*******4567".
                if (AppSettings.customerInfoMaskType == 1) {
                    String pattern1 = "(\\d{3})\\d{4}(\\d{4})";
                    String replace = "$1****$2";
                    replaceStr = replaceStr.replaceAll(pattern1, replace);
                } else if (AppSettings.customerInfoMaskType == 2) {
                    String pattern1 = "(\\d{3})\\d{10}(\\d{4})";
                    String replace = "$1---*******$2";
                    replaceStr = replaceStr.replaceAll(pattern1, replace);
                    replaceStr = replaceStr.replace("---", "-");
                }
                AppLogger.info("outCustomerInfo:", outCustomerInfo);
                AppLogger.info("replaceStr:", replaceStr);
                remark = remark.replace(outCustomerInfo, replaceStr);
            }
            if (!isAdvancedMode) {
                String name = getResourceString(R.string.mark_str);
                remark = name + remark;
            }
        } else {
            remark = "";
        }

        StringBuilder linesStr = new StringBuilder();

        // A small-font or double-size wrapper around the placeholder is removed, and a matching
        // layout is chosen: leftWithMarkers or emphasizeLines. Without a wrapper, wrapText is
        // used.
        boolean smallRemark = false;
        if (printLine.contains(printer.smallFontText + "#{备注}" + printer.defaultText)) {
            printLine = printLine.replace(printer.smallFontText + "#{备注}" + printer.defaultText, "#{备注}");
            smallRemark = true;
        }

        boolean bigRemark = false;
        if (printLine.contains(printer.doubleSizeText + "#{备注}" + printer.normalText)) {
            printLine = printLine.replace(printer.doubleSizeText + "#{备注}" + printer.normalText, "#{备注}");
            bigRemark = true;
        }

        if (!TextUtils.isEmpty(remark)) {
            List<String> remarkLines;

            if (bigRemark) {
                remarkLines = printUtil.emphasizeLines(remark);
            } else if (smallRemark) {
                remarkLines = printUtil.leftWithMarkers(remark);
            } else {
                remarkLines = printUtil.wrapText(remark);
            }

            for (String remarkLine : remarkLines) {
                // Advanced templates have newline commands stripped from each remark line, so the
                // remark stays inside the template's own line. Legacy templates keep them.
                if (isAdvancedMode) {
                    linesStr.append(remarkLine.replace(printer.newlineText, ""));
                } else {
                    linesStr.append(remarkLine);
                }
            }
        }
        // The card text is added even when the remark is empty. It therefore prints only if the
        // template contains #{备注}.
        linesStr.append(shoppingCardCostStr);
        printLine = printLine.replace("#{备注}", linesStr.toString());
        return printLine;
    }

    /**
     * Fills one coupon's name, count and amount. A null name prints as empty.
     */
    private String fillCouponPlaceholders(String printLine, TicketUsedCoupon coupon) {
        printLine = printLine.replace("#{名称}", coupon.getName() == null ? "" : coupon.getName());
        printLine = printLine.replace("#{数量}", coupon.getCount() + "");
        printLine = printLine.replace("#{金额}", MoneyUtil.formatMoney(coupon.getTotalDiscountPrice()));
        return printLine;
    }


    /**
     * Runs only when the payments include a surcharge rule. For a refund, the items of the root
     * ticket are read instead, and nothing is loaded when no root uid is set. The discount details
     * of the first item are used for all products.
     */
    private void loadProductPayments() {
        //统计SdkTicketPayment按比例分摊附加单结账方法
        if (PaymentDiscountCalculator.Companion.hasSurchargeRule(this.ticket.getSdkTicketpayments())) {
            long proccessTicketUid = this.uid;
            if (this.ticket.getSdkTicket().getRefund() == 1) {
                //退货情况下
                if (this.ticket.getRootTickUid() == null) {
                    return;
                }
                proccessTicketUid = this.ticket.getRootTickUid();
            }
            List<SdkTicketItem> sdkTicketItems = TicketItemTable.getInstance().queryItems("ticketUid=?", new String[]{String.valueOf(proccessTicketUid)});
            if (ListUtils.isNotEmpty(sdkTicketItems)) {
                List<Long> productUids = new ArrayList<>();
                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                    productUids.add(sdkTicketItem.getSdkProduct().getUid());
                }
                HashMap<Long, BigDecimal> discountMap = PaymentDiscountCalculator.Companion.mapProductDiscounts(productUids, this.ticket.getSdkTicketpayments(), sdkTicketItems.get(0).getDiscountDetails());
                if (!discountMap.isEmpty()) {
                    productDiscountMap.putAll(discountMap);
                }
            }
        }
    }

    /**
     * The list argument is cast by ticket type, so passing the other element type fails with
     * ClassCastException. For types outside both groups nothing is cloned and the stored discount
     * is zero.
     */
    private void initItems(Object list) {
        payMethodAmounts.clear();
        boolean isAppointMode = ListUtils.isNotEmpty(ticket.getAppointmentUids());

        BigDecimal totalDiscount = BigDecimal.ZERO;
        if (ticketType != 0 && ticketType != 7) {
            if (ticketType == 1 || ticketType == 3 || ticketType == 2
                    || ticketType == 6 || ticketType == 8 || ticketType == 9) {
                // Items are cloned, so setting print amounts and discounts here never touches the
                // caller's list.
                ticketItems = cloneItems((List<SdkTicketItem>) list);
                itemCount = ticketItems.size();
                for (SdkTicketItem item : ticketItems) {
                    if (item.getSdkProduct() == null) {
                        continue;
                    }
                    //处理整单折扣算法
                    if (FeatureSwitch.isEnabled(6)) {
                        BigDecimal discountMoney = applyPaymentDiscounts(
                                item.getDiscountDetails(),
                                item.getQuantity());
                        totalDiscount = totalDiscount.add(discountMoney);
                        DiscountAllocator.accumulateItemDiscount(item, discountMoney, isAppointMode);
                    } else {
                        BigDecimal paymentDiscount = productDiscountMap.get(item.getSdkProduct().getUid());
                        if (paymentDiscount != null) {
                            BigDecimal printAmount = paymentDiscount.multiply(item.getQuantity());
                            totalDiscount = totalDiscount.add(paymentDiscount);
                            //处理整单折扣后的金额
                            item.setPrintAmount(printAmount);
                        }
                    }
                    if (item.getSdkProduct().getUid() != 999912388869479999L) {
                        //计算品项数量， 如果是称重商品添加数量为＋1，其他添加商品的数量
                        BigDecimal itemSaleQuantity = item.getSdkProduct().isWeighting() ? BigDecimal.ONE : item.getQuantity();
                        totalQuantity = totalQuantity.add(itemSaleQuantity);
                    }
                }
                // Taken after discounts are applied, so restored copies keep the computed print
                // amounts.
                itemSnapshot = cloneItems(ticketItems);
            }
        } else {
            List<Product> sdkProductList = new LinkedList<Product>();
            List<Product> sourceList = (List<Product>) list;
            itemCount = sourceList.size();
            for (Product product : sourceList) {
                // Discounts are applied to a deep copy. The quantity counted below is read from
                // the original product.
                Product cloneItem = product.deepCopy();
                //处理整单折扣算法
                if (FeatureSwitch.isEnabled(6)) {
                    BigDecimal discountMoney = applyPaymentDiscounts(
                            cloneItem.getDiscountDetails(),
                            cloneItem.getQty());
                    totalDiscount = totalDiscount.add(discountMoney);
                    DiscountAllocator.accumulateProductDiscount(cloneItem, discountMoney, isAppointMode);
                } else {
                    BigDecimal paymentDiscount = productDiscountMap.get(cloneItem.getSdkProduct().getUid());
                    if (paymentDiscount != null) {
                        BigDecimal printAmount = paymentDiscount.multiply(cloneItem.getQty());
                        totalDiscount = totalDiscount.add(paymentDiscount);
                        //处理整单折扣后的金额
                        cloneItem.setPrintAmount(printAmount);
                    }
                }
                cloneItem.setFlag(0);
                sdkProductList.add(cloneItem);

                if (product.getSdkProduct().getUid() != 999912388869479999L) {
                    //计算品项数量， 如果是称重商品添加数量为＋1，其他添加商品的数量
                    BigDecimal itemSaleQuantity = product.getSdkProduct().isWeighting() ? BigDecimal.ONE : product.getQty();
                    totalQuantity = totalQuantity.add(itemSaleQuantity);
                }
            }
            products = sdkProductList;
            productSnapshot = copyProducts(sdkProductList);
        }
        // Overwrites the ticket's payment discount total with the sum from this pass, which is
        // zero when no item had a discount.
        ticket.setPaymentDiscountAmount(totalDiscount);
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        AppLogger.debug("FFFFFF template = " + template);

        ReceiptPrintContext printContext = TicketPrintRouter.buildPrintContext(printer,
                ticket.getSdkRestaurantTables(),
                0,
                TicketPrintRouter.getTicketType(ticket),
                this);
        if (printContext == null) {
            return null;
        }

        // Restoring first undoes the merging and sorting done by the previous call.
        restoreItemsFromSnapshot();
        this.printer = printer;
        printUtil = new PrintLayout(this.printer);
        // Loads the template and sets isAdvancedMode, so it must run before setLayoutEnabled reads
        // that flag.
        initPrintWidth();
        printUtil.setLayoutEnabled(isAdvancedMode);

        // Running totals are reset here and handed to fillAmountInfo after the item lines are
        // built.
        BigDecimal zero = BigDecimal.ZERO;
        sumAmount = zero;
        sumPrice = zero;
        sumDiscount = zero;

        String printStr = prepareTemplate(template);
        AppLogger.debug("FFFFFF printStr = " + printStr);

        // Removing "\r" lets the later split on "\n" give clean lines, and lets the refunded-items
        // marker, which ends in "\n", match.
        printStr = printStr.replace("\r", "");
        printStr = fillRefundedItems(printStr);

        printStr = applyTemplateOptions(printStr);

        // The item template is read from the already-expanded text before sorting and before item
        // lines are built from it.
        initItemTemplate(printStr);
        sortItemsByCategory(printContext);

        // The tax maps are cleared before items are built. After buildItemLines they are read for
        // the tax summary and the third-party tax lines.
        printTaxControl = printStr.contains("#{整单税控}");

        taxRateAmounts.clear();
        taxRateTaxes.clear();

        SdkTicket sdkTicket = ticket.getSdkTicket();
        // Type 7 prints the history-order title in place of the store name. This is done before
        // fillStoreInfo, which would otherwise fill that placeholder.
        if (ticketType == 7) {
            printStr = printStr.replace("#{店名}", getResourceString(R.string.customer_history_order));
        }
        printStr = ReceiptTemplateKt.fillStoreInfo(printStr);

        //==========基础信息文本-start============================================================================================================================================================
        List<SdkRestaurantTable> restaurantTableList = RestaurantTableHelper.filterTables(ticket.getSdkRestaurantTables());
        // When no table numbers exist, the mark number is used instead, and the raw table list is
        // passed on only in that case.
        String tableStr = RestaurantTableHelper.joinTableNos(restaurantTableList);
        String tableNo = TextUtils.isEmpty(tableStr) ? ticket.getMarkNO() : tableStr;

        List<SdkRestaurantTable> temp = TextUtils.isEmpty(tableStr) ? restaurantTableList : null;
        String pickupNo = ReceiptTemplateKt.getTableNo(this, getTemplateMetaData(), temp, tableNo, sdkTicket.getSn(), ticket.getDaySeq());
        printStr = fillPickupNo(printStr, pickupNo);
        printStr = fillTableFields(printStr,
                TextUtils.isEmpty(tableStr) ? ReceiptTemplateKt.joinTableNames(restaurantTableList, tableNo) : tableStr,
                TextUtils.isEmpty(tableStr) ? ReceiptTemplateKt.getTableAreas(restaurantTableList, tableNo) : tableStr,
                ReceiptTemplateKt.getTableNames(restaurantTableList, ""));

        // The short number is the web order number when present, otherwise the serial number. If
        // both are empty, a suffix helper supplies one.
        String ticketShortNum;
        if (TextUtils.isEmpty(sdkTicket.getWebOrderNo())) {
            ticketShortNum = sdkTicket.getSn();
        } else {
            ticketShortNum = sdkTicket.getWebOrderNo();
        }
        if (StringUtil.isEmpty(ticketShortNum)) {
            ticketShortNum = ReceiptTemplateKt.getTicketSnSuffix(this, ticket);
        }

        printStr = ReceiptTemplateKt.fillTicketPlaceholders(this, ticket, ticketShortNum, printStr);
        printStr = ReceiptTemplateKt.fillTicketStock(ticket, printStr);
        printStr = ReceiptTemplateKt.fillWrappedAddress(this, printStr);
        printStr = printStr.replace("#{档口}", printer.doubleSizeText + stallName + printer.normalText);
        printStr = printStr.replace("#{行数}", String.valueOf(itemCount));
        //==========基础信息文本-end==============================================================================================================================================================

        printStr = fillStoreInfo(printStr);
        printStr = fillCouponUsageBlock(printStr);
        printStr = fillTicketInfo(printStr, ticket);

        if (printStr.contains("#{本次使用购物卡余额}")) {
            String shoppingCardText = StoredValueCardHelper.buildCardText(ticket);
            // Any occurrence that replaceCheckMark leaves is then replaced directly with the same
            // card text.
            printStr = ReceiptTemplateKt.replaceCheckMark(this, printStr, "#{本次使用购物卡余额}", shoppingCardText);
            printStr = printStr.replace("#{本次使用购物卡余额}", shoppingCardText);
        }

        //处理品项文本
        printStr = buildItemLines(printStr);
        AppLogger.debug("FFFFFF printStr = " + printStr);

        ArrayList<String> printStrings = new ArrayList<>();
        // Web orders with a reservation time get an emphasized reservation heading before the
        // header lines.
        if (!TextUtils.isEmpty(ticket.getReservationTime())
                && !TextUtils.isEmpty(sdkTicket.getWebOrderNo())) {
            printStrings.addAll(printUtil.emphasizeCentered(getResourceString(R.string.kitchen_receipt_reservations)));
        }

        printStr = fillTicketHeader(printStr, sdkTicket, ticketType, printStrings);

        printStr = fillRemarkPlaceholder(printer, printStr);
        printStr = fillGuiderInfo(printStr);
        printStr = fillCustomerAttributes(printStr);
        printStr = fillMeituanCode(printStr);
        printStr = fillExtraFields(printStr);

        printStr = ReceiptTemplateKt.fillAmountInfo(this, ticket, totalQuantity, sumPrice, sumAmount, printStr);
        printStr = fillCustomer(printStr, ticketType != 0 || sdkTicket.getSdkCustomer() != null);

        // 有电子发票直接打出来不打支付信息。
        if (hasEInvoicePayment(printStr, ticket.getSdkTicketpayments())) {
            printPayments = false;
        }
        // 处理支付信息
        printStr = fillPayments(printStr, printPayments);
        printStr = fillPaymentSummary(printStr);
        printStr = fillTableInfo(printStr, new ArrayList<>(restaurantTableList));


        ArrayList<String> couponStrings = new ArrayList<>(10);
        //整单税控的优惠劵信息
        if (printTaxControl && taxRateAmounts.size() > 0) {
            // The key is scaled to 2 places because BigDecimal keys with different scales, such as
            // 0 and 0.00, are different map keys.
            BigDecimal zeroBig = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP);
            if (taxRateAmounts.get(zeroBig) == null && !AppSettings.isThirdPartyEnabled()) {
                taxRateAmounts.put(zeroBig, BigDecimal.ZERO);
                taxRateTaxes.put(zeroBig, BigDecimal.ZERO);
            }

            List<Map.Entry<BigDecimal, BigDecimal>> couponSums = new ArrayList<Map.Entry<BigDecimal, BigDecimal>>(taxRateAmounts.entrySet());
            Collections.sort(couponSums, new Comparator<Map.Entry<BigDecimal, BigDecimal>>() {
                @Override
                public int compare(Map.Entry<BigDecimal, BigDecimal> o1, Map.Entry<BigDecimal, BigDecimal> o2) {
                    return (o2.getKey()).compareTo(o1.getKey());
                }
            });
            couponStrings.add(CouponSummaryPrinter.buildTitle(this));

            couponStrings.addAll(CouponSummaryPrinter.buildRows(this, couponSums));
            couponStrings.add(printUtil.solidLine());
        }

        String nutritionStr = null;
        // The nutrition table is built only for normal sales. Refunds and reversals skip it.
        if (printStr.contains("#{营养成分}")
                && sdkTicket.getRefund() == 0 && sdkTicket.getReversed() == 0) {
            // 退货不打印营养成分
            nutritionStr = ProductNutrientPrinter.buildNutrientTable(this);
        }
        if (printStr.contains("#{优惠券使用明细}")) {
            // Web orders get their used-coupon list rebuilt from discount details before the table
            // is filled.
            if (!TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
                ticket.setTicketUsedCoupons(buildUsedCoupons());
            }
            printStr = fillCouponTable(printStr);
        }
        if (printStr.contains("#{会员剩余优惠券}")) {
            printStr = ReceiptTemplateKt.fillCustomerCoupons(this, sdkTicket.getSdkCustomer(), printStr, customerCoupons, promotionCoupons);
        }
        if (printStr.contains("#{订单优惠}")) {
            printStr = ReceiptTemplateKt.fillDiscountDetails(this, printStr, ticket);
        }

        if (printStr.contains("#{来源}")) {
            if (!TextUtils.isEmpty(sdkTicket.getWebOrderNo())) {
                printStr = printStr.replace("#{来源}", "线上订单");
            } else {
                printStr = ReceiptTemplateKt.stripBlockUnlessAdvanced(this, printStr, "#{来源}");
            }
        }

        // Joins every non-empty external order number with ";", for example "A;B". The result is
        // empty when there are none.
        if (printStr.contains("#{支付平台单号}")) {
            StringBuilder externalOrderNoBuilder = new StringBuilder();
            List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
            if (ListUtils.isNotEmpty(payments)) {
                for (SdkTicketPayment payment : payments) {
                    String externalOrderNo = payment.getExternalOrderNo();
                    if (!TextUtils.isEmpty(externalOrderNo)) {
                        externalOrderNoBuilder.append(externalOrderNo);
                        externalOrderNoBuilder.append(";");
                    }
                }
            }
            if (externalOrderNoBuilder.length() > 0) {
                externalOrderNoBuilder.deleteCharAt(externalOrderNoBuilder.length() - 1);
            }

            printStr = printStr.replace("#{支付平台单号}", externalOrderNoBuilder.toString());

        }

        //处理散客转会员
        printStr = fillTravelInvite(printStr);
        // Whether the wallet placeholder was present is remembered before it is removed. It is
        // used later only when a coupon is attached.
        boolean printWalletCoupon = false;
        if (printStr.contains("#{优惠券卡包二维码}")) {
            printWalletCoupon = true;
        }
        printStr = printStr.replace("#{优惠券卡包二维码}", "");

        printStr = ReceiptTemplateKt.fillTicketExtras(ticket, printStr);

        // Normal sales fill the sales title, and refunds or reversals fill the other title. Each
        // case blanks the title placeholder that does not apply.
        if (sdkTicket.getReversed() == 0
                && sdkTicket.getRefund() == 0) {
            // 正单打印收银小票
            String printInfo = printStr;
            printInfo = printInfo.replace("#{销售单据标题}", "收银小票");
            printInfo = printInfo.replace("#{退货反结账单据标题}", "");
            printStr = printInfo;
        } else {
            // 退货和反结单打印退货反结账
            String printInfo = printStr;
            printInfo = printInfo.replace("#{销售单据标题}", "");
            printInfo = printInfo.replace("#{退货反结账单据标题}", "退货反结账单据");
            printStr = printInfo;
        }

        // The marker line makes sure trailing blank lines survive split, which drops trailing
        // empty strings. The entry it produces is removed after the loop.
        printStr = printStr + "\n" + "GSKDL";

        String[] printStringArr = printStr.split("\\n");

        for (int lineIdx = 0; lineIdx < printStringArr.length; lineIdx++) {
            String printLine = printStringArr[lineIdx];
            if (printLine == null) {
                continue;
            }

            // Customer and balance placeholders are filled per line, because these helpers work on
            // single lines.
            printLine = ReceiptTemplateKt.fillCustomerInfo(this, sdkTicket.getSdkCustomer(), printLine, !isAdvancedMode);
            printLine = ReceiptTemplateKt.fillTicketBalances(this, ticket, printLine,
                    ticketType == 3, ticketType == 7);

            // Lines holding block placeholders are not printed themselves. Each is replaced by its
            // block: tax rows, nutrition, extra payment text, a signature image or tip lines.
            if (printLine.contains("#{整单税控}")) {
                for (String couponString : couponStrings) {
                    printStrings.add(couponString);
                }
            } else if (printLine.contains("#{营养成分}")) {
                // Extra feed lines and a cut command come before the nutrition table, so it prints
                // on a separate slip.
                if (!TextUtils.isEmpty(nutritionStr)) {
                    // 切纸前补足换行
                    if (printer instanceof AbstractEscPrinter) {
                        int paddingNewlineCount = ((AbstractEscPrinter) printer).getFeedLineCount();
                        for (int loopTimes = 0; loopTimes < paddingNewlineCount; loopTimes++) {
                            printStrings.add(printer.newlineText);
                        }
                    }

                    //打印切纸命令
                    printStrings.add(printer.cutText);

                    printStrings.add(nutritionStr);
                }
            } else if (printLine.contains("#{额外支付信息}")) {
                addExtraPaymentPrints(printStrings);
            } else if (printLine.contains("#{客户支付签名图片}")) {
                addSignatureImages(printStrings);
            } else if (printLine.contains("#{Tip}")) {
                addTipLine(printLine, sdkTicket.getGratuity(), printStrings);
            } else {
                // When the device brand setting contains the checked value and the template is
                // legacy, plain text lines are wrapped to the line width. Lines with size,
                // invoice, feedback, QR or image commands are left whole so their syntax stays
                // intact.
                if (AppSettings.deviceBrand.contains("landi") && !isAdvancedMode) {
                    if (printLine.endsWith("\r")) {
                        printLine = printLine.substring(0, printLine.indexOf("\r"));
                    }
                    if (!printLine.contains(printer.normalText)
                            && !printLine.contains("#INVOICE{")
                            && !printLine.contains("#FEEDBACK")
                            && !printLine.contains("#QR{")
                            && !printLine.contains("#QRC{")
                            && !printLine.contains("#IMG")
                            && !printLine.contains("#img")) {
                        printLine = printUtil.wrapToWidth(printLine, maxLineLen);
                    }
                }

                printStrings.add(printLine + printer.newlineText);
            }
        }
        // Drops the entry produced by the marker line.
        printStrings.remove(printStrings.size() - 1);

        if (ticketType == 2) {
            addOrderSourceLines(printer, printStrings);
        }


        boolean isAdapterCloudBellSwitchOn = AppSettings.adapterCloudBellSwitchOn;
        if (isAdapterCloudBellSwitchOn) {
            List<TicketCustomerPassProductCostPrint> customerPassProductCostPrints = ticket.getTicketCustomerPassProductCostPrints();
            if (ListUtils.isNotEmpty(customerPassProductCostPrints)) {
                String passProductStr = getResourceString(R.string.customer_pass_product_cost_log_title);
                printStrings.add(passProductStr + printer.newlineText);
                for (TicketCustomerPassProductCostPrint passProductCostPrint : customerPassProductCostPrints) {
                    PassProduct passProduct = passProductCostPrint.getPassProduct();
                    String timeLimit;
                    // A null or 1 time-limit value shows the remaining uses, or nothing on a
                    // reversed ticket. Any other value shows the unlimited-times text.
                    if (passProduct.getTimeLimitable() == null || passProduct.getTimeLimitable() == 1) {
                        if (sdkTicket.getReversed() == 1) {
                            timeLimit = "";
                        } else {
                            timeLimit = getResourceString(R.string.customer_pass_product_available_times, passProductCostPrint.getAvailableTimes());
                        }
                    } else {
                        timeLimit = getResourceString(R.string.not_limit_times);
                    }
                    passProductStr = getResourceString(R.string.customer_pass_product_cost_desc, passProduct.getDescription(), passProductCostPrint.getUseTimes()) + " " + timeLimit;
                    List<String> wrappedPassProduct = printUtil.wrapLines(passProductStr, false);
                    printStrings.addAll(wrappedPassProduct);
                }
                printStrings.add(printer.newlineText);
            }
        }


        // Third-party tax lines are added only when tax amounts were collected during item
        // building.
        if (AppSettings.isThirdPartyEnabled() && taxRateTaxes.size() > 0) {
            printStrings.addAll(CouponSummaryPrinter.buildTaxLines(this, sdkTicket.getTotalOriginalMoneyWithTax(), sdkTicket.getTotalAmount()));
        }

        if (AppSettings.printFeedback) {
            // The ##ACCOUNT## and ##SN## tokens are replaced with the login account and the ticket
            // serial number before the feedback command is added.
            printStrings.add(("##FEEDBACK##" + "http://feedback.example/l?a=##ACCOUNT##&sn=##SN##").replace("##ACCOUNT##", RamStatic.loginAccount.getAccount()).
                    replace("##SN##", ticket.getSdkTicket().getSn()) + "##" + printer.newlineText);
            printStrings.add(getResourceString(R.string.scan_feedback) + printer.newlineText);
        }

        if (coupon != null) {
            String couponTemplate = coupon.getPromotionCoupon().getCouponTemplate();
            // A built-in coupon text is used when the coupon has no template of its own.
            if (couponTemplate == null) {
                couponTemplate = "--------------------------------\r\n"
                        + "请妥善保管、及时使用，遗失不补\r\n"
                        + "#{优惠券条码}\r\n"
                        + "优惠券码：#{优惠券码}\r\n"
                        + "如有任何问题请联系门店服务台\r\n"
                        + "优惠券使用规则：\r\n"
                        + "该券只能在有效期内购买商品时使用\r\n"
                        + "该券不可分次使用";
            }
            printStrings.add(printUtil.solidLine());
            printStrings.addAll(printUtil.emphasizeCentered(getResourceString(R.string.coupon)));
            String couponCode = coupon.getCode();
            String barcodeStr = "####ABCD" + couponCode + "DCBA####";

            String couponSn;
            // Carriage returns are removed and a marker line is added so the split keeps trailing
            // lines. The final entry, which comes from the marker, is removed after the loop.
            couponTemplate = couponTemplate.replace("\r", "");
            couponTemplate += printer.newlineText + "GSKDL";
            couponTemplate = couponTemplate.replace("#{优惠券条码}", barcodeStr);
            couponTemplate = couponTemplate.replace("#{优惠券码}", couponCode);

            String[] couponTemplateLines = couponTemplate.split("\n");
            for (String templateLine : couponTemplateLines) {
                // The barcode line is added as-is, because centering would break the barcode
                // command.
                if (templateLine.contains(barcodeStr)) {
                    couponSn = templateLine + printer.newlineText;
                    printStrings.add(couponSn);
                } else {
                    printStrings.addAll(printUtil.centerText(templateLine));
                }
            }
            printStrings.remove(printStrings.size() - 1);
            if (printWalletCoupon) {
                String storeWebSizeFullDomain = PosSettings.getStoreWebSizeFullDomain();
                if (!TextUtils.isEmpty(storeWebSizeFullDomain)) {
                    // Code, name and description are URL-encoded. When an expiry date is set, its
                    // English month name and year are appended.
                    String callUrl = "https://" + storeWebSizeFullDomain + "/wxapi/customeraccount/GetAppleWalletCouponCardSimple?code=" + Uri.encode(couponCode) + "&couponName=" + Uri.encode(coupon.getPromotionCoupon().getName()) + "&couponDescription=" + Uri.encode(coupon.getPromotionCoupon().getDescription());
                    Date expiredDate = coupon.getExpiredDate();
                    if (expiredDate != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(expiredDate);
                        int year = calendar.get(Calendar.YEAR);
                        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
                        callUrl += "&expiredDate=" + month + "%" + year + "th";
                    }
                    String invoiceCall = "#QR{" + callUrl + "}";
                    printStrings.add(invoiceCall + printer.newlineText);
                }
            }
        }

        ticket.getTicketExtPrintInfo();
        TicketExt ticketExt = ticket.getTicketExt();
        // Invoice lines print only when the ticket has a successfully uploaded invoice number or
        // the other invoice number, and no vehicle code.
        if (ticketExt != null &&
                ((!TextUtils.isEmpty(ticketExt.getTwInvoiceNo())
                        && ticketExt.getIsTwInvoiceUploadSuccess() == 1) || !TextUtils.isEmpty(ticketExt.getMiRleInvoiceNo()))
                && TextUtils.isEmpty(ticketExt.getTwVehicleCode())) {

            // In invoice-only mode everything built so far is discarded, so only invoice and later
            // blocks remain.
            if (PosSettings.isOnlyPrintTaiwanInvoice()) {
                printStrings.clear();
            }
            BigDecimal totalAmount = this.ticket.getSdkTicket().getTotalAmount();
            List<SdkTicketPayment> payments = this.ticket.getSdkTicketpayments();

            // The amount of the last payment whose method is 预定金 is taken off the invoice total.
            // For example, 100.00 with a 20.00 deposit invoices 80.00.
            if (payments != null) {
                // 发票金额不含预定金
                BigDecimal reserveAmount = BigDecimal.ZERO;
                for (SdkTicketPayment payment : payments) {
                    if ("预定金".equals(payment.getPayMethod())) {
                        reserveAmount = payment.getAmount();
                    }
                }
                totalAmount = totalAmount.subtract(reserveAmount);
            }
            // Invoice items are read again from the database by ticket uid rather than taken from
            // the in-memory clones.
            List<SdkTicketItem> ticketItemList = TicketItemTable.getInstance().queryItems("ticketUid=?", new String[]{"" + ticket.getSdkTicket().getUid()});
            String payMethods = getPayMethods(ticketType);
            List<String> invoiceStrings = InvoicePrinter.buildInvoiceLines(this, ticketExt, totalAmount, ticketItemList,
                    payMethods, ticketType);
            printStrings.addAll(invoiceStrings);
        }

        ThirdPartyPaymentReceiptKt.appendThirdPartyReceipt(this, printStrings, printer);

        //额外打印信息
        addExtPrintInfo(printStrings);

        addReverseRemark(printStrings);

        return printStrings;
    }

    /**
     * Must run after the item template is loaded, since the flags come from that template.
     */
    protected void refreshCategoryFlags() {
        showCategory = itemTemplate.contains("#{品类}");
        showCategoryTr = itemTemplate.contains("#{品类-TR}");
        initCategoryOrder();
    }

    /**
     * Non-client printers get their own item preparation and no sorting. Otherwise items are
     * sorted by category when the context asks for it. If not sorted, products are reversed only
     * when both reverse display and the cloud-bell switch are on.
     */
    protected void sortItemsByCategory(ReceiptPrintContext printContext) {
        if (printContext == null) {
            return;
        }
        if (printContext.isNonClientPrinter()) {
            prepareNonClientItems(ticketType);
            return;
        }

        refreshCategoryFlags();
        if (printContext.shouldSortByCategory()) {
            if (ListUtils.isNotEmpty(ticketItems)) {
                ticketItems = CategorySorter.sortTicketItemsCore(ticketItems, categoryOrder, true);
            } else if (ListUtils.isNotEmpty(products)) {
                products = CategorySorter.sortProductsCore(products, categoryOrder, true);
            }
            return;
        }

        if (FeatureSwitch.isReverseDisplay() && AppSettings.adapterCloudBellSwitchOn && ListUtils.isNotEmpty(products)) {
            Collections.reverse(products);
        }
    }

    /**
     * 是否需要打开钱箱
     *
     * @param type
     */
    protected void checkDrawerPayment(int type) {
        // Type 3 never opens the drawer. For other types, any payment method text containing the
        // face, cash or spaced-cash label sets needOpenDrawer, and nothing here sets it back to
        // false.
        if (type == 3) {
            return;
        }

        String payMethods = getPayMethods(type);
        AppLogger.getInstance().write("checkOpenDrawer type:" + type + ", paymethords:" + payMethods);
        if (payMethods.contains(ManagerApp.getInstance().getString(R.string.pay_face))
                || payMethods.contains(ManagerApp.getInstance().getString(R.string.pay_type_cash))
                || payMethods.contains(ManagerApp.getInstance().getString(R.string.pay_type_cash_space))) {
            needOpenDrawer = true;
        }
    }

    protected void initPrintWidth() {
        AppLogger.debug("DDDDDD maxLineLen:" + maxLineLen);

        loadTemplate();

        initColumnWidths();
    }

    /**
     * An advanced template from the helper wins, and its metadata is applied through the callback.
     * Otherwise a legacy template is chosen by width: 64, 32, or the default for any other width.
     * Both kinds are normalized.
     */
    protected void loadTemplate() {
        String printFormat = ReceiptTemplateKt.getClientPrintTemplateJson(this, 0, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String metaData) {
                applyTemplateMetaData(metaData);
                return null;
            }
        });
        if (printFormat != null && !printFormat.isEmpty()) {
            template = printFormat;
            isAdvancedMode = true;
        } else {
            int printWidth = maxLineLen;
            if (printWidth == 64) {
                template = AppSettings.receiptTemplate64;
            } else if (printWidth == 32) {
                template = AppSettings.receiptTemplate32;
            } else {
                template = AppSettings.receiptTemplate;
            }
        }
        template = ItemAmountUtil.normalizeTemplate(template);
    }

    /**
     * Matches either full-width or ASCII parentheses around N, and returns false for null.
     */
    public boolean containsNMark(String text) {
        return text != null && (text.contains("（N）") || text.contains("(N)"));
    }

    /**
     * When the order source matches the localized source name or the fixed constant, and a source
     * number exists, the number is encoded and prefixed with "M". It goes into a barcode command
     * for one placeholder and as plain text for the other. In all other cases both placeholders
     * are blanked.
     */
    public String fillMeituanCode(String printLine) {
        if (printLine.contains("#{美团订单一维码}")
                || printLine.contains("#{美团外卖一维码}")) {
            if (ManagerApp.getInstance().getString(R.string.order_source_meituan).equals(ticket.getOrderSource())
                    || "MEITUAN_WAIMAI".equals(ticket.getOrderSource())) {
                String sn = ticket.getOrderSourceSn();
                if (!android.text.TextUtils.isEmpty(sn)) {
                    sn = "M" + StringUtil.encodeOrderNo(sn);
                    String orderNoStr = "####ABCD_WAIMAI_" + sn + "DCBA####";
                    String printSnStr = "_WAIMAI_" + sn;
                    AppLogger.info("mtCode", "mtCode=" + sn + "   ticket.getOrderSourceSn()=" + ticket.getOrderSourceSn());
                    printLine = printLine.replace("#{美团订单一维码}", orderNoStr);
                    printLine = printLine.replace("#{美团外卖一维码}", printSnStr);
                } else {
                    printLine = printLine.replace("#{美团订单一维码}", "");
                    printLine = printLine.replace("#{美团外卖一维码}", "");
                }
            } else {
                printLine = printLine.replace("#{美团订单一维码}", "");
                printLine = printLine.replace("#{美团外卖一维码}", "");
            }
        }
        return printLine;
    }

    /**
     * Restores only when a snapshot exists, so a type that never took one keeps its current lists.
     */
    protected void restoreItemsFromSnapshot() {
        if (ticketType != 0 && ticketType != 7) {
            if ((ticketType == 1 || ticketType == 3 || ticketType == 2
                    || ticketType == 6 || ticketType == 8 || ticketType == 9)
                    && ListUtils.isNotEmpty(itemSnapshot)) {
                ticketItems = cloneItems(itemSnapshot);
            }
        } else if (ListUtils.isNotEmpty(productSnapshot)) {
            products = copyProducts(productSnapshot);
        }
    }

    @Override
    public List<Long> getHangOrderUids() {
        if (ticket == null
                || ListUtils.isEmpty(ticket.getHangOrderTempUids())) {
            return null;
        }

        LinkedHashSet<Long> uids = new LinkedHashSet<>();
        for (Long hangOrderTempUid : ticket.getHangOrderTempUids()) {
            if (hangOrderTempUid != null && hangOrderTempUid > 0) {
                uids.add(hangOrderTempUid);
            }
        }
        return uids.isEmpty() ? null : new ArrayList<>(uids);
    }

    @Override
    public PrintAction getPrintAction() {
        return ticketType == 8 ? PrintAction.RefundForWebOrderTicket : PrintAction.Ticket;
    }

    @Override
    public int getPrintTimes() {
        return isReprint() ? AppConfig.reprintTimes : AppConfig.printTimes;
    }

    @Override
    public String getProductDesc() {
        LinkedHashSet<String> nameSet = new LinkedHashSet<>();

        if (ListUtils.isNotEmpty(productSnapshot)) {
            for (Product product : productSnapshot) {
                if (product == null || product.getSdkProduct() == null) {
                    continue;
                }
                String productName = product.getSdkProduct().getName(false);
                if (!StringUtil.isEmpty(productName)) {
                    nameSet.add(productName);
                }
            }
        }

        if (ListUtils.isNotEmpty(itemSnapshot)) {
            for (SdkTicketItem item : itemSnapshot) {
                String name = item == null ? null : item.getName();
                if (!StringUtil.isEmpty(name)) {
                    nameSet.add(name);
                }
            }
        }

        if (nameSet.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (String name : nameSet) {
            if (builder.length() > 0) {
                builder.append("\r\n");
            }
            builder.append(name);
        }
        return builder.toString();
    }

    @Override
    public List<Long> getProductUids() {
        LinkedHashSet<Long> productUidSet = new LinkedHashSet<>();

        if (ListUtils.isNotEmpty(productSnapshot)) {
            for (Product product : productSnapshot) {
                if (product == null || product.getSdkProduct() == null) {
                    continue;
                }

                long productUid = product.getSdkProduct().getUid();
                if (productUid > 0) {
                    productUidSet.add(productUid);
                }
            }
        }

        if (ListUtils.isNotEmpty(itemSnapshot)) {
            for (SdkTicketItem item : itemSnapshot) {
                if (item == null || item.getSdkProduct() == null) {
                    continue;
                }

                long productUid = item.getSdkProduct().getUid();
                if (productUid > 0) {
                    productUidSet.add(productUid);
                }
            }
        }

        return productUidSet.isEmpty() ? null : new ArrayList<>(productUidSet);
    }

    @Override
    public String getSn() {
        return ticket == null || ticket.getSdkTicket() == null || StringUtil.isEmpty(ticket.getSdkTicket().getSn())
                ? null : ticket.getSdkTicket().getSn();
    }

    @Override
    public Long getTableUid() {
        if (ticket == null || ListUtils.isEmpty(ticket.getSdkRestaurantTables())) {
            return null;
        }

        long tableUid = ticket.getSdkRestaurantTables().get(0).getUid();
        return tableUid > 0 ? tableUid : null;
    }

    @Override
    public String getWebOrderNo() {
        return ticket == null || ticket.getSdkTicket() == null
                || StringUtil.isEmpty(ticket.getSdkTicket().getWebOrderNo())
                ? null : ticket.getSdkTicket().getWebOrderNo();
    }

    /**
     * Finds the refunded-items block and loads the item template from it. The block is filled with
     * refunded pending-order products when enabled, or removed entirely when there are none. end +
     * 8 covers the 8 characters of the end marker "#{:end}\n".
     */
    protected String fillRefundedItems(String printStr) {
        int start = printStr.indexOf("#{:start}-checkList<退菜>\n");
        if (start > -1) {
            int end = printStr.indexOf("#{:end}\n", start);
            String templateStr = printStr.substring(start, end + 8);
            loadItemTemplate(templateStr);
            loadItemLineTemplate(templateStr);
            showCategory = itemTemplate.contains("#{品类}");
            showCategoryTr = itemTemplate.contains("#{品类-TR}");
            List<Product> refundedProducts = new ArrayList<>();

            // Refunded items come from the pending-order refund table, and only when refund
            // printing is enabled and the ticket has pending-order uids.
            if (AppConfig.hangOrderRefundPrint && ListUtils.isNotEmpty(ticket.getHangOrderTempUids())) {
                PendingOrderConverter pendingOrderConverter = new PendingOrderConverterImpl();
                final List<PendingOrderRefundItem> refundedItems = PendingOrderRefundDao.instance.query("pendingOrderUid IN ("
                        + DbHelper.joinUids(ticket.getHangOrderTempUids()) + ")", null);

                if (!refundedItems.isEmpty()) {
                    for (PendingOrderRefundItem pendingOrderRefundItem : refundedItems) {
                        refundedProducts.add(pendingOrderConverter.toProduct(pendingOrderRefundItem));
                    }
                }
            }

            StringBuilder refundListCache = new StringBuilder(768);
            if (!refundedProducts.isEmpty()) {
                for (Product refundedProduct : refundedProducts) {
                    appendRefundedProduct(refundListCache, refundedProduct, refundedProducts);
                }
            }

            if (refundListCache.length() > 0) {
                // The item line is rebuilt exactly as it appears in the template. If the template
                // differs, replace finds nothing and the item template text stays.
                String itemLine = "#item-退菜\n" + itemLineTemplate + "#item";
                String caseStr = templateStr
                        .replace(itemLine, refundListCache.toString())
                        .replace("#{:start}-checkList<退菜>\n", "")
                        .replace("#{:end}\n", "");
                printStr = printStr.replace(templateStr, caseStr);
            } else {
                printStr = printStr.replace(templateStr, "");
            }
        }

        return printStr;
    }

    /**
     * Does nothing unless the line holds #{Tip}. A positive gratuity prints on that line.
     * Otherwise the suggestion table is printed.
     */
    public void addTipLine(String printLine, BigDecimal gratuity, ArrayList<String> printStrings) {
        if (!printLine.contains("#{Tip}")) {
            return;
        }

        if (gratuity != null && gratuity.signum() > 0) {
            String strGratuity = CurrencyConfig.symbol + MoneyUtil.formatCurrency(MoneyUtil.formatMoney(gratuity));
            String tipStr = printLine.replace("#{Tip}", strGratuity) + printer.newlineText;
            printStrings.add(tipStr);
        } else {
            // 增加小费建议
            addTipSuggestions(printStrings);
        }
    }

    /**
     * Items are merged and grouped by car number, then added to the item block. A car heading is
     * printed only when the number is non-empty and there is more than one group. A leftover #{品类}
     * block is stripped, except in advanced mode.
     */
    protected String buildItemLines(String printLine) {
        refreshCategoryFlags();
        prepareCarGrouping(ticketType);
        StringBuilder stringBuilder = new StringBuilder(768);
        if (ticketType != 0 && ticketType != 7) {
            if (ticketType == 1 || ticketType == 3 || ticketType == 2
                    || ticketType == 6 || ticketType == 8 || ticketType == 9) {
                ticketItems = mergeTicketItems(ticketItems);
                // 按车号打印
                Map<String, List<SdkTicketItem>> itemsByCar = groupTicketItemsByCar(ticketItems);
                for (String carNo : itemsByCar.keySet()) {
                    List<SdkTicketItem> ticketItemList = itemsByCar.get(carNo);
                    if (StringUtil.isNotEmpty(carNo) && itemsByCar.size() > 1) {
                        stringBuilder.append(getResourceString(R.string.car_id, carNo));
                        stringBuilder.append(printer.newlineText);
                    }

                    for (SdkTicketItem ticketItem : ticketItemList) {
                        appendTicketItem(stringBuilder, ticketItem);
                    }
                }
            }
        } else {
            products = mergeProducts(products);
            Map<String, List<Product>> itemsByCar = groupProductsByCar(products);
            for (String carNo : itemsByCar.keySet()) {
                List<Product> productList = itemsByCar.get(carNo);
                if (StringUtil.isNotEmpty(carNo) && itemsByCar.size() > 1) {
                    stringBuilder.append(getResourceString(R.string.car_id, carNo));
                    stringBuilder.append(printer.newlineText);
                }

                for (Product product : productList) {
                    appendProduct(stringBuilder, product);
                }
            }
        }
        printLine = fillItemBlock(stringBuilder.toString(), printLine);

        if (printLine.contains("#{品类}")) {
            printLine = ReceiptTemplateKt.stripBlockUnlessAdvanced(this, printLine, "#{品类}");
        }
        return printLine;
    }

    /**
     * The name and quantity widths come from computeCouponColumnWidths.
     */
    private String buildCouponRow(String name, String count, String amount) {
        return printUtil.formatThreeColumns(name, count, amount, couponNameWidth, couponQtyWidth);
    }

    @Override
    public boolean allowUploadHistory() {
        return true;
    }

    public boolean isReprint() {
        return reprint;
    }

    @Override
    public Long getPrinterUid() {
        return null;
    }

    @Override
    public int getType() {
        return ticketType;
    }

    /**
     * Must be set before getPrintTimes is read to affect the number of copies.
     */
    public void setReprint(boolean reprint) {
        this.reprint = reprint;
    }

    /**
     * Setting true does not override the E-invoice check in toPrintStrings, which can still turn
     * payment printing off.
     */
    public void setPrintPayments(boolean printPayments) {
        this.printPayments = printPayments;
    }
}
