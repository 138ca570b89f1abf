/*
 * Builds the kitchen ticket lines for one order by picking print rules for the target printer and
 * handing the layout to one of four other print jobs. toPrintStrings first resolves a header
 * template and a default print type from sourceUid and the settings. It then parses rules for the
 * order's source type, which a matching order printer's own rules and sort order can replace. Each
 * rule produces lines through buildLines and buildPrintStrings; the lines are repeated per the
 * rule's quantity and separated by the printer's cut text. The other overrides report order
 * metadata (serial, web order number, tables, product names and uids) through PrintOrderInfo.
 */
package cn.valririo.www.hardware.printer.oject;

import app.db.TakeoutOrderDao;

import app.display.AppLogger;
import app.hang.PosSettings;
import app.lanritro.PrintOrderInfo;
import app.raltalix.RaltaLixLog;
import app.printer.BasePrinter;
import app.printer.CategorySorter;
import app.printer.OrderPrintRuleParser;

import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.OrderPrintTypeRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.Productorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Unit;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;

import app.print.PrintAction;

public class KitchenTicketPrinter extends BasePrintJob implements PrintOrderInfo {
    private Ticket ticket;
    private List<Product> products;
    private boolean groupByCategory;
    private List<SdkTicketItem> ticketItems;
    private long sourceUid;
    /**
     * Print state; it decides whether rule quantities multiply copies, it picks the fallback
     * source type, and it is copied into every delegate job.
     */
    private int state = 0;
    private Integer kitchenMode;
    /**
     * Set once applySortOrder has reversed products, so a later call to toPrintStrings on the same
     * job does not flip the order back.
     */
    private boolean productsReversed;

    /**
     * Products path: groupByCategory stays false, so the delegates built later use the products
     * constructors and ticketItems stays null.
     */
    public KitchenTicketPrinter(Ticket ticket, List<Product> products, long sourceUid) {
        this.ticket = ticket;
        this.sourceUid = sourceUid;
        setProducts(products);
    }

