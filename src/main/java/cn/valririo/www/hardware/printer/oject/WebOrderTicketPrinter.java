/*
 * Builds the printable lines for a web or takeout order's delivery ticket or order-received
 * ticket. Setup runs in a fixed order: the constructor loads the stored web order, initPrintWidth
 * picks a synced template or a built-in one, and toPrintStrings then fills the template's #{...}
 * placeholders one group at a time. The fields templateText, isAdvancedMode and the remark style
 * flags carry state between those steps. Helper methods mask names and phone numbers, build the
 * shopping-card summary and describe payments, and the result is one string per printed line, each
 * ending with the printer's newline text.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.print.PrintAction;
import app.db.TakeoutOrderDao;
import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import app.printer.TicketPrintRouter;
import app.hang.PosSettings;
import app.weborder.TakeOutOrderHelper;

import cn.garravan.valririo.sync.entity.SyncClientPrintTemplate;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.AddressUtils;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.ReceiptPrintContext;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import app.common.AppSettings;
import app.common.RamStatic;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Renderer for web-order tickets whose behaviour is chosen by ticketType2: 2 is the order-received
 * ticket, 3 adds a downgraded-to-self-pickup banner, and 1 adds the reprint banner.
 */
public class WebOrderTicketPrinter extends TicketReceiptRenderer {
    /**
     * Template source text, reloaded by every initPrintWidth call and then rewritten in place by
     * toPrintStrings for the remark style markers.
     */
    private String templateText;
    /**
     * Set when the item block template asks for barcodes; the placeholder itself is removed before
     * item lines are built.
     */
    private boolean hasBarcode = false;
    /**
     * Column header line for the built-in item table; it stays empty unless fillProductPlaceholder
     * builds the non-advanced layout.
     */
    String productHeader = "";
    /**
     * Remark style flags, taken from the wrapper markers around the remark placeholder and reset
     * at the start of each render.
     */
    private boolean remarkDoubleSize = false;
    private boolean remarkBold = false;

    /**
     * Ticket kind passed to the constructor; it selects the template type, the print count, the
     * print action and the header banners.
     */
    private int ticketType2;
    /**
     * Passed to fillPayments; setPrintPayments switches it.
     */
    private boolean showExtras = true;
    /**
     * 外卖订单打印相关
     */
    protected ProductOrderAndItems webOrder;

    /**
     * The super call fixes the base mode to 1 with no extra argument; the web order lookup can
     * return null, so every later use of webOrder is null-guarded.
     */
    public WebOrderTicketPrinter(Ticket ticket, Object data, int type) {
        super(ticket, data, 1, null);

        ticketType2 = type;
        uid = ticket.getSdkTicket().getUid();
        hasLogo = true;
        webOrder = TakeoutOrderDao.getInstance().findByOrderNo(ticket.getSdkTicket().getWebOrderNo());
        // The drawer/payment check runs with the raw ticket kind before any printer is known.
        checkDrawerPayment(type);
    }

    /**
     * Scans the synced templates for the first one that matches both the template type and the
     * paper class. If one is found, its metadata goes to the listener and its JSON body is
     * returned; otherwise the result is null and the caller falls back to the built-in template.
     */
    private String findTemplate(int templateType, Function1<String, Unit> metaDataListener) {
        String jsonData = null;
        int lineLen = getMaxLineLen();
        // Maps the line width to the template size code: 32 gives 0, 64 gives 2, and any other
        // width, for example 48, gives 1.
        int paperType = lineLen == 32 ? 0 : lineLen == 64 ? 2 : 1;
        if (ListUtils.isNotEmpty(AppSettings.printTemplates)) {
            SyncClientPrintTemplate template = null;
            for (SyncClientPrintTemplate t : AppSettings.printTemplates) {
                if (t.getTemplateType() == templateType && t.getTemplateSize() == paperType) {
                    // Order-received tickets must also match useType, which decides whether a
                    // template serves takeout mode or the other mode.
                    if (ticketType2 == 2) {
                        // 接单小票还需按 useType 匹配
                        Integer ut = t.getUseType();
                        // A missing useType counts as 0, which matches both modes.
                        if (ut == null) ut = 0;
                        // In takeout mode useType 0 or 1 is accepted, otherwise 0 or 2; a template
                        // with useType 1 is skipped outside takeout mode.
                        boolean match = takeoutMode
                                ? (ut == 0 || ut == 1)
                                : (ut == 0 || ut == 2);
                        if (match) { template = t; break; }
                    } else {
                        template = t;
                        break;
                    }
                }
            }
            if (template != null) {
                if (AppSettings.printLogEnabled) {
                    AppLogger.getInstance().write("网单小票-选用模板, taskId=" + getTaskId()
                            + ", 模板Uid=" + template.getUid()
                            + ", 模板类型=" + templateType
                            + ", 纸宽类型=" + paperType);
                }
                // The loop breaks on the first match, so list order decides between several
                // matching templates.
                jsonData = template.getJsonData();
                if (metaDataListener != null) {
                    metaDataListener.invoke(template.getMetaData());
                }
            }
        }
        return jsonData;
    }

