/*
 * Turns the configured label template into printable labels for each line, either for ticket
 * products or for web-order items. prepare loads the template from label settings and may set the
 * print type. toPrintStrings then fills the order number and store details once, and buildLines
 * copies the template for each line and replaces its placeholders from the item, product, ticket
 * and order. printCopies and addPrintLines split each filled label into lines, end it with
 * "finish" and repeat it per copy, and a final pass numbers the labels. prepare must run before
 * toPrintStrings, which reads the template it sets.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.ProductTable;
import app.display.AppLogger;
import app.display.TvMarkHelper;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import app.promotion.ListUtil;
import app.weborder.TakeOutOrderHelper;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.AddressUtils;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReceiptLabelJobTemplate extends AbstractLabelPrinter {
    private List<Item> orderItems;
    private List<Product> products;
    private Ticket ticket;
    /**
     * Set by prepare, then overwritten in place by toPrintStrings with the order number and store
     * details; each line starts from a copy of it.
     */
    private String template;
    private String sendWord;
    /**
     * Read only by toString.
     */
    private long index;
    // 单据类型
    private int receiptType = 0;
    private long orderId;
    private String daySeq;
    private String datetime;
    private String orderSource;
    /**
     * Decides which constructor's data buildLines reads: the web-order items and order fields when
     * true, the ticket products when false.
     */
    private boolean fromOrder;
    private String allOrderSource;
    private String deliveryTime;
    private String comment;
    private String reservationTime;

    /**
     * Ticket-product form, which leaves the order-only fields unset.
     */
    public ReceiptLabelJobTemplate(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        this.fromOrder = false;
        this.index = index;
        sendWord = ticket.getSendWord() == null ? "" : ticket.getSendWord();
        updateMaxLineLen();
    }

    /**
     * Web-order form: missing times, day sequence, comment and send word become empty strings, and
     * a missing id becomes 0.
     */
    public ReceiptLabelJobTemplate(Ticket ticket, List<Item> orderItem, ProductOrderAndItems order, long index) {
        this.ticket = ticket;
        this.orderItems = orderItem;
        this.fromOrder = true;
        String deliveryTime = "";
        if (order.getDeliveryTime() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            deliveryTime = order.getDeliveryTimeStr(sdf);
        }

        String datetime = "";
        if (order.getDatetime() != null) {
            datetime = DateUtils2.formatDateTime(order.getDatetime());
        }

        String reservationTime = "";
        if (order.getReservationTime() != null) {
            reservationTime = DateUtils2.formatDateTime(order.getReservationTime());
        }

        this.datetime = datetime;
        this.daySeq = order.getDaySeq() == null ? "" : order.getDaySeq();
        this.orderSource = TakeOutOrderHelper.getSourceDisplayName(order.getSubOrderSource(), order.getPlatType(), order.getBusinessType());
        this.allOrderSource = order.getAllOrderSource();
        this.deliveryTime = deliveryTime;
        this.comment = order.getComment() == null ? "" : order.getComment();
        this.reservationTime = reservationTime;
        this.orderId = order.getId() == null ? 0 : order.getId();
        this.sendWord = order.getSendWord() != null ? order.getSendWord() : "";
        this.index = index;
        updateMaxLineLen();

        // With debug logging on, the passed items are compared with the order's own item list.
        if (AppSettings.debugLog) {
            logItemChanges(orderItem, order);

        }
    }

    /**
     * Decides how many labels one line yields, emits them, and returns that count for the page
     * total. Weighed items always give one label; otherwise the quantity is used, at least 1,
     * unless quantities are merged. A per-item call QR code overrides merging, because each copy
     * gets its own mark.
     */
    private int printCopies(String text, List<String> prefix,
                            ArrayList<String> bodies, int quantity,
                            boolean weight, String orderType, long orderId,
                            long itemId, boolean tvControl) {
        boolean hasQr = TvMarkHelper.isFeatureEnabled()
                && !tvControl
                && hasItemQrCode(text);
        // Quantity 3, not weighed: merge off gives 3; merge on without a QR code gives 1; merge on
        // with a QR code gives 3.
        int copies = (!weight && (!AppSettings.labelMergeQty || hasQr))
                ? Math.max(1, quantity) : 1;
        // Each copy gets a fresh copy of the prefix lines, so headings do not pile up, and copyNum
        // 1 makes addPrintLines add the label exactly once.
        for (int i = 1; i <= copies; i++) {
            addPrintLines(resolveQrCode(text, orderType, orderId, itemId, i, tvControl),
                    new LinkedList<>(prefix), bodies, 1, weight);
        }
        return copies;
    }

    /**
     * Both the plain and the #QRC-wrapped spelling of the placeholder count.
     */
    private boolean hasItemQrCode(String template) {
        return template.contains("#{单品叫号二维码}")
                || template.contains("#QRC{单品叫号二维码}");
    }

    /**
     * Fills the per-item call QR placeholder for one copy. When the feature is off, when tvControl
     * is set, or when no mark is built, the placeholder is removed. Otherwise print type 1 gets
     * the raw mark and other types get it wrapped in #QRC{}.
     */
    private String resolveQrCode(String template, String orderType, long orderId,
                                 long itemId, int copyIndex, boolean tvControl) {
        if (TextUtils.isEmpty(template) || !hasItemQrCode(template)) {
            return template;
        }
        if (!TvMarkHelper.isFeatureEnabled()) {
            return fillQrPlaceholder(template, "");
        }
        String mark = tvControl ? "" : TvMarkHelper.buildMarkCode(orderType, orderId, itemId, copyIndex);
        if (TextUtils.isEmpty(mark)) {
            return fillQrPlaceholder(template, "");
        }
        String replacement = getPrintType() == 1
                ? mark
                : "#QRC{" + mark + "}";
        return fillQrPlaceholder(template, replacement);
    }

    /**
     * Both spellings are replaced, so a template that mixes them is fully filled.
     */
    private String fillQrPlaceholder(String template, String replacement) {
        return template.replace("#{单品叫号二维码}", replacement)
                .replace("#QRC{单品叫号二维码}", replacement);
    }


    /**
     * 添加打印内容
     *
     * @param receipt    模板
     * @param start      内容
     * @param bodies  打印内容
     * @param copyNum    份数
     * @param isScaleQty 秤
     */
    private synchronized void addPrintLines(String receipt, List<String> start, ArrayList<String> bodies, int copyNum, boolean isScaleQty) {
        // Runs on the fully filled text of one label, so both paths of buildLines share these
        // final steps.
        receipt = LabelTemplate.expandDateOffsets(receipt);
        receipt = stripPlaceholders(receipt);
        int mPrintType = getPrintType();

        // For print types other than 1, multi-line text is split so that each non-empty line
        // becomes its own entry, and blank lines are dropped. Type 1 text, or text without a
        // newline, stays as a single entry.
        if (mPrintType != 1 && receipt.contains("\n")) {
            boolean hasDoubleFlag = false;
            boolean hasSmallFource = false;

            // 打印换行
            String[] arr = receipt.split("\\n");
            for (String content : arr) {
                if (TextUtils.isEmpty(content)) {
                    continue;
                }

                if (!hasDoubleFlag && content.startsWith(printer.doubleSizeText)) {
                    hasDoubleFlag = true;
                }

                if (!hasSmallFource && content.startsWith(printer.smallFontText)) {
                    hasSmallFource = true;
                }

                content.endsWith(printer.normalText);

                start.add(content);


            }

        } else {
            start.add(receipt);
        }

        // "finish" closes each label in the output list; the copy loop below uses it to find where
        // one label's lines end.
        start.add("finish");
        bodies.addAll(start);

        //如为体重秤，则不打印多份
        if (isScaleQty || AppSettings.labelMergeQty) {
            return;
        }
        // With copyNum n, n-1 more copies of the lines up to and including the first "finish" are
        // appended, so copyNum 3 yields the label three times.
        for (int i = 0; i < copyNum - 1; i++) {
            List<String> newStart = new LinkedList<>();
            for (String str : start) {

                newStart.add(str);
                if (str.equals("finish")) {
                    break;
                }
            }
            bodies.addAll(newStart);
        }
    }

    /**
     * 日志打印要打印的内容
     *
     * @param bodies
     */
    private static void logPrintContent(List<String> bodies) {
        // Joins all lines, one per row, into a single log entry.
        StringBuilder str = new StringBuilder(512);
        for (String body : bodies) {
            str.append(body);
            str.append("\n");
        }
        AppLogger.getInstance().log("标签模板打印内容:" + str);
    }

    private List<String> buildLines() {
        ArrayList<String> bodies = new ArrayList<String>();
        // Running total of labels emitted, used as the page total in the final pass.
        int quantity = 0;
        // Only the ticket-product path updates this, and each product overwrites it.
        boolean isScaleQty = false;

        if (fromOrder) {
            if (ListUtils.isNotEmpty(orderItems)) {
                int len = orderItems.size();
                for (int i = 0; i < len; i++) {
                    // Each line starts from the shared template, so replacements made for one item
                    // never carry into the next.
                    String receipt = template;
                    List<String> start = new LinkedList<>();
                    Item orderItem = this.orderItems.get(i);
                    BigDecimal orderItemQty = orderItem.getProductQuantity();

                    String barcode = orderItem.getProductBarcode();
                    String productName = orderItem.getProductName();

                    // Placeholders are filled in a fixed order: order header, table and ticket,
                    // customer, address, #{口味}, quantity, item fields, tea-machine and KDS QR
                    // codes, then product data when the barcode matches.
                    receipt = ReceiptTemplateKt.prepareLabelTemplate(receipt);
                    // 订单信息
                    receipt = ReceiptTemplateKt.fillWebOrderHeader(datetime, daySeq, orderSource, reservationTime,
                            comment, sendWord, receipt);

                    // 桌位信息
                    String tableAndCustomer = ReceiptTemplateKt.buildTableLabel(ticket);
                    receipt = replaceTableMessage(
                            ReceiptTemplateKt.fillTicketPlaceholders(this, ticket, tableAndCustomer, receipt));

                    // 用户信息
                    receipt = ReceiptTemplateKt.fillCustomerInfo(this, ticket.getSdkTicket().getSdkCustomer(), receipt);
                    receipt = ReceiptTemplateKt.fillAddress(this, receipt);

                    String attributesStrReplace = RamStatic.buildAttributeString(ListUtil.convertAttributes(orderItem.getAttributes()), false).toString();

                    // 口味
                    if (TextUtils.isEmpty(orderItem.getComment()) && TextUtils.isEmpty(attributesStrReplace)) {
                        receipt = ReceiptTemplateKt.stripBlockUnlessAdvanced(this, receipt, "#{口味}");
                    } else {
                        receipt = receipt.replace("#{口味}", (TextUtils.isEmpty(orderItem.getComment()) ? "" : orderItem.getComment() + "，") + attributesStrReplace);
                    }

                    // The product is matched by barcode in the local table. The match decides
                    // weighing, the printed product details, and whether the line prints at all.
                    SdkProduct sdkProduct = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{barcode});
                    // 商品数量
                    if (!(sdkProduct != null && sdkProduct.isWeighting()) && !AppSettings.labelMergeQty && MoneyUtil.isGreaterThanOne(orderItemQty)) {
                        receipt = receipt.replace("#{数量}", "1");
                    }

                    receipt = ReceiptTemplateKt.fillWebOrderItem(this, orderItem, receipt);

                    // 制茶机二维码
                    if (receipt.contains("#{制茶机二维码}")) {
                        String formatResult = formatWebOrderItem(orderItem, ticket);
                        if (!formatResult.isEmpty()) {
                            receipt = receipt.replace("#{制茶机二维码}", "#QRC{" + formatResult + "}");
                        } else {
                            receipt = receipt.replace("#{制茶机二维码}", "");
                        }
                    }

                    String kdsMarkNo = TakeOutOrderHelper.appendOrderPrefix(allOrderSource, daySeq);
                    receipt = fillKdsQrCode(receipt, kdsMarkNo);

                    // intValue truncates, so 2.5 gives 2 copies and 0.5 gives 0, which is raised
                    // to 1.
                    int copyNum = orderItemQty
                            .intValue() == 0 ? 1 : orderItemQty
                            .intValue();
                    if (sdkProduct != null) {
                        String attribute1 = sdkProduct.getAttribute1();
                        // Only products whose attribute1 is "y", in any letter case, produce
                        // labels; other matched products are skipped and add nothing to the page
                        // count.
                        if (attribute1 != null && attribute1.equalsIgnoreCase("y")) {

                            receipt = receipt.replace("#{制作暗码}", ReceiptTemplateKt.fillCipherCode(receipt, sdkProduct, ListUtil.toAttributes(orderItem.getAttributes())));

                            receipt = ReceiptTemplateKt.fillProductTemplate(this, sdkProduct, receipt, orderItemQty);
                            receipt = ReceiptTemplateKt.replaceMemberPrice(this, ticket.getSdkTicket().getSdkCustomer(), sdkProduct, receipt);
                            receipt = fillNutritionValues(receipt, sdkProduct.getUid(), orderItemQty);
                            // "w" marks are built from web-order ids; the ticket path uses "p".
                            copyNum = printCopies(receipt, start, bodies, copyNum, sdkProduct.isWeighting(), "w",
                                    orderId, orderItem.getId() == null ? 0 : orderItem.getId(),
                                    TvMarkHelper.isCulturalProduct(sdkProduct.getUid()));
                            quantity += copyNum;
                        }
                    } else if (AppSettings.labelPrintUnmatched) {
                        receipt = receipt.replace("#{商品名称}", productName == null ? "" : productName);
                        receipt = receipt.replace("#{条码}",
                                barcode == null ? "" : barcode);
                        receipt = receipt.replace("#{商品条码}", barcode == null ? "" : barcode);
                        receipt = receipt.replace("#{商品规格}", "");
                        copyNum = printCopies(receipt, start, bodies, copyNum, false, "w",
                                orderId, orderItem.getId() == null ? 0 : orderItem.getId(),
                                false);
                        quantity += copyNum;
                    }
                }
            }
        } else {
            if (ListUtils.isNotEmpty(products)) {
                for (Product product : products) {
                    // Ticket-product path: each line again starts from the template, and the
                    // product's attribute1 flag gates it before any filling.
                    String receipt = template;
                    List<String> start = new LinkedList<>();

                    BigDecimal productQty = product.getQty();
                    SdkProduct sdkProduct = product.getSdkProduct();
                    String attribute1 = sdkProduct.getAttribute1();
                    isScaleQty = sdkProduct.isWeighting();
                    if (attribute1 != null && attribute1.equalsIgnoreCase("y")) {
                        receipt = ReceiptTemplateKt.prepareLabelTemplate(receipt);

                        // 订单备注
                        receipt = fillRemark(receipt);

                        // 桌位信息
                        String tableAndCustomer = ReceiptTemplateKt.buildTableLabel(ticket);
                        receipt = replaceTableMessage(
                                ReceiptTemplateKt.fillTicketPlaceholders(this, ticket, tableAndCustomer, receipt));

                        // Same one-per-label quantity rule as the order path: weighed
                        // products keep their real quantity.
                        if (!isScaleQty && !AppSettings.labelMergeQty && MoneyUtil.isGreaterThanOne(product.getQty())) {
                            receipt = receipt.replace("#{数量}", "1");
                        }

                        // 用户信息
                        receipt = ReceiptTemplateKt.fillCustomerInfo(this, ticket.getSdkTicket().getSdkCustomer(), receipt);

                        receipt = ReceiptTemplateKt.fillProductLine(this, product, receipt);

                        receipt = ReceiptTemplateKt.fillProductTemplate(this, sdkProduct, receipt, productQty);
                        receipt = ReceiptTemplateKt.replaceMemberPrice(this, ticket.getSdkTicket().getSdkCustomer(), sdkProduct, receipt);
                        receipt = fillNutritionForProduct(receipt, product);

                        receipt = ReceiptTemplateKt.fillAddress(this, receipt);
                        receipt = receipt.replace("#{寄语}", sendWord);

                        // 制茶机二维码
                        if (receipt.contains("#{制茶机二维码}")) {
                            String formatResult = formatProductLabel(product, ticket);
                            if (!formatResult.isEmpty()) {
                                receipt = receipt.replace("#{制茶机二维码}", "#QRC{" + formatResult + "}");
                            } else {
                                receipt = receipt.replace("#{制茶机二维码}", "");
                            }
                        }

                        String markNo = ticket.getMarkNO();
                        receipt = fillKdsQrCode(receipt, markNo);

                        // 非TSC打印时，退单与补打标签单独标识
                        if (printType != 1) {
                            // Receipt types 1 and 8 add a return or reprint heading as the first
                            // prefix line, so it comes before every copy of the label.
                            if (receiptType == 1) {
                                start.add(getResourceString(R.string.kitchen_receipt_return));
                            } else if (receiptType == 8) {
                                start.add(getResourceString(R.string.kitchen_receipt_reprint));
                            }
                        }

                        // Copies come from the ticket quantity, marks use "p" with the ticket uid
                        // and item uid, and cultural products suppress the per-item call QR code.
                        int copyNum = printCopies(receipt, start, bodies,
                                productQty.intValue() == 0 ? 1 : productQty.intValue(),
                                isScaleQty, "p", ticket.getSdkTicket().getUid(),
                                product.getTicketItemUid(),
                                TvMarkHelper.isCulturalProduct(sdkProduct.getUid()));
                        quantity += copyNum;
                    }
                }
            }
        }

        // 填入页码
        if (template.contains("#{页码}")) {
            // Each line containing #{页码} takes the next number in output order. For example, two
            // lines giving 3 and 2 copies make a total of 5, read 1/5 through 5/5.
            int totalPage = quantity;
            int current = 1;
            if (bodies.size() > 0) {
                for (int i = 0, len = bodies.size(); i < len; i++) {
                    String str = bodies.get(i);
                    if (str != null && str.contains("#{页码}")) {
                        bodies.set(i, str.replace("#{页码}", current + "/" + totalPage));
                        current += 1;
                    }
                }
            }
        }
        return bodies;
    }

    /**
     * 填充扫码划菜二维码
     * #{扫码划菜二维码} -> #QRC{kds://huacai?p=codeValue}
     *
     * @param receipt  模板内容
     * @param codeValue 划菜码
     */
    private String fillKdsQrCode(String receipt, String codeValue) {
        // 填入扫码划菜二维码 #{扫码划菜二维码}
        if (template != null && template.contains("#{扫码划菜二维码}")) {
            if (!TextUtils.isEmpty(codeValue)) {
                String qrCodeValue = "kds://huacai?p=" + codeValue;
                receipt = receipt.replace("#{扫码划菜二维码}", "#QRC{" + qrCodeValue + "}");
            } else {
                receipt = receipt.replace("#{扫码划菜二维码}", "");
            }
        }

        // 填入KDS二维码 #{KDS识别码}
        if (template != null && template.contains("#{KDS识别码}")) {
            if (!TextUtils.isEmpty(codeValue)) {
                String qrCodeValue = "kds://huacai?p=" + codeValue;
                receipt = receipt.replace("#{KDS识别码}", "#QRC{" + qrCodeValue + "}");
            } else {
                receipt = receipt.replace("#{KDS识别码}", "");
            }
        }

        return receipt;
    }

    /**
     * An empty remark leaves #{订单备注} unchanged here.
     */
    private String fillRemark(String template) {
        String remark = ticket.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            template = template.replace("#{订单备注}", remark);
            template = template.replace("#{订单备注}" + "\n", remark + "\n");
        }

        return template;
    }

    /**
     * 比较 newItems orderAndItems.getOrderItems()的区别
     */
    private static void logItemChanges(List<Item> newItems, ProductOrderAndItems orderAndItems) {
        // When the counts differ, the log shows the order's items, an arrow, then the passed
        // items, each as name x quantity joined by commas; otherwise only the passed items are
        // logged. Each logged list must be non-empty, because removing the trailing comma needs at
        // least one entry.
        StringBuilder str = new StringBuilder(256);
        if (orderAndItems.getOrderItems().size() != newItems.size()) {
            for (Item orderItem : orderAndItems.getOrderItems()) {
                str.append(orderItem.getProductName());
                str.append('x');
                str.append(orderItem.getProductQuantity().toPlainString());
                str.append(",");
            }
            str.deleteCharAt(str.length() - 1);
            str.append("->");
            for (Item orderItem : newItems) {
                str.append(orderItem.getProductName());
                str.append('x');
                str.append(orderItem.getProductQuantity().toPlainString());
                str.append(",");
            }
            str.deleteCharAt(str.length() - 1);
            AppLogger.getInstance().log("标签模板商品数量改变:" + str);
        } else {
            for (Item orderItem : newItems) {
                str.append(orderItem.getProductName());
                str.append('x');
                str.append(orderItem.getProductQuantity().toPlainString());
                str.append(",");
            }
            str.deleteCharAt(str.length() - 1);
            AppLogger.getInstance().log("标签模板商品:" + str);
        }
    }

    @Override
    public void prepare() {
        // Spec type 10000 takes the JSON template and, if it is non-empty, sets print type 1,
        // which decides raw versus wrapped marks and whether lines are split. Other spec types
        // take the plain template and keep the current print type.
        if (AppSettings.labelSetting.getSpecType() == 10000) {
            template = AppSettings.labelSetting.getTemplateJson();
            if (!StringUtil.isNullOrEmpty(template)) {
                printType = 1;
            }
        } else {
            template = AppSettings.labelSetting.getTemplate();
        }
        // Both preprocessing steps run once here, before any per-line filling.
        template = ItemAmountUtil.preprocessTemplate(template);
        template = LabelTemplate.expandPlaceholders(template);
    }

    /**
     * 填入店铺信息
     *
     * @param template
     * @return
     */
    protected String fillStoreInfo(String template) {
        // A missing user, address or phone fills an empty string, so the placeholder does not stay
        // in the text.
        if (template.contains("#{店址}")) {
            template = template.replace("#{店址}", RamStatic.sdkUser != null && RamStatic.sdkUser.getAddress() != null ? AddressUtils.formatAddress(RamStatic.sdkUser.getAddress()) : "");
        }
        if (template.contains("#{商家联系电话}")) {
            template = template.replace("#{商家联系电话}", RamStatic.sdkUser != null && !TextUtils.isEmpty(RamStatic.sdkUser.getTel()) ? RamStatic.sdkUser.getTel() : "");
        }
        return template;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // The printer and layout helper must be set before buildLines, whose helpers read them.
        // The order number and store details are written into the template field itself, so a
        // second call starts from the already filled template.
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);

        // 填充订单号
        template = ReceiptTemplateKt.replaceOrderNo(this.ticket, this.template);

        // 填充店铺信息
        template = fillStoreInfo(template);

        // 生成商品行模板
        List<String> bodies = buildLines();

        if (AppSettings.debugLog) {
            logPrintContent(bodies);
        }

        return new ArrayList<>(bodies);
    }

    @NonNull
    @Override
    public String toString() {
        // Reports the product count (0 for the web-order form, whose products are null), the
        // ticket serial number and the index.
        return "ReceiptLabelJobTemplate{" +
                "products=" + (products == null ? 0 : products.size()) +
                ", ticket=" + ticket.getSdkTicket().getSn() +
                ", index=" + index +
                '}';
    }

    /**
     * Only 1 and 8 have an effect, and only on the ticket path when print type is not 1.
     */
    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }
}