    /**
     * Ticket-item path: products stays null here, so the product-based metadata only comes from
     * ticketItems.
     */
    public KitchenTicketPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long sourceUid, boolean groupByCategory) {
        this.ticket = ticket;
        this.sourceUid = sourceUid;
        this.groupByCategory = groupByCategory;
        setTicketItems(sdkTicketItems);
    }

    public void setKitchenMode(Integer kitchenMode) {
        this.kitchenMode = kitchenMode;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean allowUploadHistory() {
        return true;
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.KitchenTicket;
    }

    @Override
    public List<Long> getHangOrderUids() {
        // Returns null rather than an empty list when the ticket has no hang order ids.
        if (ticket == null || ListUtils.isEmpty(ticket.getHangOrderTempUids())) {
            return null;
        }

        // LinkedHashSet keeps first-seen order and drops duplicates; null and non-positive ids are
        // skipped, so [5, null, 0, 5, 7] gives [5, 7].
        LinkedHashSet<Long> hangOrderUidSet = new LinkedHashSet<>();
        for (Long hangOrderTempUid : ticket.getHangOrderTempUids()) {
            if (hangOrderTempUid != null && hangOrderTempUid > 0) {
                hangOrderUidSet.add(hangOrderTempUid);
            }
        }

        return hangOrderUidSet.isEmpty() ? null : new ArrayList<>(hangOrderUidSet);
    }

    @Override
    public String getPrintAbstract() {
        // An abstract is built only when restaurant areas are loaded: the first table's area name,
        // a dash, then every table name joined by commas, e.g. "Hall-A1,A2". With no tables, the
        // result is an empty string, not null.
        if (RamStatic.restaurantAreas.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder(32);
            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
            if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
                stringBuilder.append(sdkRestaurantTables.get(0).getRestaurantAreaName());
                stringBuilder.append("-");
                for (SdkRestaurantTable table : sdkRestaurantTables) {
                    stringBuilder.append(table.getName());
                    stringBuilder.append(",");
                }
                // Removes the trailing comma left by the loop.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            return stringBuilder.toString();
        }

        return null;
    }

    @Override
    public Long getPrinterUid() {
        // A positive getIndex() takes precedence over sourceUid; when both are zero or negative,
        // null is reported.
        long printerUid = getIndex() > 0 ? getIndex() : sourceUid;
        return printerUid > 0 ? printerUid : null;
    }

    @Override
    public Long getTableUid() {
        if (ticket == null || ListUtils.isEmpty(ticket.getSdkRestaurantTables())) {
            return null;
        }

        // Only the first table is reported, even when the ticket spans several.
        long tableUid = ticket.getSdkRestaurantTables().get(0).getUid();
        return tableUid > 0 ? tableUid : null;
    }

    @Override
    public String getProductDesc() {
        // Names from both products and ticketItems go into one ordered, de-duplicated set, joined
        // with CRLF; null is returned when no non-empty name was found.
        LinkedHashSet<String> productNameSet = new LinkedHashSet<>();
        if (ListUtils.isNotEmpty(products)) {
            for (Product product : products) {
                if (product == null || product.getSdkProduct() == null) {
                    continue;
                }
                String productName = product.getSdkProduct().getName(false);
                if (!StringUtil.isNullOrEmpty(productName)) {
                    productNameSet.add(productName);
                }
            }
        }

        if (ListUtils.isNotEmpty(ticketItems)) {
            for (SdkTicketItem ticketItem : ticketItems) {
                String productName = ticketItem == null ? null : ticketItem.getName();
                if (!StringUtil.isNullOrEmpty(productName)) {
                    productNameSet.add(productName);
                }
            }
        }

        if (productNameSet.isEmpty()) {
            return null;
        }

        StringBuilder productDesc = new StringBuilder();
        for (String productName : productNameSet) {
            if (productDesc.length() > 0) {
                productDesc.append("\r\n");
            }
            productDesc.append(productName);
        }
        return productDesc.toString();
    }

    @Override
    public List<Long> getProductUids() {
        // Same merge as getProductDesc, applied to positive product uids from both lists.
        LinkedHashSet<Long> productUidSet = new LinkedHashSet<>();
        if (ListUtils.isNotEmpty(products)) {
            for (Product product : products) {
                if (product == null || product.getSdkProduct() == null) {
                    continue;
                }
                long productUid = product.getSdkProduct().getUid();
                if (productUid > 0) {
                    productUidSet.add(productUid);
                }
            }
        }

        if (ListUtils.isNotEmpty(ticketItems)) {
            for (SdkTicketItem ticketItem : ticketItems) {
                if (ticketItem == null || ticketItem.getSdkProduct() == null) {
                    continue;
                }
                long productUid = ticketItem.getSdkProduct().getUid();
                if (productUid > 0) {
                    productUidSet.add(productUid);
                }
            }
        }

        return productUidSet.isEmpty() ? null : new ArrayList<>(productUidSet);
    }

    @Override
    public String getSn() {
        // An empty serial is reported as null so that callers see a single "absent" value.
        return ticket == null || ticket.getSdkTicket() == null || StringUtil.isNullOrEmpty(ticket.getSdkTicket().getSn()) ? null
                : ticket.getSdkTicket().getSn();
    }

    @Override
    public String getWebOrderNo() {
        return ticket == null || ticket.getSdkTicket() == null || StringUtil.isNullOrEmpty(ticket.getSdkTicket().getWebOrderNo()) ? null
                : ticket.getSdkTicket().getWebOrderNo();
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        setMaxLineLen(printer.getMaxLineLength());
        // Kept as a local copy because it is passed to every delegate job built below.
        int maxLineLen = this.maxLineLen;

        // Looks up a client template for kind 2; a non-empty result switches this job into
        // advanced mode, otherwise the default template for the paper width applies.
        String headerFormat = ReceiptTemplateKt.getClientPrintTemplateJson(this, 2, s -> discardString(s));
        if (StringUtil.isNullOrEmpty(headerFormat)) {
            // 如果小票头未配置，则使用默认配置格式打印
            headerFormat = printer.getMaxLineLength() == 32 ? AppSettings.kitchenPrinterTemplate : AppSettings.kitchenPrinterTemplate80;
        } else {
            isAdvancedMode = true;
        }
        // Both the configured and the default templates pass through formatTemplate before use.
        headerFormat = ItemAmountUtil.formatTemplate(headerFormat);

        int printType;

        // sourceUid 0 and sourceUid 1 to 4 each read their own settings flag to choose print type
        // 0 or 1; any other value, including negatives, starts at 1.
        if (sourceUid == 0) {
            printType = AppSettings.defaultPrintTypeFlag ? 0 : 1;
        } else if (sourceUid > 0 && sourceUid < 5) {
            printType = AppSettings.presetPrintTypeFlag ? 0 : 1;
        } else {
            printType = 1;
        }

        int businessType = getOrderSourceType();
        // With no printer-specific rule text, rules come only from the business type and the
        // default print type.
        List<OrderPrintTypeRule> printTypeRules = OrderPrintRuleParser.parseRules(null, businessType, printType);

        // 获取打印机单独配置的打印内容格式
        if (sourceUid >= 5) {
            // Only a sourceUid of 5 or more is looked up as an order printer; when none matches,
            // the default rules and print type above stay in force.
            LocalUserPrinter orderPrinter = getOrderPrinterByOrderPrinterUid(sourceUid);
            if (orderPrinter != null) {
                printType = orderPrinter.getUserPrinter().getPrintType();
                printTypeRules = OrderPrintRuleParser.parseRules(orderPrinter.getUserPrinter().getOrderPrintTypeRule(), getOrderSourceType(), printType);
                applySortOrder(orderPrinter);
            }
        }
        // An empty rule list records a task result with code 6 and returns null, so nothing is
        // printed for this printer.
        if (printTypeRules.isEmpty()) {
            RaltaLixLog.recordTaskResult(this, printer, 6,
                    getRetryTime(), "订单打印规则禁止");
            return null;
        }

        // Copies are multiplied by the rule quantity only for states 0, 8 and 9, and never when
        // kitchenMode is 5 or 7. For example, state 0, kitchenMode null and a rule quantity of 3
        // prints three copies.
        boolean multiplyQuantity = state == 0 || state == 9 || state == 8;
        if (multiplyQuantity && kitchenMode != null && (kitchenMode == 5 || kitchenMode == 7)) {
            multiplyQuantity = false;
        }
        List<String> printStrings = new ArrayList<>();
        for (OrderPrintTypeRule printTypeRule : printTypeRules) {
            // When sourceUid is exactly 10000, the single printType resolved above overrides each
            // rule's own print type.
            int printTypeInRule = sourceUid == 10000 ? printType : printTypeRule.getPrintType();
            List<String> strings = buildLines(printer, headerFormat, maxLineLen, printTypeInRule);
            int times = multiplyQuantity ? printTypeRule.getPrintQuantity() : 1;
            for (int i = 0; i < times; i++) {
                // Each copy is a full repetition of the same lines; appendLines puts a cut between
                // consecutive copies and between rules.
                appendLines(printStrings, strings, printer);
            }
        }
        return printStrings;
    }

    private List<String> buildLines(BasePrinter printer, String headerFormat, int maxLineLen, int printType) {
        // Print type 3 prints one section per category, each laid out as type 1 and separated by
        // cuts. It falls back to plain type 1 when state is 11 without the wake-up setting, or
        // when kitchenMode is 5 without the wait setting.
        if (printType == 3) {
            if (state != 11 || PosSettings.isReceiptWakeUpKitchenPrintItem()) {
                if (kitchenMode == null || kitchenMode != 5 || PosSettings.isReceiptWaitKitchenPrintItem()) {
                    ArrayList<String> printStrings = new ArrayList<>();
                    if (groupByCategory) {
                        // LinkedHashMap keeps categories in order of first appearance; an item
                        // without a product is grouped under key 0.
                        LinkedHashMap<Long, List<SdkTicketItem>> sdkTicketItemMap = new LinkedHashMap<>();
                        if (ticketItems != null) {
                            for (SdkTicketItem ticketItem : ticketItems) {
                                long uid = ticketItem.getSdkProduct() == null ? 0 : ticketItem.getSdkProduct().getCategoryUid();
                                if (!sdkTicketItemMap.containsKey(uid)) {
                                    sdkTicketItemMap.put(uid, new ArrayList<SdkTicketItem>());
                                }
                                sdkTicketItemMap.get(uid).add(ticketItem);
                            }
                        }
                        for (List<SdkTicketItem> sdkTicketItems :
                                sdkTicketItemMap.values()) {
                            // In grouped mode the delegates read the item group, so passing the
                            // whole products list alongside it has no effect on the section.
                            List<String> implList = buildPrintStrings(printer, headerFormat, maxLineLen, 1, products, sdkTicketItems);
                            appendLines(printStrings, implList, printer);
                        }
                    } else {
                        LinkedHashMap<Long, List<Product>> productMap = new LinkedHashMap<>();
                        if (products != null) {
                            for (Product product : products) {
                                // A product without an sdk product lands under category 0; a null
                                // element in products would throw here.
                                long uid = product.getSdkProduct() == null ? 0 : product.getSdkProduct().getCategoryUid();
                                if (!productMap.containsKey(uid)) {
                                    productMap.put(uid, new ArrayList<Product>());
                                }
                                productMap.get(uid).add(product);
                            }
                        }
                        for (List<Product> productList :
                                productMap.values()) {
                            // Each section receives only its category's products; ticketItems is
                            // passed whole because the non-grouped delegates use the products
                            // list.
                            List<String> implList = buildPrintStrings(printer, headerFormat, maxLineLen, 1, productList, ticketItems);
                            appendLines(printStrings, implList, printer);
                        }
                    }
                    return printStrings;
                }
            }
            // Reached when the type 3 conditions above fail, so the whole order prints once as
            // type 1.
            printType = 1;
        }

        return buildPrintStrings(printer, headerFormat, maxLineLen, printType, products, ticketItems);
    }

    private List<String> buildPrintStrings(BasePrinter printer, String headerFormat, int maxLineLen
            , int printType, List<Product> products, List<SdkTicketItem> sdkTicketItems) {
        // An empty header chooses TicketItemsReceipt or ProductTicketPrinter; otherwise
        // ItemTicketPrinter or ProductListPrinter. Types 0 and 2 pick the first of each pair and
        // every other type the second, while groupByCategory picks which constructor builds it.
        if (StringUtil.isNullOrEmpty(headerFormat)) {
            if (printType == 0 || printType == 2) {
                TicketItemsReceipt ticketItemsReceipt;
                if (groupByCategory) {
                    ticketItemsReceipt = new TicketItemsReceipt(ticket, sdkTicketItems, sourceUid, groupByCategory);
                } else {
                    ticketItemsReceipt = new TicketItemsReceipt(ticket, products, sourceUid);
                }
                ticketItemsReceipt.printState = state;
                ticketItemsReceipt.kitchenMode = kitchenMode;
                // Every delegate gets auth and uploadHistory turned off and inherits this job's
                // state and kitchenMode.
                ticketItemsReceipt.auth = false;
                ticketItemsReceipt.uploadHistory = false;
                ticketItemsReceipt.setMaxLineLen(maxLineLen);
                // Only the type 0/2 delegates receive the print type, because the other pair has
                // no setter call here.
                ticketItemsReceipt.setPrintType(printType);
                return ticketItemsReceipt.toPrintStrings(printer);
            } else {
                ProductTicketPrinter productTicketPrinter;
                if (groupByCategory) {
                    productTicketPrinter = new ProductTicketPrinter(ticket, sdkTicketItems, sourceUid, groupByCategory);
                } else {
                    productTicketPrinter = new ProductTicketPrinter(ticket, products, sourceUid);
                }
                productTicketPrinter.printState = state;
                productTicketPrinter.kitchenMode = kitchenMode;
                productTicketPrinter.setMaxLineLen(maxLineLen);
                productTicketPrinter.auth = false;
                productTicketPrinter.uploadHistory = false;
                return productTicketPrinter.toPrintStrings(printer);
            }
        } else {
            if (printType == 0 || printType == 2) {
                ItemTicketPrinter itemTicketPrinter;
                if (groupByCategory) {
                    itemTicketPrinter = new ItemTicketPrinter(ticket, sdkTicketItems, sourceUid, groupByCategory);
                } else {
                    itemTicketPrinter = new ItemTicketPrinter(ticket, products, sourceUid);
                }
                itemTicketPrinter.printState = state;
                itemTicketPrinter.kitchenMode = kitchenMode;
                itemTicketPrinter.auth = false;
                itemTicketPrinter.uploadHistory = false;
                itemTicketPrinter.setMaxLineLen(maxLineLen);
                itemTicketPrinter.setPrintType(printType);
                // The product-detail setting is applied only to this templated item layout.
                itemTicketPrinter.setShowProductDetail(AppSettings.showKitchenProductDetail);
                return itemTicketPrinter.toPrintStrings(printer);
            } else {
                ProductListPrinter productListPrinter;
                if (groupByCategory) {
                    productListPrinter = new ProductListPrinter(ticket, sdkTicketItems, sourceUid, groupByCategory);
                } else {
                    productListPrinter = new ProductListPrinter(ticket, products, sourceUid);
                }
                productListPrinter.printState = state;
                productListPrinter.kitchenMode = kitchenMode;
                productListPrinter.auth = false;
                productListPrinter.uploadHistory = false;
                productListPrinter.setMaxLineLen(maxLineLen);
                return productListPrinter.toPrintStrings(printer);
            }
        }
    }

    private void setProducts(List<Product> products) {
        // An empty list is only logged, which leaves products null. Otherwise each element is
        // deep-copied into a new list, so the later reverse or sort does not reorder the caller's
        // list.
        if (ListUtils.isEmpty(products)) {
            AppLogger.getInstance().log("厨打小票商品列表（products）为空");
        } else {
            this.products = new ArrayList<>(products.size());
            for (Product product : products) {
                this.products.add(product.deepCopy());
            }
        }
    }

    private void setTicketItems(List<SdkTicketItem> sdkTicketItems) {
        if (ListUtils.isEmpty(sdkTicketItems)) {
            AppLogger.getInstance().log("厨打小票商品列表（sdkTicketItems）为空");
        } else {
            // The caller's list is stored as given, with no copy, unlike setProducts.
            this.ticketItems = sdkTicketItems;
        }
    }

    /**
     * Null or empty blocks are skipped. The cut text goes only between blocks, so the first block
     * has no leading cut.
     */
    private void appendLines(List<String> target, List<String> source, BasePrinter printer) {
        if (source == null || source.isEmpty()) {
            return;
        }
        if (!target.isEmpty()) {
            target.add(printer.cutText);
        }
        target.addAll(source);
    }

    private void applySortOrder(LocalUserPrinter orderPrinter) {
        Integer printSort = orderPrinter.getUserPrinter().getPrintSort();
        // A print sort of 1 sorts by category, using ticketItems when present and products only
        // when there are no items.
        if (printSort != null && printSort == 1) {
            // 订单中的商品按照分类排序
            if (ListUtils.isNotEmpty(ticketItems)) {
                ticketItems = CategorySorter.sortTicketItems(ticketItems);
            } else if (ListUtils.isNotEmpty(products)) {
                products = CategorySorter.sortProducts(products);
            }
        } else if (!productsReversed && FeatureSwitch.isEnabled() && AppSettings.reverseProductOrder && ListUtils.isNotEmpty(products)) {
            Collections.reverse(products);
            productsReversed = true;
        }
    }

    /**
     * Callback for the template lookup; it ignores the string and returns null as the Unit result.
     */
    private static Unit discardString(String ignored) {
        return null;
    }

    private int getOrderSourceType() {
        // Without a web order number, or when no reservation is found for it, the type is 11 when
        // state is 11 and 8 otherwise.
        String webOrderNo = ticket.getSdkTicket().getWebOrderNo();
        if (StringUtil.isNotNullOrEmpty(webOrderNo)) {
            Productorder reservation = TakeoutOrderDao.getInstance().findReservationByOrderNo(webOrderNo);
            if (reservation == null) {
                return state == 11 ? 11 : 8;
            }
            String orderSource = reservation.getOrderSource();
            // Known order-source strings map straight to fixed codes; any other value falls
            // through to the delivery-type checks below.
            switch (orderSource) {
                case "ELEME_WAIMAI":
                    return 1;
                case "MEITUAN_WAIMAI":
                    return 2;
                case "BAIDU_WAIMAI":
                    return 3;
                case "DOUYIN_HOUR":
                    return 9;
                case "JDDJ_MIAOSONG":
                    return 10;
                case "ZIYING_PLATFORM":
                    return 6;
                default:
            }
            // Delivery type 1 gives 4, type 2 gives 7, type 3 with a reservation time gives 7, and
            // everything else gives 5.
            int deliveryType = reservation.getDeliveryType();
            if (deliveryType == 1) {
                return 4;
            }
            if (deliveryType == 2) {
                return 7;
            }
            if (deliveryType == 3 && reservation.getReservationTime() != null) {
                return 7;
            } else {
                return 5;
            }
        }
        return state == 11 ? 11 : 8;
    }

    private LocalUserPrinter getOrderPrinterByOrderPrinterUid(long sourceUid) {
        // The default order printer is checked before the configured list, so when uids repeat the
        // default printer wins.
        List<LocalUserPrinter> printers = new ArrayList<>();
        if (AppConfig.defaultOrderPrinter != null) {
            printers.add(AppConfig.defaultOrderPrinter);
        }
        printers.addAll(AppConfig.orderPrinters);
        for (LocalUserPrinter printer : printers) {
            if (printer.getUserPrinter().getUid() == sourceUid) {
                return printer;
            }
        }
        return null;
    }
}