    /**
     * Fills the platform-supplied masked phone. When there is none, the whole template line
     * holding the placeholder is deleted instead of leaving an empty label.
     */
    private String fillTakeawayMaskedPhone(String template) {
        String tel = webOrder != null && webOrder.getTakeAwayInfo() != null ? webOrder.getTakeAwayInfo().getMaskedPhone() : "";
        if (!TextUtils.isEmpty(tel)) {
            return template.replace("#{外卖平台顾客脱敏手机号}", tel);
        }
        // With the (?m) flag, ^ and .* are limited to one line, and the optional trailing line
        // break is removed too, so no blank line is left behind.
        return template.replaceAll("(?m)^.*#\\{外卖平台顾客脱敏手机号\\}.*(\\r\\n|\\r|\\n)?", "");
    }

    /**
     * 收货人姓名脱敏：2位保留姓，3位+ 保留首尾字
     */
    private String maskReceiverName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int codePointCount = name.codePointCount(0, name.length());
        int firstEnd = name.offsetByCodePoints(0, 1);
        if (codePointCount <= 2) {
            // For one or two code points only the first one is kept; a one-character name comes
            // back unchanged.
            return name.substring(0, firstEnd);
        }
        int lastStart = name.offsetByCodePoints(0, codePointCount - 1);
        StringBuilder sb = new StringBuilder(codePointCount);
        sb.append(name, 0, firstEnd);
        for (int i = 1; i < codePointCount - 1; i++) {
            sb.append('*');
        }
        sb.append(name, lastStart, name.length());
        return sb.toString();
    }

    /**
     * 11位手机号脱敏为 xxx****xxxx
     */
    private String maskPhoneNumber(String tel) {
        if (!TextUtils.isEmpty(tel)) {
            // Only exactly eleven digits are masked; any other non-empty value is returned as is.
            if (tel.matches("\\d{11}")) {
                // Keeps the first three and last four digits, so "12345678901" becomes
                // "123****8901".
                return tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            }
            return tel;
        }
        return "";
    }

    /**
     * Fills the receiver phone from the ticket, or removes the placeholder's whole line when no
     * phone is present, using the same regex as the masked-phone case.
     */
    private String fillTakeawayReceiverPhone(String template) {
        String tel = ticket.getOrderTel();
        if (!TextUtils.isEmpty(tel)) {
            return template.replace("#{外卖平台顾客收货手机号}", tel);
        }
        return template.replaceAll("(?m)^.*#\\{外卖平台顾客收货手机号\\}.*(\\r\\n|\\r|\\n)?", "");
    }

    /**
     * Builds one text line per distinct card from the ticket's card costs. It returns an empty
     * string when there are none, or a block with a heading line before the card lines.
     */
    private String buildShoppingCardText() {
        String shoppingCardText = "";
        List<ShoppingCardCost> shoppingCardCostList = ticket.getShoppingCardCostList();
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            // Cards are merged by uid: the first cost seen for a uid supplies the name, dates and
            // balance, and amountMap collects the sum of all its amounts.
            List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>(shoppingCardCostList.size());
            Map<Long, BigDecimal> amountMap = new HashMap<>();
            ShoppingCardCost tmpCost = null;
            for (ShoppingCardCost c : shoppingCardCostList) {
                boolean contain = false;
                for (ShoppingCardCost o : shoppingCardCosts) {
                    if (o.getUid() == c.getUid()) {
                        tmpCost = o;
                        contain = true;
                        break;
                    }
                }

                // Example: two costs for the same uid with amounts 20 and 30 leave one entry in
                // shoppingCardCosts and 50 in amountMap.
                if (contain) {
                    BigDecimal amount = amountMap.get(tmpCost.getUid());
                    amountMap.put(tmpCost.getUid(), amount.add(c.getAmount()));
                } else {
                    shoppingCardCosts.add(c);
                    amountMap.put(c.getUid(), c.getAmount());
                }
            }

            for (ShoppingCardCost c : shoppingCardCosts) {
                String start = c.getStartUseDateTime(); // 开始时间

                String end = c.getExpireDateTime();  // 结束时间

                // Chooses one of four validity texts depending on which of the start and expiry
                // dates are present. Only the first ten characters of each date are printed, so
                // each date must be at least that long.
                String validStr = "";
                if (!StringUtil.isNullOrEmpty(start)) {
                    if (!StringUtil.isNullOrEmpty(end)) {
                        // 有限期
                        validStr = "此卡有效期:[" + start.substring(0, 10) + "至" + end.substring(0, 10) + "]";
                    } else {
                        validStr = "此卡有效期:" + start.substring(0, 10) + "起";
                    }
                } else {
                    if (!StringUtil.isNullOrEmpty(end)) {
                        // 有限期使用
                        validStr = "此卡有效期:至" + end.substring(0, 10);
                    } else {
                        // 无限期使用
                        validStr = "此卡有效期:永久有效";
                    }
                }

                BigDecimal amount = amountMap.get(c.getUid());
                boolean isDel = ticket.getSdkTicket().getReversed() == 1;
                boolean isRefund = ticket.getSdkTicket().getRefund() == 1;
                // Deleted or refunded sales show the used amount negated.
                if (isDel || isRefund) {
                    amount = amount.negate();
                }

                String payAmount = "本次使用：" + MoneyUtil.formatNumber(amount) + ",";
                String name = c.getName() == null ? "" : c.getName();
                BigDecimal balance = c.getBalance();
                // The remaining balance is shown only for normal sales: stored balance minus the
                // merged amount, so 100 with 50 used prints 50. Deleted or refunded sales leave
                // the balance out.
                if (!isDel && !isRefund && balance != null) {
                    balance = balance.subtract(amount);
                    shoppingCardText += "[" + name + "]可用余额：" + MoneyUtil.formatNumber(balance) + "," + payAmount + validStr + "\n";
                } else {
                    shoppingCardText += "[" + name + "]" + payAmount + validStr + "\n";
                }
            }
        }
        if (!StringUtil.isNullOrEmpty(shoppingCardText)) {
            shoppingCardText = "* 购物卡信息:\n" + shoppingCardText;
        }
        AppLogger.print("shoppingCardCost......str=" + shoppingCardText);
        return shoppingCardText;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        AppLogger.print("FFFFFF template = " + templateText);
        if (AppSettings.printLogEnabled) {
            AppLogger.getInstance().write("网单小票-生成开始, taskId=" + getTaskId() + ", orderNo=" + getWebOrderNo() + ", printer=" + printer.getPrinterName() + ", printerIndex=" + printer.getJobId() + ", type=" + ticketType2 + ", isReprint=" + isReprint());
        }
        int orderMode = 1;
        // The order-received ticket asks for order mode 3 when the print context is built; every
        // other kind uses 1.
        if (ticketType2 == 2) {
            orderMode = 3;
        }
        ReceiptPrintContext printContext = TicketPrintRouter.buildPrintContext(printer, ticket.getSdkRestaurantTables(), orderMode, TicketPrintRouter.getTicketType(ticket), this);
        if (printContext == null) {
            AppLogger.getInstance().write("配送/接单小票生成失败：printContext为空, orderNo=", ticket.getSdkTicket().getWebOrderNo(), ", type=" + ticketType2, ", printer=" + printer.getPrinterName());
            return null;
        }
        // Items are restored from the snapshot before the width and template are set up, so this
        // render starts from the snapshot items.
        restoreItemsFromSnapshot();
        this.printer = printer;
        printUtil = new PrintLayout(this.printer);
        // Must follow the printer and layout assignment, because template choice and column widths
        // depend on this printer's line length.
        initPrintWidth();
        if (TextUtils.isEmpty(templateText)) {
            AppLogger.getInstance().write("配送/接单小票生成失败：template为空, orderNo=", ticket.getSdkTicket().getWebOrderNo(), ", type=" + ticketType2, ", printer=" + printer.getPrinterName());
            return null;
        }
        printUtil.setLayoutEnabled(isAdvancedMode);
        // Running totals are reset so that a second render does not add to the first one.
        totalQty = BigDecimal.ZERO;
        totalAmount = BigDecimal.ZERO;
        extraAmount = BigDecimal.ZERO;

        remarkBold = false;
        remarkDoubleSize = false;
        // The remark markers are unwrapped before the generic marker swap below, which would
        // otherwise turn them into font control text. The remark is styled line by line later
        // through the flags set here.
        if (templateText.contains("[[#{备注}]]")) {
            remarkBold = true;
            templateText = templateText.replace("[[#{备注}]]", "#{备注}");
        } else if (templateText.contains("[%#{备注}%]")) {
            remarkDoubleSize = true;
            templateText = templateText.replace("[%#{备注}%]", "#{备注}");
        }

        // Template markers become printer control text: [[ ]] for small font and back to default,
        // [% %] for double size and back to normal.
        String str = templateText.replace("[[", printer.smallFontText)
                .replace("]]", printer.defaultText)
                .replace("[%", printer.doubleSizeText)
                .replace("%]", printer.normalText);
        AppLogger.print("FFFFFF printStr = " + str);
        // Carriage returns are dropped so that the later splits on \n see clean lines.
        str = str.replace("\r", "");

        // Prepares the item line template from the marker-swapped text before any items are
        // rendered.
        fillProductPlaceholder(str);

        sortItemsByCategory(printContext);

        String companyStr = "";
        if (RamStatic.sdkUser != null) {
            companyStr = RamStatic.sdkUser.getCompany();
        }
        if (!TextUtils.isEmpty(companyStr)) {
            str = str.replace("#{店名}", companyStr);
        } else {
            str = str.replace("#{店名}", "");
        }
        String addressStr = RamStatic.sdkUser != null && RamStatic.sdkUser.getAddress() != null ? AddressUtils.formatAddress(RamStatic.sdkUser.getAddress()) : "";
        str = str.replace("#{店址}", addressStr);

        String tel = RamStatic.sdkUser != null && !TextUtils.isEmpty(RamStatic.sdkUser.getTel()) ? RamStatic.sdkUser.getTel() : "";
        str = str.replace("#{联系电话}", tel);

        // The day sequence comes from the shared helper; null prints as empty.
        String printDaySeq = ReceiptTemplateKt.resolveDaySeq(ticket);
        // Orders whose source contains this marker text get their money placeholders blanked
        // further down.
        boolean isMeiTuanOrder = ticket.getOrderSource() != null && ticket.getOrderSource().contains("美团");
        str = str.replace("#{派单序号}", printDaySeq == null ? "" : printDaySeq);

        SdkTicket sdkTicket = ticket.getSdkTicket();
        SdkCashier sdkCashier = sdkTicket.getSdkCashier();

        str = str.replace("#{收银员}", sdkCashier == null ? "" : sdkCashier.getName());
        str = str.replace("#{流水号}", sdkTicket.getWebOrderNo());
        String receiverName = ticket.getOrderName();
        str = str.replace("#{收货人}", receiverName);
        str = str.replace("#{收货人姓名-脱敏}", maskReceiverName(receiverName));
        str = str.replace("#{外卖平台}", TakeOutOrderHelper.getOrderSourceDisplayName(ticket.getOrderSource()));
        String orderSourceSn = ticket.getOrderSourceSn();
        // With no platform order number, the placeholder's block is stripped in simple mode; the
        // helper's behaviour in advanced mode is decided by the helper itself.
        if (TextUtils.isEmpty(orderSourceSn)) {
            str = ReceiptTemplateKt.stripBlockUnlessAdvanced(this, str, "#{外卖单号}");
        } else {
            str = str.replace("#{外卖单号}", orderSourceSn);
        }

        String reserveTime = "";
        if (!TextUtils.isEmpty(ticket.getReservationTime())) {
            reserveTime = ticket.getReservationTime();
        }

        Integer deliveryType = webOrder == null ? null : webOrder.getDeliveryType();
        String deliveryTime = "";
        // A stored delivery time wins. Otherwise the reservation time is used, and if there is
        // none, the fallback text depends on deliveryType, where 2 means self pickup.
        if (webOrder != null && webOrder.getDeliveryTime() != null) {
            deliveryTime = webOrder.getDeliveryTimeStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            AppLogger.print("deliveryTime---->" + deliveryTime);
            str = str.replace("#{送达时间}", deliveryTime);
        } else {
            if (deliveryType != null && deliveryType == 2) {
                str = str.replace("#{送达时间}", !StringUtil.isNullOrEmpty(reserveTime) ? reserveTime : "立即自取");
            } else {
                str = str.replace("#{送达时间}", !StringUtil.isNullOrEmpty(reserveTime) ? reserveTime : "立即配送");
            }
        }
        // Only one of the two reservation placeholders gets a value: the delivery one when a
        // delivery time exists, the pickup one otherwise. The other is cleared, so the chain below
        // changes only the plain reservation, print time and payment keys.
        if (StringUtil.isNotNullOrEmpty(deliveryTime)) {
            str = str.replace("#{预约送达时间}", deliveryTime).replace("#{预约自取时间}", "");
        } else {
            // 无送达时间时显示自取时间
            str = str.replace("#{预约自取时间}", reserveTime).replace("#{预约送达时间}", "");
        }
        str = str.replace("#{预约时间}", reserveTime)
                .replace("#{预约送达时间}", deliveryTime)
                .replace("#{预约自取时间}", reserveTime)
                .replace("#{打印时间}", DateUtils2.getNowDateTime())
                .replace("#{付款方式}", getPaymentDescription(0));
        // 收货人模糊电话统一用11位脱敏；外卖平台顾客脱敏手机号优先用平台提供的号码
        String orderTel = ticket.getOrderTel();
        String maskedPhoneStr = maskPhoneNumber(orderTel);
        str = str.replace("#{客户电话}", orderTel == null ? "" : orderTel);
        str = str.replace("#{收货人模糊电话}", maskedPhoneStr);
        // The locally masked number fills the platform masked-phone placeholder only when the
        // platform gave none. Otherwise the placeholder is left for fillTakeawayMaskedPhone near
        // the end.
        if (!TextUtils.isEmpty(maskedPhoneStr) && (webOrder == null || webOrder.getTakeAwayInfo() == null
                || TextUtils.isEmpty(webOrder.getTakeAwayInfo().getMaskedPhone()))) {
            str = str.replace("#{外卖平台顾客脱敏手机号}", maskedPhoneStr);
        }
        if (str.contains("#{配送方式}")) {
            // A shipping template uid above zero marks express delivery; zero or no web order
            // means city delivery.
            if (webOrder != null && webOrder.getShippingtemplateUid() > 0) {
                str = str.replace("#{配送方式}", getResourceString(R.string.delivery_type_express));
            } else {
                str = str.replace("#{配送方式}", getResourceString(R.string.delivery_type_city_delivery));
            }
        }

        String addressTxt = ticket.getOrderAddress();
        // Only in simple mode with the printer reported as not connected is the address
        // pre-wrapped to the line width. Wrapping is narrower when the template puts double-size
        // text directly before the address, and lines are joined with the printer's newline text
        // and no trailing break.
        if (!printer.isConnected() && !isAdvancedMode) {
            ArrayList<String> addressLines = printUtil.splitLines(addressTxt, maxLineLen, str.contains(printer.doubleSizeText + "#{客户地址}"));
            StringBuilder addressBuilder = new StringBuilder();
            for (int i = 0; i < addressLines.size(); i++) {
                if (i == addressLines.size() - 1) {
                    addressBuilder.append(addressLines.get(i));
                } else {
                    addressBuilder.append(addressLines.get(i));
                    addressBuilder.append(printer.newlineText);
                }
            }
            addressTxt = addressBuilder.toString();
        }
        str = str.replace("#{客户地址}", addressTxt);

        // The divider placeholder and its own line break are replaced by a full alternating line,
        // which presumably ends its own line.
        str = str.replace("#{分割线}\n", printUtil.alternatingLine());
        // When the template has an item block placeholder, every item line goes into one block
        // between two dividers with the column header on top. Otherwise buildItemLines fills the
        // item placeholders in the template.
        if (str.contains("#{商品信息}")) {
            hasBarcode = str.contains("#{条码}");
            if (hasBarcode) {
                str = str.replace("#{条码}", "");
            }

            StringBuilder sb = new StringBuilder(320);
            for (SdkTicketItem sdkTicketItem : ticketItems) {
                appendItemLine(sb, sdkTicketItem, true);
            }

            str = str.replace("#{商品信息}", printUtil.alternatingLine() + productHeader + sb.toString() + printUtil.alternatingLine());
        } else {
            str = buildItemLines(str);
        }

        MoneyUtil.formatDecimal(totalAmount);
        MoneyUtil.formatDecimal(sdkTicket.getTotalAmount());
        String qtyString = MoneyUtil.formatNumber(totalQty);
        String amountString = MoneyUtil.formatMoney(ticket.getTakeMoney());
        BigDecimal zero = BigDecimal.ZERO;
        // A missing platform receipt amount prints as zero.
        BigDecimal poi = sdkTicket.getPoiReceive() != null ? sdkTicket.getPoiReceive() : zero;

        str = str.replace("#{总数量}", qtyString)
                .replace("#{总数}", qtyString)
                .replace("#{商品实收}", isMeiTuanOrder ? "" : MoneyUtil.formatMoney(poi))
                .replace("#{顾客实付}", isMeiTuanOrder ? "" : amountString)
                .replace("#{实付金额}", isMeiTuanOrder ? "" : amountString)
                .replace("#{合计金额=总金额}", isMeiTuanOrder ? "" : amountString);

        // The delivery fee is only looked at when the template uses it. A missing or zero fee
        // strips the block, and simple mode adds its own label because the built-in template has
        // none.
        boolean hasDeliveryFee = str.contains("#{配送费}");
        if (hasDeliveryFee) {
            BigDecimal shippingFee = this.webOrder != null ? this.webOrder.getShippingFee() : null;
            if (shippingFee == null || shippingFee.compareTo(BigDecimal.ZERO) == 0) {
                str = ReceiptTemplateKt.stripBlockUnlessAdvanced(this, str, "#{配送费}");
            } else {
                String deliveryFeeLabel = isAdvancedMode ? "" : "配送费：";
                str = str.replace("#{配送费}", isMeiTuanOrder ? "" : (deliveryFeeLabel + MoneyUtil.formatMoney(shippingFee)));
            }
        }

        // The package fee follows the same rule as the delivery fee: non-zero gets an optional
        // label, zero or null strips the block.
        BigDecimal packageFee = sdkTicket.getPackageFee();
        if (packageFee != null && packageFee.compareTo(BigDecimal.ZERO) != 0) {
            String packingFeeLabel = isAdvancedMode ? "" : "打包费：";
            str = str.replace("#{打包费}", isMeiTuanOrder ? "" : (packingFeeLabel + MoneyUtil.formatMoney(packageFee)));
        } else {
            str = ReceiptTemplateKt.stripBlockUnlessAdvanced(this, str, "#{打包费}");
        }

        BigDecimal otherCosts = sdkTicket.getServiceFee();
        BigDecimal platformFee = sdkTicket.getActivityFeePlatF();
        BigDecimal merchantFee = sdkTicket.getActivityFeeShopPart();

        // The service fee here fills the other-costs placeholder, and the same value fills the
        // service-fee placeholder just below.
        boolean isServiceFeeValid = otherCosts != null && otherCosts.compareTo(BigDecimal.ZERO) != 0;
        str = isServiceFeeValid
                ? str.replace("#{其他费用}", isMeiTuanOrder ? "" : ((isAdvancedMode ? "" : "其他费用：") + MoneyUtil.formatMoney(otherCosts)))
                : ReceiptTemplateKt.stripBlockUnlessAdvanced(this, str, "#{其他费用}");

        BigDecimal tax = sdkTicket.getTaxFee();
        str = str.replace("#{税费}", isMeiTuanOrder ? "" : MoneyUtil.formatDecimal(tax))
                .replace("#{服务费}", isMeiTuanOrder ? "" : MoneyUtil.formatDecimal(otherCosts));

        // A platform discount fills both of its placeholders; when there is none, both blocks are
        // stripped, one after the other.
        boolean isDiscountFeeValid = platformFee != null && platformFee.compareTo(BigDecimal.ZERO) != 0;
        str = isDiscountFeeValid
                ? str.replace("#{平台优惠}", isMeiTuanOrder ? "" : ((isAdvancedMode ? "" : "平台优惠：") + MoneyUtil.formatMoney(platformFee)))
                .replace("#{外卖平台优惠}", isMeiTuanOrder ? "" : MoneyUtil.formatMoney(platformFee))
                : ReceiptTemplateKt.stripBlockUnlessAdvanced(this, ReceiptTemplateKt.stripBlockUnlessAdvanced(this, str, "#{平台优惠}"), "#{外卖平台优惠}");

        boolean isMerchantActiveValid = merchantFee != null && merchantFee.compareTo(BigDecimal.ZERO) != 0;
        str = isMerchantActiveValid
                ? str.replace("#{商家优惠}", isMeiTuanOrder ? "" : ((isAdvancedMode ? "" : "商家优惠：") + MoneyUtil.formatMoney(merchantFee)))
                : ReceiptTemplateKt.stripBlockUnlessAdvanced(this, str, "#{商家优惠}");

        if (str.contains("#{订单优惠}")) {
            str = isMeiTuanOrder ? str.replace("#{订单优惠}", "") : ReceiptTemplateKt.fillDiscountDetails(this, str, ticket);
        }

        String pointStr = "";
        String pointPayStr = "";
        BigDecimal integralUsed = sdkTicket.getUsedPoint();
        // Points are shown only when both the points used and their money value are above zero; a
        // zero or negative value counts as absent.
        if (integralUsed != null && integralUsed.compareTo(BigDecimal.ZERO) > 0) {
            pointStr = MoneyUtil.formatNumber(integralUsed);
        }

        BigDecimal integralUsedMoney = sdkTicket.getPointToMoney();
        if (integralUsedMoney != null && integralUsedMoney.compareTo(BigDecimal.ZERO) > 0) {
            pointPayStr = MoneyUtil.formatMoney(integralUsedMoney);
        }

        if (!TextUtils.isEmpty(pointStr) && !TextUtils.isEmpty(pointPayStr)) {
            str = str.replace("#{积分抵扣}", isMeiTuanOrder ? "" : getResourceString(R.string.use_point_to_money, pointStr, pointPayStr));
        } else {
            // When text sits right before the points placeholder on the same line, only the
            // placeholder is removed so the line stays. Otherwise the placeholder and its line
            // break are removed together.
            if (Pattern.compile("[\\S]+#\\{积分抵扣\\}").matcher(str).find()) {
                str = str.replace("#{积分抵扣}", "");
            } else {
                str = str.replace("#{积分抵扣}\n", "");
            }
        }
        AppLogger.print("FFFFFF printStr = " + str);

        ArrayList<String> printStrings = new ArrayList<>();
        // Banners are collected into printStrings ahead of the template body. Reprints and kind 1
        // get a dashed reprint title, and kind 3 gets the downgrade notice.
        if (ticketType2 == 1 || isReprint()) {
            printStrings.addAll(printUtil.centerWithDashes(getResourceString(R.string.add_print_receipt)));
        }
        if (ticketType2 == 3) { //降级订单至自取
            printStrings.addAll(printUtil.emphasizeCentered(getResourceString(R.string.downgrade_order_self_delivery)));
        }
        // Advanced templates carry their own title, so only the reservation banner is added.
        // Simple mode adds the reservation and received-order banners for kind 2, or a store-name
        // title for the other kinds.
        if (isAdvancedMode) {
            if (!TextUtils.isEmpty(ticket.getReservationTime())) {
                printStrings.addAll(printUtil.emphasizeCentered(getResourceString(R.string.kitchen_receipt_reservations)));
            }
        } else {
            String reserveOrderMsg = "";
            if (!TextUtils.isEmpty(ticket.getReservationTime())) {
                reserveOrderMsg = getResourceString(R.string.kitchen_receipt_reservations);
            }
            if (ticketType2 == 2) {  //接单小票
                if (!TextUtils.isEmpty(ticket.getReservationTime())) {
                    printStrings.addAll(printUtil.emphasizeCentered(getResourceString(R.string.kitchen_receipt_reservations)));
                }
                printStrings.addAll(printUtil.emphasizeCentered(getResourceString(R.string.receive_order)));
            } else {
                if (!TextUtils.isEmpty(companyStr)) {
                    printStrings.addAll(printUtil.centerWithMarkers(companyStr + getResourceString(R.string.delivery_receipt) + reserveOrderMsg));
                }
            }
        }
        // A deleted sale and a deleted return get different titles; a refund that was not deleted
        // gets the return title. Each title is followed by a solid line.
        if (sdkTicket.getReversed() == 1) { //销售删除
            if (sdkTicket.getRefund() == 0) {
                printStrings.addAll(printUtil.centerText(getResourceString(R.string.del_sale_receipt)));
                printStrings.add(printUtil.solidLine());
            } else {
                printStrings.addAll(printUtil.centerText(getResourceString(R.string.del_return_receipt)));
                printStrings.add(printUtil.solidLine());
            }
        } else if (sdkTicket.getRefund() == 1) {
            printStrings.addAll(printUtil.centerText(getResourceString(R.string.return_receipt)));
            printStrings.add(printUtil.solidLine());
        }

        // The remark gets a label in simple mode only, and the shopping-card text always follows
        // it, so cards print even when there is no remark.
        String remarkStr = ticket.getRemark();
        String shoppingCardStr = buildShoppingCardText();
        if (!TextUtils.isEmpty(remarkStr)) {
            remarkStr = (isAdvancedMode ? "" : getResourceString(R.string.mark_str)) + remarkStr + "\n" + shoppingCardStr;
        } else {
            remarkStr = shoppingCardStr;
        }

        String[] recs = remarkStr.split("\n");
        List<String> ss = new ArrayList<>();
        for (int i = 0; i < recs.length; i++) {
            // Each remark line is styled by the flag found earlier: double size, then bold,
            // otherwise plain wrapping.
            if (remarkDoubleSize) {
                ss.addAll(printUtil.emphasizeLines(recs[i]));
            } else if (remarkBold) {
                ss.addAll(printUtil.leftWithMarkers(recs[i]));
            } else {
                ss.addAll(printUtil.wrapText(recs[i]));
            }
        }

        StringBuilder remarkBuilder = new StringBuilder();
        for (String s : ss) {
            // In advanced mode the wrap newlines are stripped, so the remark flows as one piece
            // into the template.
            if (isAdvancedMode) {
                remarkBuilder.append(s.replace(printer.newlineText, ""));
            } else {
                remarkBuilder.append(s);
            }
        }
        str = str.replace("#{备注}", remarkBuilder.toString());
        // The shared fill helpers run in this order. The platform masked phone is filled after the
        // local fallback above, so the platform number replaces only a placeholder that the
        // fallback left in place.
        str = ReceiptTemplateKt.fillTicketPlaceholders(this, ticket, orderSourceSn, str);
        str = ReceiptTemplateKt.fillAmountInfo(this, ticket, totalQty, totalAmount, totalQty, str);

        str = fillPayments(ReceiptTemplateKt.fillGuiderAndRemark(this, ticket, str), showExtras);
        str = fillCommonPlaceholders(str);
        if (str.contains("#{优惠券使用明细}")) {//打印优惠券明细
            str = isMeiTuanOrder ? str.replace("#{优惠券使用明细}", "") : ReceiptTemplateKt.fillCouponUsage(this, str, ticket);
        }
        str = fillExtraPlaceholders(str);
        str = fillFooterPlaceholders(str);
        str = ReceiptTemplateKt.replaceOrderNo(ticket, str);
        str = ReceiptTemplateKt.fillGreetings(ticket, str);

        str = ReceiptTemplateKt.fillSelfTakeLocation(webOrder, str);
        str = fillTakeawayMaskedPhone(str);
        str = fillTakeawayReceiverPhone(str);
        String customerStr = ReceiptTemplateKt.fillCustomerInfo(this, sdkTicket.getSdkCustomer(), str, isAdvancedMode ? false : true);
        // A marker line is appended because String.split drops trailing empty strings. With the
        // marker last, the template's trailing blank lines survive the split, and the marker's own
        // line is removed after the loop.
        customerStr = customerStr + "\n" + "GSKDL";
        String[] printArr = customerStr.split("\\n");
        for (String p : printArr) {
            if (p != null) {
                printStrings.add(p + printer.newlineText);
            }
        }

        if (printStrings.isEmpty()) {
            AppLogger.getInstance().write("配送/接单小票生成失败：printStrings为空, orderNo=", ticket.getSdkTicket().getWebOrderNo(), ", type=" + ticketType2, ", printer=" + printer.getPrinterName());
            return null;
        }

        // Removes the marker line added before the split; this is safe because the list always
        // holds at least that line here.
        printStrings.remove(printStrings.size() - 1);
        if (AppSettings.printLogEnabled) {
            AppLogger.getInstance().write("网单小票-生成结束, taskId=" + getTaskId() + ", orderNo=" + getWebOrderNo() + ", printer=" + printer.getPrinterName() + ", 内容行数=" + printStrings.size() + ", 份数=" + getPrintTimes() + ", 高级模板=" + isAdvancedMode + ", 模板长度=" + templateText.length());
        }
        return printStrings;
    }

    @NonNull
    @Override
    public String getPaymentDescription(int printPos) {
        if (TakeOutOrderHelper.isDouyinDiandan(ticket.getWebOriginalOrderSource())
                || webOrder != null && TakeOutOrderHelper.isDouyinDiandan(webOrder.getOrderSource())) {
            StringBuilder sb = new StringBuilder("抖音点单");
            sb.append(":");
            BigDecimal totalAmount = ticket.getSdkTicket().getTotalAmount();
            sb.append(MoneyUtil.formatDecimal(totalAmount));
            appendPaymentSuffix(sb);
            return sb.toString();
        }

        if (webOrder != null) {
            List<OrderPayInfo> orderPayinfos = webOrder.getOrderPayinfos();
            if (ListUtils.isNotEmpty(orderPayinfos)) {
                StringBuilder sb = new StringBuilder(32);
                for (OrderPayInfo info : orderPayinfos) {
                    int payMethodCode = info.getPayMethodCode();
                    String payName = null;
                    // The shown name comes from the first matching customer pay method, skipping
                    // those that the RamStatic check flags; if none matches, the name stored on
                    // the pay info is used.
                    for (SdkCustomerPayMethod payMethod : RamStatic.customerPayMethods) {
                        if (RamStatic.isDouyinPos(payMethod)) {
                            continue;
                        }
                        if (payMethod.getCode().intValue() == payMethodCode) {
                            payName = payMethod.getDisplayName();
                            break;
                        }
                    }
                    if (payName == null) {
                        payName = info.getPayMethodName();
                    }

                    // Entries are joined with commas, for example "Cash:<amount>,Card:<amount>",
                    // and the shared suffix is appended once after all entries.
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(payName);
                    sb.append(":");
                    sb.append(MoneyUtil.formatDecimal(info.getPayAmount()));

                }

                appendPaymentSuffix(sb);
                return sb.toString();
            }
        }

        return super.getPaymentDescription(printPos);
    }

    @Override
    protected void initPrintWidth() {
        AppLogger.print("DDDDDD maxLineLen:" + maxLineLen);
        // 接单小票用模板类型 3，其余用模板类型 1
        String template = ticketType2 == 2 ? findTemplate(3, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String metaData) {
                // The template metadata is applied through the listener before the template text
                // is stored.
                applyTemplateMetaData(metaData);
                return null;
            }
        }) : findTemplate(1, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String metaData) {
                applyTemplateMetaData(metaData);
                return null;
            }
        });
        if (template != null && !template.isEmpty()) {
            templateText = template;
            isAdvancedMode = true;
        } else {
            if (AppSettings.printLogEnabled) {
                AppLogger.getInstance().write("网单小票-选用默认模板, taskId=" + getTaskId() + ", 模板=" + (maxLineLen == 48 ? "deliveryPrinterTemplate80" : "deliveryPrinterTemplate58"));
            }
            switch (maxLineLen) {
                case 48:
                    templateText = AppSettings.deliveryPrinterTemplate80;
                    break;
                case 32:
                default:
                    templateText = AppSettings.deliveryPrinterTemplate58;
                    break;
            }
        }
        // Every template, synced or built-in, goes through the amount preprocessing before the
        // column widths are set.
        templateText = ItemAmountUtil.processTemplate(templateText);
        applyFontSizes();
    }

    @Override
    public int getPrintTimes() {
        // Order-received tickets and delivery tickets each have their own copy count setting.
        return ticketType2 == 2 ? PosSettings.getPrintReceiveReceiptsTime() : PosSettings.getPrintReceiveReceiptsTimeDeliver();
    }

    @Override
    protected void applyFontSizes() {
        // Only widths 32 and 48 set column widths; any other width keeps whatever values were
        // already there.
        switch (maxLineLen) {
            case 32:
                nameColumnWidth = 12;
                priceColumnWidth = 4;
                qtyColumnWidth = 4;
                break;
            case 48:
                nameColumnWidth = 14;
                priceColumnWidth = 4;
                qtyColumnWidth = 4;
                break;
        }
    }

    @Override
    protected void fillProductPlaceholder(String template) {
        // In simple mode with an item block, the item line template and header are built once,
        // narrow or wide depending on the width, and reused on later renders. Every other case
        // uses the base behaviour.
        if (!isAdvancedMode && template.contains("#{商品信息}")) {
            if (itemLineTemplate == null) {
                if (maxLineLen <= 32) {
                    itemLineTemplate = "#{商品名称}    #{单价}  #{数量}  #{小计}\n";
                    productHeader = getResourceString(R.string.pin_print_product_name) + "        " + getResourceString(R.string.price) + "  " + getResourceString(R.string.qty) + "  " + getResourceString(R.string.pin_print_total_amount) + "\n";
                } else {
                    itemLineTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
                    productHeader = getResourceString(R.string.pin_print_product_name) + "            " + getResourceString(R.string.price) + "       " + getResourceString(R.string.qty) + "      " + getResourceString(R.string.pin_print_total_amount) + "\n";
                }
                currentItemLineTemplate = itemLineTemplate;
            }
        } else {
            super.fillProductPlaceholder(template);
        }
    }


    /**
     * Read by findTemplate when matching useType, so it must be set before toPrintStrings runs
     * initPrintWidth.
     */
    private boolean takeoutMode = false;

    public void setTakeoutMode(boolean v) {
        takeoutMode = v;
    }

    @Override
    public PrintAction getPrintAction() {
        // Kind 2 is reported as an order-received print; all other kinds print as ship tickets.
        if (ticketType2 == 2) {
            return PrintAction.WebOrderReceiveTicket;
        }
        return PrintAction.ShipTicket;
    }

    @Override
    public int getType() {
        return ticketType2;
    }

    @Override
    public void setPrintPayments(boolean printPayments) {
        // Stored as the flag that toPrintStrings passes to fillPayments.
        this.showExtras = printPayments;
    }
}
