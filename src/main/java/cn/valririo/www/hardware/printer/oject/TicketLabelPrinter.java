/*
 * Builds the text lines for product labels printed from a ticket, normally one label per unit of
 * quantity. One constructor takes the ticket's Product list and the other takes web-order Items,
 * which are matched to stored products by barcode; buildLines picks the path by itemMode. Each
 * label starts with the centered shop name, if there is one, then a number line ending in a "/##"
 * placeholder. After that come the product fields enabled in AppSettings and, through
 * addLabelLines, the label message and a "finish" marker. Once all labels exist, buildLines swaps
 * each placeholder for the total label count, so numbers read like 2/5.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import app.db.ProductTable;
import app.db.RestaurantAreaDao;

import app.common.AppSettings;
import app.common.RamStatic;

import app.printer.BasePrinter;
import app.printer.PrintLayout;

import app.promotion.ListUtil;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.web_order.Item;

import app.display.AppLogger;

import cn.valririo.www.android_phone_pos.valririo.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 标签模式：打印小票上的商品标签
 */
public class TicketLabelPrinter extends AbstractLabelPrinter {
    private Ticket ticket;
    private List<Product> products;
    /**
     * Web-order items used when itemMode is true; products holds the list from the other
     * constructor, and the one not passed stays null.
     */
    private List<Item> items;
    private boolean itemMode;
    /**
     * Printed verbatim on item-mode labels when printLabelTime is on and it is non-null; product
     * mode prints the current time instead.
     */
    private String remark;
    private String dayseq;

    public TicketLabelPrinter(Ticket ticket, List<Product> products) {
        this.ticket = ticket;
        this.products = products;
        this.itemMode = false;
        // Labels use 24 columns; toPrintStrings passes this field into buildLines.
        maxLineLen = 24;
    }

    public TicketLabelPrinter(Ticket ticket, List<Item> items, String remark, String dayseq) {
        this.ticket = ticket;
        this.items = items;
        this.itemMode = true;
        this.remark = remark;
        maxLineLen = 24;
        // Null becomes empty, so the day-sequence line never shows "null".
        this.dayseq = dayseq == null ? "" : dayseq;
    }

    /**
     * Appends one finished label to allStr and, for non-weighed products, qty - 1 renumbered
     * copies of it. goodsStrings holds the label built so far; it is extended here with the
     * wrapped label message and the "finish" marker before being copied.
     */
    private synchronized void addLabelLines(String labelMessage, List<String> goodsStrings, List<String> allStr, int qty, int startNo, String tableMark, boolean isWeighProduct) {
        if (AppSettings.printLabelMessage) {
            // Each line of a multi-line message is wrapped separately to maxLineLen, so the
            // message's own line breaks are kept.
            if (labelMessage.contains("\n")) {
                for (String part : labelMessage.split("\\n")) {
                    if (part != null) {
                        goodsStrings.addAll(printUtil.splitText(part, maxLineLen));
                    }
                }
            } else {
                goodsStrings.addAll(printUtil.splitText(labelMessage, maxLineLen));
            }
        }


        // Every label, copies included, ends with this marker line.
        goodsStrings.add("finish");
        allStr.addAll(goodsStrings);

        // The caller's label already carries number 1 when startNo is 0, so copies start at 2.
        int labelNo = startNo + 1;
        // A weighed product gets a single label, whatever its quantity.
        if (!isWeighProduct) {
            // 每多一份标签，编号行换成下一个序号
            for (int j = 0, k = qty - 1; j < k; j++) {
                List<String> qtyStrs = new LinkedList<>();
                for (String ls : goodsStrings) {
                    if (ls.endsWith("/##" + printer.newlineText)) {
                        // The renumbered line is built the same way as the original number line,
                        // so buildLines still finds its "/##" ending and fills in the total.
                        qtyStrs.addAll(printUtil.formatTwoColumns(getResourceString(R.string.table_receipt_num) + tableMark, ++labelNo + "/##"));
                        continue;
                    }
                    qtyStrs.add(ls);
                    if (qtyStrs.equals("finish")) {
                        break;
                    }
                }
                allStr.addAll(qtyStrs);
            }
        }
    }

    /**
     * @param maxLineLen 小票最大打印宽度
     */
    public List<String> buildLines(int maxLineLen) {
        // allStr gathers every label in order. goodsStrings holds only the shop-name header that
        // each label copies first. goodCnt sums the labels requested and becomes the total after
        // each slash.
        List<String> allStr = new LinkedList<>();
        List<String> goodsStrings = new LinkedList<>();
        int goodCnt = 0;

        String sn = ticket.getSdkTicket().getSn();
        SdkUser sdkUser = RamStatic.sdkUser;
        String shopName = sdkUser == null ? "" : sdkUser.getCompany();
        if (shopName != null && !shopName.equals("")) {
            // Width is measured by StringUtil.getPrintWidth for this printer; a name wider than
            // the label is wrapped instead of centered.
            int snLen = StringUtil.getPrintWidth(shopName, printer);
            if (snLen > maxLineLen) {
                goodsStrings.addAll(printUtil.splitText(shopName, maxLineLen));
            } else {
                // Centering pads on the left only: a name of width 10 on a 24-column label gets
                // (24 - 10) / 2 = 7 spaces.
                int yinLen = (maxLineLen - snLen) / 2;
                StringBuffer sbSn = new StringBuffer(maxLineLen);
                for (int j = 0; j < yinLen; j++) {
                    sbSn.append(" ");
                }
                sbSn.append(shopName);
                goodsStrings.add(sbSn.toString());
            }
        }

        String tableMark = ticket.getMarkNO();

        // Table names, when the ticket has any, replace the ticket's mark number. Otherwise a
        // null, empty or "0" mark falls back to StringUtil.lastChars(sn, 4).
        List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
        if (tables != null && tables.size() > 0) {
            // Sorts the list returned by the ticket in place, by SdkRestaurantTable's natural
            // order.
            Collections.sort(tables);
            StringBuilder sb = new StringBuilder(32);
            String a = "";
            // Area names are written only when they change: tables 1 and 2 in area A, then table 3
            // in area B, give "A1,2,B3" once the trailing comma is removed.
            for (int i = 0; i < tables.size(); i++) {
                SdkRestaurantTable tempTable = tables.get(i);
                String areaName = tempTable.getRestaurantAreaName();
                // An area name missing on the table is looked up by area uid in RestaurantAreaDao;
                // no match leaves it empty.
                if (areaName == null || areaName.equals("")) {
                    long areaUid = tempTable.getRestaurantAreaUid();
                    List<SdkRestaurantArea> areas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{areaUid + ""});
                    if (areas != null && areas.size() > 0) {
                        areaName = areas.get(0).getName();
                    } else {
                        areaName = "";
                    }
                }

                if (i == 0) {
                    sb.append(areaName);
                    a = areaName;
                } else {
                    if (!a.equals(areaName)) {
                        sb.append(areaName);
                        a = areaName;
                    }
                }

                sb.append(tempTable.getName() + ",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            AppLogger.debug("SBSBSBSBSSB:" + sb);
            tableMark = sb.toString();
        } else if (tableMark == null || tableMark.equals("") || tableMark.equals("0")) {
            tableMark = StringUtil.lastChars(sn, 4);
        }


        ticket.getSdkTicket().getSdkCustomer();
        // The default label message comes from resources; a non-empty label message in the user
        // options replaces it.
        String lableMsg = getResourceString(R.string.table_receipt_msg);

        SyncUserOption userOption = RamStatic.userOption;
        if (userOption != null) {
            String lableStr = userOption.getLabelMessage();
            AppLogger.debug("XXXXX lableStr = " + lableStr);
            if (lableStr != null && !lableStr.equals("")) {
                lableMsg = lableStr;
            }
        }

        AppLogger.debug("XXXXX lableMsg = " + lableMsg);

        if (itemMode) {
            if (items != null && items.size() > 0) {
                int k = items.size();
                for (int i = 0; i < k; i++) {

                    Item goodItem = items.get(i);
                    List<String> goodStr = new LinkedList<>();
                    String barcode = goodItem.getProductBarcode();
                    // Items are matched to stored products by barcode. A matched item prints only
                    // when attribute1 equals "y" ignoring case; an unmatched item prints only when
                    // printUnmatchedItemLabel is on.
                    SdkProduct product = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{barcode});
                    if (product != null) {
                        String labelPrintProduct = product.getAttribute1();
                        if (labelPrintProduct != null && labelPrintProduct.equalsIgnoreCase("y")) {
                            BigDecimal totalPriceNum = goodItem.getProductTotalAmount();
                            BigDecimal goodNumber = goodItem.getProductQuantity();
                            goodStr.addAll(goodsStrings);
                            // Every label starts as number 1 with a "/##" placeholder;
                            // addLabelLines renumbers the copies and buildLines fills in the
                            // total.
                            goodStr.addAll(printUtil.formatTwoColumns(getResourceString(R.string.table_receipt_num) + tableMark, 1 + "/##"));

                            if (AppSettings.printDaySeq) {
                                goodStr.add(getResourceString(R.string.table_receipt_dayseq) + dayseq);
                            }
                            if (AppSettings.printLabelBarcode) {
                                // The barcode goes in as a single BR###…### line instead of being
                                // wrapped like the other text.
                                goodStr.add("BR###" + product.getBarcode() + "###");
                            }
                            String goodName = getResourceString(R.string.table_receipt_name) + product.getName();

                            List<String> nameStrings = printUtil.splitText(goodName, maxLineLen);
                            goodStr.addAll(nameStrings);

                            // Unit price is the item's total amount divided by its quantity, e.g.
                            // a total of 30 for quantity 3 gives 10 before formatting.
                            String money = MoneyUtil.formatMoney(MoneyUtil.divide(totalPriceNum, goodNumber));
                            String priceStr = getResourceString(R.string.table_receipt_price) + money;

                            goodStr.add(priceStr);

                            String remarks = goodItem.getComment();
                            List attrs = goodItem.getAttributes();
                            // The comment, if any, is followed by "，" and then the attribute text;
                            // the combined remarks line is prefixed and wrapped to the label
                            // width.
                            if ((remarks != null && !remarks.equals("")) || attrs != null && attrs.size() > 0) {
                                String attrStr = RamStatic.buildAttributeStringDefault(ListUtil.toList(attrs)).toString();
                                remarks = (remarks == null || remarks.equals("") ? "" : remarks + "，") + attrStr;
                                if (!remarks.equals("")) {
                                    remarks = getResourceString(R.string.table_receipt_remarks) + remarks;
                                    List<String> mkStrings = printUtil.splitText(remarks, maxLineLen);
                                    goodStr.addAll(mkStrings);
                                }
                            }


                            if (AppSettings.printLabelTime && remark != null) {
                                goodStr.add(remark);
                            }

                            if (AppSettings.printShelfLife) {
                                goodStr.add(ManagerApp.getInstance().getString(R.string.shelf_life, product.getShelfLife()));
                            }

                            if (AppSettings.printDeliveryType) {
                                SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
                                if (sdkTicketDeliveryType != null) {
                                    goodStr.add(ManagerApp.getInstance().getString(R.string.table_receipt_delivery_type) + sdkTicketDeliveryType.getName());
                                }
                            }

                            // Quantity is truncated by intValue, so 2.5 counts as, and prints, 2
                            // labels.
                            goodCnt += goodNumber.intValue();
                            // Numbering restarts at 1 for each item while goodCnt runs over the
                            // whole ticket, e.g. quantities 2 and 3 give 1/5, 2/5, 1/5, 2/5, 3/5.
                            addLabelLines(lableMsg, goodStr, allStr, goodNumber.intValue(), 0, tableMark, false);
                        }
                    } else {
                        // Unmatched labels take their name and barcode from the item itself and
                        // skip the barcode line when it is empty. They always print a remarks
                        // line, even with no comment; item attributes and shelf life are not
                        // printed here.
                        if (AppSettings.printUnmatchedItemLabel) {
                            BigDecimal totalPriceNum = goodItem.getProductTotalAmount();
                            BigDecimal goodNumber = goodItem.getProductQuantity();
                            goodStr.addAll(goodsStrings);
                            goodStr.addAll(printUtil.formatTwoColumns(getResourceString(R.string.table_receipt_num) + tableMark, 1 + "/##"));

                            if (AppSettings.printDaySeq) {
                                goodStr.add(getResourceString(R.string.table_receipt_dayseq) + dayseq);
                            }
                            if (AppSettings.printLabelBarcode) {
                                if (!TextUtils.isEmpty(barcode)) {
                                    goodStr.add("BR###" + barcode + "###");
                                }
                            }
                            String goodName = getResourceString(R.string.table_receipt_name) + goodItem.getProductName();

                            List<String> nameStrings = printUtil.splitText(goodName, maxLineLen);
                            goodStr.addAll(nameStrings);

                            String money = MoneyUtil.formatMoney(MoneyUtil.divide(totalPriceNum, goodNumber));
                            String priceStr = getResourceString(R.string.table_receipt_price) + money;

                            goodStr.add(priceStr);

                            String mkText = getResourceString(R.string.table_receipt_remarks) + (goodItem.getComment() == null ? "" : goodItem.getComment());

                            goodStr.add(mkText);

                            if (AppSettings.printLabelTime && remark != null) {
                                goodStr.add(remark);
                            }

                            if (AppSettings.printDeliveryType) {
                                SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
                                if (sdkTicketDeliveryType != null) {
                                    goodStr.add(ManagerApp.getInstance().getString(R.string.table_receipt_delivery_type) + sdkTicketDeliveryType.getName());
                                }
                            }

                            goodCnt += goodNumber.intValue();
                            addLabelLines(lableMsg, goodStr, allStr, goodNumber.intValue(), 0, tableMark, false);
                        }
                    }
                }
            }
        } else {
            AppLogger.debug("KKKKKKK");
            // Product mode: goodStr reaches allStr only when the SdkProduct's attribute1 equals
            // "y" ignoring case.
            if (products != null && products.size() > 0) {
                AppLogger.debug("KKKKKKK Products = " + products);
                int k = products.size();
                for (int ii = 0; ii < k; ii++) {
                    Product goodItem = products.get(ii);
                    List<String> goodStr = new LinkedList<>();
                    SdkProduct sdkProduct = goodItem.getSdkProduct();

                    goodStr.addAll(goodsStrings);
                    goodStr.addAll(printUtil.formatTwoColumns(getResourceString(R.string.table_receipt_num) + tableMark, 1 + "/##"));

                    if (AppSettings.printLabelBarcode) {
                        goodStr.add("BR###" + sdkProduct.getBarcode() + "###");
                    }

                    String labelPrintProduct = sdkProduct.getAttribute1();
                    boolean isWeighProduct = sdkProduct.isWeighting();
                    AppLogger.debug("sdkProduct.getAttribute1() = " + labelPrintProduct);
                    if (labelPrintProduct != null && labelPrintProduct.equalsIgnoreCase("y")) {
                        String goodName = getResourceString(R.string.table_receipt_name) + sdkProduct.getName();
                        List<String> nameStrings = printUtil.splitText(goodName, maxLineLen);
                        goodStr.addAll(nameStrings);

                        BigDecimal qty = goodItem.getQty();

                        /** 指定折扣 */
                        BigDecimal manualDiscount = goodItem.getManualDiscount();
                        BigDecimal price;
                        // A manual discount other than MoneyUtil.FULL_DISCOUNT scales the sell
                        // price by manualDiscount / FULL_DISCOUNT; a null or full discount prints
                        // the plain sell price.
                        if (manualDiscount != null && manualDiscount.compareTo(MoneyUtil.FULL_DISCOUNT) != 0) {
                            price = sdkProduct.getSellPrice().multiply(manualDiscount).divide(MoneyUtil.FULL_DISCOUNT);
                        } else {
                            /** 无折扣 */
                            price = sdkProduct.getSellPrice();
                        }

                        goodStr.add(getResourceString(R.string.table_receipt_price) + MoneyUtil.formatMoney(price));

                        AppLogger.debug("goodsStrings = " + goodStr);
                        String remarks = goodItem.getRemarks();
                        List tags = goodItem.getTags();
                        // Remarks and tag attributes are joined as in item mode, but the tag text
                        // comes from RamStatic.formatAttributes.
                        if ((remarks != null && !remarks.equals("")) || tags != null && tags.size() > 0) {
                            StringBuilder sb = RamStatic.formatAttributes(ListUtil.toList(tags));
                            remarks = (remarks == null || remarks.equals("") ? "" : remarks + "，") + sb.toString();
                            if (!remarks.equals("")) {
                                remarks = getResourceString(R.string.table_receipt_remarks) + remarks;
                                List<String> mkStrings = printUtil.splitText(remarks, maxLineLen);
                                goodStr.addAll(mkStrings);
                            }
                        }

                        // A weighed product adds 1 to the total, matching its single label; other
                        // products add their truncated quantity.
                        goodCnt += isWeighProduct ? 1 : qty.intValue();
                        if (AppSettings.printLabelTime) {
                            // Product mode stamps the current date-time; item mode uses the remark
                            // passed in.
                            goodStr.add(DateUtils2.getNowDateTime());
                        }

                        if (AppSettings.printShelfLife) {
                            goodStr.add(ManagerApp.getInstance().getString(R.string.shelf_life, sdkProduct.getShelfLife()));
                        }

                        if (AppSettings.printDeliveryType) {
                            SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
                            if (sdkTicketDeliveryType != null) {
                                // The delivery-type line here has two spaces between label and
                                // name, unlike item mode.
                                String deliveryName = getResourceString(R.string.table_receipt_delivery_type) + "  " + sdkTicketDeliveryType.getName();
                                AppLogger.debug("deliveryName = " + deliveryName);
                                goodStr.add(deliveryName);
                            }
                        }
                        addLabelLines(lableMsg, goodStr, allStr, goodItem.getQty().intValue(), 0, tableMark, isWeighProduct);
                    }
                }
            }
        }

        // Final pass: each number line ending in "/##" plus the printer newline has that ending
        // replaced by "/" and goodCnt, which drops the newline. With 5 labels, "1/##" becomes
        // "1/5".
        if (allStr.size() > 0) {
            int k = allStr.size();

            for (int ii = 0; ii < k; ii++) {
                String allStrItem = allStr.get(ii);
                AppLogger.debug("KKKKKK111 allStr = " + allStrItem);
                if (allStrItem != null && allStrItem.endsWith("/##" + printer.newlineText)) {
                    allStr.set(ii, allStrItem.replace("/##" + printer.newlineText, "/" + goodCnt));
                }
            }
        }
        return allStr;
    }


    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer1) {
        // Binds the printer and a new PrintLayout before building, since buildLines measures and
        // wraps text with them.
        printer = printer1;
        printUtil = new PrintLayout(printer1);
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(buildLines(maxLineLen));
        return lines;
    }


}
