/*
 * Turns receipt data into printer-ready lines, each ending in the printer's newline text.
 * toPrintStrings picks one source in order: a ready-made raw template, which is only restyled and
 * scanned for invoice lines; window content, laid out in a fixed format by buildWindowLines; or
 * order content, merged into a stored ticket template chosen by line width. For order content,
 * initWidths must run first to set the template and column widths. Header placeholders and
 * prepaid-card blocks are then filled, and appendItemLines expands the shared item row template
 * once per product. The printer, layout helper, template and widths are held in fields that these
 * methods share.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.H5PrintContent;
import cn.valririo.www.vo.H5PrintProductItem;
import cn.valririo.www.vo.H5SuperPrintContent;
import cn.valririo.www.vo.SdkUser;
import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 打印小票
 */
public class ReceiptPrintFormatter extends BasePrintJob {

    /**
     * Order data for the template path; used only when rawTemplate is empty and superPrintContent
     * is null.
     */
    private H5PrintContent printContent;

    /**
     * Window print data; when not null it takes priority over printContent.
     */
    private H5SuperPrintContent superPrintContent;

    /**
     * Index into superPrintContent's window list. The shown code never changes it from 0, so only
     * the first window is printed.
     */
    private int windowIndex = 0;

    /**
     * Row template for one product, set in toPrintStrings and read by appendItemLines for every
     * product. It must be assigned before the product loop runs.
     */
    private String itemTemplate;
    /**
     * Full ticket template picked by initWidths from the line width.
     */
    private String template;

    /**
     * Already-prepared template text; when it is non-empty, no placeholder filling is done.
     */
    private String rawTemplate;

    /**
     * Any of the three arguments may be null; toPrintStrings decides which one drives the output,
     * and returns null when none applies.
     */
    public ReceiptPrintFormatter(H5PrintContent printContent, H5SuperPrintContent superPrintContent, String rawTemplate) {
        this.printContent = printContent;
        this.superPrintContent = superPrintContent;
        this.rawTemplate = rawTemplate;
    }

    /**
     * Display width given to the product name column; overridden per line width in initWidths and
     * again when FeatureSwitch is enabled.
     */
    private int nameWidth;
    /**
     * Width used to right-fill price-like columns such as unit price, subtotal and tax.
     */
    private int priceWidth;
    /**
     * Width used to fill the quantity and discount columns.
     */
    private int numWidth;

    /**
     * 商品名称占位符后的空格个数
     */
    private int nameIndent = 0;

    /**
     * Synchronized because it overwrites the shared printer, printUtil, template and width fields
     * that the helper methods read during the same call. The result is a new list per call, or
     * null when no content was supplied.
     */
    @Override
    public synchronized List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        ArrayList<String> lines = new ArrayList<>();
        // 如果来这里已经准备编辑好了的打印模板，直接返回
        if (!TextUtils.isEmpty(rawTemplate)) {
            // Converts the neutral style markers [[ ]] and [% %] into this printer's own control
            // strings before the text is split into lines.
            String template = rawTemplate.replace("[[", printer.bracketStart)
                    .replace("]]", printer.bracketEnd)
                    .replace("[%", printer.percentStart)
                    .replace("%]", printer.percentEnd);
            AppLogger.log("FFFFFF printStr = " + template);
            // Carriage returns are dropped so that splitting on \n yields clean lines for CRLF
            // templates.
            template = template.replace("\r", "");
            for (String s : template.split("\\n")) {
                if (s != null) {
                    // A line is treated as an invoice line only when it has the invoice
                    // placeholder and both order-number delimiters.
                    if (s.contains("#{电子发票}") && s.contains("##订单号") && s.contains("订单号##")) {
                        AppLogger.log("电子发票string。。。。。" + s);
                        // The order number sits between the two delimiters. The opening one is 5
                        // characters long, hence the offset of 5; for "##订单号A1订单号##", selebegin is
                        // 0, selend is 7, and the number is "A1".
                        int selebegin = s.indexOf("##订单号");
                        int selend = s.indexOf("订单号##");
                        // Requires at least one character between the delimiters; otherwise the
                        // line is printed unchanged.
                        if (selebegin + 5 < selend) {
                            String orderNo = s.substring(selebegin + 5, selend);
                            AppLogger.log("orderNo......" + orderNo);
                            String invoiceApiUri = ApiConfig.baseUrl + "invoice/Home/MyInvoice?account=" + RamStatic.valririoAccount.getAccount() + "&webOrderNo=" + orderNo;
                            AppLogger.log("invoiceApiUri = " + invoiceApiUri);
                            // The entire line is replaced, so any other text on it is not printed.
                            s = "#INVOICE{" + invoiceApiUri + "}";
                            AppLogger.log("电子发票last。。。。。" + s);
                        }
                    }
                    lines.add(s + printer.newlineText);
                }
            }
            return lines;
        }
        // superPrintContent为window打印内容
        if (superPrintContent != null) {
            // Window content skips the template and uses the fixed layout, reusing the same empty
            // list.
            return buildWindowLines(lines);
        }
        if (printContent != null) {

            // Must run before the template is read below; it sets template and the column widths
            // that appendItemLines uses.
            initWidths();

            // 当前使用的模板
            String printStr = template.replace("[[", printer.bracketStart)
                    .replace("]]", printer.bracketEnd)
                    .replace("[%", printer.percentStart)
                    .replace("%]", printer.percentEnd);
            AppLogger.log("FFFFFF printStr = " + printStr);
            printStr = printStr.replace("\r", "");

            String company = "";
            SdkUser sdkUser = RamStatic.sdkUser;
            if (sdkUser != null) {
                company = sdkUser.getCompany();
            }
            // An empty or missing company name blanks the store-name placeholder instead of
            // printing null.
            if (company == null || company.equals("")) {
                printStr = printStr.replace("#{店名}", "");
            } else {
                printStr = printStr.replace("#{店名}", company);
            }
            // Header placeholders are filled first; fillPrepaidCards then handles the prepaid-card
            // block or balance placeholder that remains. The mark number is wrapped in the
            // printer's percent-style markers.
            printStr = fillPrepaidCards(printStr.replace("#{牌号}", printer.percentStart + printContent.getMarkNo() + printer.percentEnd)
                    .replace("#{单据号}", printContent.getOrderNum())
                    .replace("#{下单时间}", printContent.getDatetime())
                    .replace("#{总数}", printContent.getAllCnt())
                    .replace("#{总计}", printContent.getOriginalAmount())
                    .replace("#{应收}", printContent.getDiscountAmount())
                    .replace("#{实收}", printContent.getTakeMoney())

                    .replace("#{整单折扣}", printContent.getDiscount())
                    .replace("#{支付方式}", printContent.getPayment())
                    .replace("#{店址}", printContent.getAddress())
                    .replace("#{点送方式}", printContent.getDeliveryType())
                    .replace("#{联系电话}", printContent.getStoreTel())
                    .replace("#{流水号}", printContent.getSerialNumber())
                    .replace("#{收银员姓名}", printContent.getCashierName())
                    .replace("#{收银员工号}", printContent.getCashierNumber())
                    .replace("#{仓库}", printContent.getWarehouseName())
                    .replace("#{档口}", printContent.getDangkou())
                    .replace("#{预约时间}", printContent.getReservationTime())
                    .replace("#{打印时间}", printContent.getPrintTime())
                    .replace("#{结账时间}", printContent.getCheckoutTime())
                    .replace("#{就餐人数}", printContent.getPeopleNum())
                    .replace("#{单号}", printContent.getSn())
                    .replace("#{模糊手机号}", printContent.getFuzzyPhoneNumber())
                    .replace("#{找零}", printContent.getChangeMoney())
                    .replace("#{已付}", printContent.getHasPayMoney())
                    .replace("#{尾款}", printContent.getFinalPayment())
                    .replace("#{存零}", printContent.getChangeSave())

                    .replace("#{会员姓名}", printContent.getCustomerName())
                    .replace("#{会员号}", printContent.getCustomerNum())
                    .replace("#{客户姓名}", printContent.getCustomerName2())
                    .replace("#{会员电话}", printContent.getCustomerTel())
                    .replace("#{欠款金额}", printContent.getArrearAmount())
                    .replace("#{本次积分}", printContent.getCustomerRewardPoint())
                    .replace("#{余额}", printContent.getCustomerBalance())
                    .replace("#{预付款余额}", printContent.getCustomerMoney())
                    .replace("#{积分}", printContent.getReamindPoint())
                    .replace("#{地址}", printContent.getCustomerAddress())
                    .replace("#{货号}", printContent.getArticleNumber())
                    .replace("#{导购员}", printContent.getGuider())

                    .replace("#{税费}", printContent.getTaxFee())
                    .replace("#{服务费}", printContent.getServiceFee())
                    .replace("#{附加费}", printContent.getSurchargeAmount())
                    .replace("#{节省金额}", printContent.getSaveAmount())
                    .replace("#{整单抹零}", printContent.getRounding())
                    .replace("#{营养成分}", printContent.getProductNutrient())
                    .replace("#{优惠券条码}", printContent.getCouponCode()));
            // 获取#{商品信息}中包含的样式
            if (printStr.contains("#item")) {
                // A custom row template is the text between the first and last #item markers.
                int templateStart = printStr.indexOf("#item");
                int templateEnd = printStr.lastIndexOf("#item");
                if (templateStart < templateEnd) {
                    // Skips the opening marker and the newline after it, assuming the marker ends
                    // its line; the block stops just before the closing marker.
                    itemTemplate = printStr.substring(templateStart + "#item\n".length(), templateEnd);
                } else {
                    // With a single #item marker, a built-in row is chosen by width: 32 or less,
                    // up to 48, or up to 64 characters.
                    if (maxLineLen <= 32) {
                        itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}" + printer.newlineText;
                    } else if (maxLineLen <= 48) {
                        itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}" + printer.newlineText;
                    } else if (maxLineLen <= 64) {
                        itemTemplate = "#{商品名称}         #{单价}         #{数量}        #{小计}" + printer.newlineText;
                    }
                }
            } else {
                // Without any #item marker, the same built-in rows are used, and the product lines
                // go where #{商品信息} stands.
                if (maxLineLen <= 32) {
                    itemTemplate = "#{商品名称}  #{单价}#{数量}#{小计}" + printer.newlineText;
                } else if (maxLineLen <= 48) {
                    itemTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}" + printer.newlineText;
                } else if (maxLineLen <= 64) {
                    itemTemplate = "#{商品名称}         #{单价}         #{数量}        #{小计}" + printer.newlineText;
                }
            }
            StringBuilder itemSb = new StringBuilder(320);
            List<H5PrintProductItem> productList = printContent.getPrintLists();
            // Each combo's heading is printed once, before the first product carrying that
            // comboUid; later items of the same combo find add() returning false.
            HashSet<String> comboId = new HashSet<>();
            for (H5PrintProductItem p : productList) {
                if (!TextUtils.isEmpty(p.comboUid) && !TextUtils.isEmpty(p.getComboInfo())) {
                    boolean added = comboId.add(p.comboUid);
                    if (added) {
                        itemSb.append(p.getComboInfo() + printer.newlineText);
                    }
                }
                // Appends the row, or wrapped rows, for this product to itemSb.
                appendItemLines(p, itemSb);
            }
            String fillProductsStr = itemSb.toString();
            if (printStr.contains("#item")) {
                if (printStr.indexOf("#item") < printStr.lastIndexOf("#item")) {
                    // With two markers, the exact row block is swapped for all product rows, and
                    // the marker lines are then removed.
                    printStr = printStr.replace(itemTemplate, fillProductsStr)
                            .replace("#item\n", "")
                            .replace("#item", "");
                } else if (printStr.contains("#item\n")) {
                    // A single marker is replaced by the product lines built from the built-in row.
                    printStr = printStr.replace("#item\n", fillProductsStr);
                } else {
                    // A marker without a trailing newline is replaced in place.
                    printStr = printStr.replace("#item", fillProductsStr);
                }
            } else {
                // If the template lacks "#{商品信息}" followed by a newline, the product lines are not
                // inserted.
                printStr = printStr.replace("#{商品信息}\n", fillProductsStr);
            }

            if (printStr.contains("#{品类}")) {
                printStr = ReceiptTemplateKt.stripBlockUnlessAdvanced(this, printStr, "#{品类}");
            }

            if (printStr.contains("#{电子发票}")) {
                // The paid amount is parsed as a BigDecimal, so a non-numeric value throws
                // NumberFormatException here. A zero or negative amount removes the invoice part.
                if (BigDecimal.ZERO.compareTo(new BigDecimal(printContent.getTakeMoney())) >= 0) {
                    //如果付款金额不大于0，去掉电子发票字段的打印
                    printStr = ReceiptTemplateKt.stripBlockUnlessAdvanced(this, printStr, "#{电子发票}");
                } else {
                    // For a positive payment, the placeholder becomes an #INVOICE directive
                    // carrying a URL built from the account and this order number.
                    String invoiceApiUri = ApiConfig.baseUrl + "invoice/Home/MyInvoice?account=" + RamStatic.valririoAccount.getAccount() + "&webOrderNo=" + printContent.getOrderNum();
                    AppLogger.log("invoiceApiUri = " + invoiceApiUri);
                    printStr = printStr.replace("#{电子发票}", "#INVOICE{" + invoiceApiUri + "}");
                }
            }
            // String.split drops trailing empty strings, so a token line is appended to keep the
            // template's trailing blank lines; the matching split element is removed afterwards.
            printStr = printStr + "\n" + "GSKDL";
            for (String s : printStr.split("\\n")) {
                if (s != null) {
                    lines.add(s + printer.newlineText);
                }
            }
            // Removes the element made from the appended token.
            lines.remove(lines.size() - 1);
            // tempLines is the same list as lines, not a copy, so the coupon lines below extend
            // the result directly.
            ArrayList<String> tempLines = lines;
            // A coupon section is added only when the order has a coupon code: a rule line, an
            // emphasized centered title, and then fixed coupon text.
            if (!StringUtil.isEmpty(printContent.getCouponCode())) {
                tempLines.add(printUtil.solidLine());
                tempLines.addAll(printUtil.emphasizeCentered(getResourceString(R.string.coupon)));
                String couponCode = printContent.getCouponCode();
                String couponTmp = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：\r\n" +
                        "该券只能在有效期内购买商品时使用\r\n" +
                        "该券不可分次使用";
                // The same trailing-token method is used as above: the token follows the text so
                // that split keeps the last lines, and it is then removed.
                String content = couponTmp.replace("\r", "")
                        + printer.newlineText
                        + "GSKDL";
                // The barcode placeholder becomes the code wrapped in fixed marker strings on both
                // sides, and the plain code fills the coupon-code placeholder.
                content = content.replace("#{优惠券条码}", "####" + "ABCD" + couponCode + "DCBA" + "####");
                content = content.replace("#{优惠券码}", couponCode);
                String[] tmp = content.split("\n");
                for (String s : tmp) {
                    tempLines.add(s + printer.newlineText);
                }
                // Drops the last split element, which ends with the appended token.
                tempLines.remove(tempLines.size() - 1);
                lines = tempLines;
            }

            return lines;
        } else {
            return null;
        }
    }

    private ArrayList<String> buildWindowLines(ArrayList<String> lines) {
        // get() throws IndexOutOfBoundsException if the window list is empty; a null entry at this
        // index yields the list unchanged.
        H5SuperPrintContent.WindowItem windowItem = superPrintContent.getPrintLists().get(windowIndex);
        if (windowItem != null) {
            lines.addAll(printUtil.emphasizeCentered(superPrintContent.getCompany() + printer.newlineText));
            lines.add("取餐口:" + windowItem.getWindowName() + printer.newlineText);
            lines.add("牌号:" + superPrintContent.getMarkNo() + printer.newlineText);
            lines.add("点送方式:" + superPrintContent.getDeliveryType() + printer.newlineText);
            lines.add("单据号:" + superPrintContent.getOrderNum() + printer.newlineText);
            lines.add("下单时间:" + superPrintContent.getDatetime() + printer.newlineText);
            lines.add(printUtil.solidLine() + printer.newlineText);
            // Header row with fixed spacing that matches the padding rules used for each product
            // row below.
            lines.add("商品名称            单价    数量      小计" + printer.newlineText);

            List<H5SuperPrintContent.WindowItem.ProductItem> products = windowItem.getProduct();
            HashSet<String> comboId = new HashSet<>();
            for (int i = 0; i < products.size(); i++) {
                H5SuperPrintContent.WindowItem.ProductItem item = products.get(i);
                if (!TextUtils.isEmpty(item.comboUid) && !TextUtils.isEmpty(item.getComboInfo())) {
                    boolean added = comboId.add(item.comboUid);
                    if (added) {
                        String comboTitle = item.getComboInfo() + printer.newlineText;
                        lines.add(comboTitle);
                    }
                }
                //商品名称超过14个字时，名称后换行
                String tmpTem = "#{商品名称}       #{单价}    #{数量}    #{小计}" + printer.newlineText;
                int fil_blank = 0;
                int velue = 6;
                String blanks = "";
                // Padding uses the character count of the name, not its printed width.
                int contentLength = item.getProductName().length();
                // Short names are padded to 7 characters; for example, a 4-character name gets 3
                // spaces and the price width stays 6.
                if (contentLength < 7) {
                    fil_blank = 7 - contentLength;
                    for (int j = 0; j < fil_blank; j++) {
                        blanks = blanks + " ";
                    }
                    tmpTem = tmpTem.replace("#{商品名称}", item.getProductName() + blanks);
                } else if (contentLength >= 7 && contentLength <= 14) {
                    velue = velue - (contentLength - 7);
                    tmpTem = tmpTem.replace("#{商品名称}", item.getProductName());
                } else {
                    // Longer names end with a newline, so price, quantity and subtotal go to the
                    // next line with a price width of 17.
                    tmpTem = tmpTem.replace("#{商品名称}", item.getProductName() + printer.newlineText);
                    velue = 17;
                }
                tmpTem = tmpTem.replace("#{商品规格}", item.getSpecification())
                        .replace("#{单价}", StringUtil.padToWidth(' ', velue, item.getPrice(), printer))
                        .replace("#{数量}", item.getNum())
                        .replace("#{小计}", item.getTotalAmount());
                lines.add(tmpTem);
                // Attributes, when present, print in parentheses on their own line under the
                // product.
                if (!StringUtil.isEmpty(item.getAttributeName())) {
                    lines.add("(" + item.getAttributeName() + ")" + printer.newlineText);
                }
            }
            lines.add(printUtil.solidLine());
            // The totals block uses plain \n line breaks and goes into the list as one entry
            // rather than one entry per line.
            String total = "" +
                    "原价：#{总计}      总数：#{总数}\n" +
                    "现价：#{应收}      支付：#{支付方式}\n" +
                    "实收：#{实收}\n";
            total = total.replace("#{总计}", superPrintContent.getOriginalAmount())
                    .replace("#{总数}", superPrintContent.getAllCnt())
                    .replace("#{应收}", superPrintContent.getDiscountAmount())
                    .replace("#{支付方式}", superPrintContent.getPayment())
                    .replace("#{实收}", superPrintContent.getTakeMoney());
            lines.add(total);
            lines.add(printUtil.solidLine());
            // Closing line followed by two printer newlines to feed blank space after the ticket.
            lines.add("              欢迎光临！" + printer.newlineText + printer.newlineText);
        }

        return lines;
    }

    /**
     * Picks the ticket template and column widths from maxLineLen. 32 uses the base template, 64
     * uses the 110 template, and any other width, 48 included, uses the 80 template.
     */
    private void initWidths() {
        AppLogger.log("DDDDDD maxLineLen:" + maxLineLen);
        switch (maxLineLen) {
            case 32:
                template = AppSettings.ticketPrinterTemplate;
                break;
            case 48:
            default:
                template = AppSettings.ticketPrinterTemplate80;
                break;
            case 64:
                template = AppSettings.ticketPrinterTemplate110;
                break;
        }

        // The chosen template is passed through ItemAmountUtil.convertTemplate before it is
        // inspected for #item.
        template = ItemAmountUtil.convertTemplate(template);

        nameIndent = 0;
        // Templates with an #item block get fixed name, price and quantity widths; only a width of
        // 64 gets the wider 14/6/4 set.
        if (template.contains("#item")) {
            if (maxLineLen == 32) {
                nameWidth = 12;
                priceWidth = 5;
                numWidth = 3;
            } else if (maxLineLen == 42) {
                nameWidth = 12;
                priceWidth = 5;
                numWidth = 3;
            } else if (maxLineLen == 48) {
                nameWidth = 12;
                priceWidth = 5;
                numWidth = 3;
            } else if (maxLineLen == 64) {
                nameWidth = 14;
                priceWidth = 6;
                numWidth = 4;
            }
        } else {
            // Without #item, only the name width and indent are set here; priceWidth and numWidth
            // keep the values they already hold.
            if (maxLineLen == 32) {
                nameWidth = 12;
                nameIndent = 2;
            } else if (maxLineLen == 42) {
                nameWidth = 12;
                nameIndent = 5;
            } else if (maxLineLen == 48) {
                nameWidth = 12;
                nameIndent = 7;
            } else if (maxLineLen == 64) {
                nameWidth = 13;
                nameIndent = 7;
            }
        }

        // When the switch is on, the name width is replaced for every line width, including widths
        // not listed above, which get 30.
        if (FeatureSwitch.isEnabled()) {
            if (maxLineLen == 32) {
                nameWidth = 16;
            } else if (maxLineLen == 48) {
                nameWidth = 20;
            } else if (maxLineLen == 64) {
                nameWidth = 36;
            } else {
                nameWidth = 30;
            }
        }
    }

    /**
     * Fills one product row from itemTemplate and appends it to itemSb. Names wider than nameWidth
     * either borrow spaces after the placeholder or wrap onto continuation lines aligned under the
     * name column.
     */
    private void appendItemLines(H5PrintProductItem item, StringBuilder itemSb) {
        // 分别将价格，数量，小计从后向前填空格
        String itemTmplt = itemTemplate.replace("#{备注}\n", "")
                .replace("#{备注}", "")
                .replace("#{条码}", item.getBarcode())
                .replace("#{商品规格}", item.getSpecification())
                .replace("#{单价}", StringUtil.padToWidth(' ', priceWidth, item.getPrice(), printer))
                .replace("#{数量}", StringUtil.padToWidth(' ', numWidth, item.getNum(), printer))
                .replace("#{小计}", StringUtil.padToWidth(' ', priceWidth, item.getTotalAmount(), printer))
                .replace("#{折后价}", StringUtil.padToWidth(' ', priceWidth, item.getDstPrice(), printer))
                .replace("#{折扣}", StringUtil.padToWidth(' ', numWidth, item.getDiscount(), printer))
                .replace("#{颜色尺码}", StringUtil.padToWidth(' ', priceWidth, item.getColorSizes(), printer))
                .replace("#{导购员}", item.getGuider())
                .replace("#{单位}", item.getProductUnit())
                .replace("#{税费}", StringUtil.padToWidth(' ', priceWidth, item.getTaxFee(), printer))
                .replace("#{税后单价}", StringUtil.padToWidth(' ', priceWidth, item.getPriceWithoutTax(), printer))
                .replace("#{商品原价小计}", StringUtil.padToWidth(' ', priceWidth + 1, item.getOriginalItemAmount(), printer));

        // 商品名称单独填
        String productName = item.getProductName();
        // Recomputed for each product from the spaces that follow the name placeholder in
        // itemTemplate; this overrides any value initWidths set.
        nameIndent = 0;
        // 统计商品名称占位符后面的空格数
        int nameStart = itemTemplate.indexOf("#{商品名称}");
        int nameEnd = nameStart + "#{商品名称}".length();
        int templateLen = itemTemplate.length();
        for (int i = nameEnd; i < templateLen; i++) {
            if (itemTemplate.charAt(i) == ' ') {
                nameIndent++;
            } else {
                break;
            }
        }
        // 不足4个空格时不计缩进，否则减去4个
        if (nameIndent < 4) {
            nameIndent = 0;
        } else {
            nameIndent = nameIndent - 4;
        }
        int namelen = StringUtil.getWidth(productName, printer);
        // When the name placeholder ends its own line, the name has the whole line, so no wrapping
        // or space borrowing is done.
        boolean needNewLine = itemTmplt.contains("#{商品名称}\n");
        AppLogger.debug("chl", "needNewLine===" + needNewLine);
        // Only names wider than nameWidth need special handling; the rest are fitted to nameWidth
        // at the end.
        if (!needNewLine && namelen > nameWidth) {
            //如果商品名称的宽度超过名称宽度加上缩进的宽度，商品名称换行打印
            if (namelen > nameWidth + nameIndent) {
                // 打印自动换行
                String[] tmpStrings = itemTmplt.split("\n");
                for (String s : tmpStrings) {
                    if (s.contains("#{商品名称}")) {
                        // 商品名称的位置
                        StringBuilder spaceString = new StringBuilder();
                        // The text before the placeholder is measured without style markers, so
                        // that continuation lines are indented only by its visible width.
                        String beforePname = s.substring(0, s.indexOf("#{商品名称}"));
                        //如果beforePname里包含样式，去除样式
                        if (beforePname.contains(printer.percentStart)) {
                            beforePname = beforePname.replace(printer.percentStart, "");
                        }
                        if (beforePname.contains(printer.bracketStart)) {
                            beforePname = beforePname.replace(printer.bracketStart, "");
                        }
                        if (beforePname.contains(printer.percentEnd)) {
                            beforePname = beforePname.replace(printer.percentEnd, "");
                        }
                        if (beforePname.contains(printer.bracketEnd)) {
                            beforePname = beforePname.replace(printer.bracketEnd, "");
                        }

                        int pnameStart = StringUtil.measureWidth(beforePname, false, printer);
                        for (int i = 0; i < pnameStart; i++) {
                            spaceString.append(' ');
                        }
                        // 商品名称自动换行打印
                        List<String> pnameArray = printUtil.splitText(productName, nameWidth + nameIndent);
                        for (int i = 0; i < pnameArray.size(); i++) {
                            if (i == 0) {
                                // 有名称缩进时，连同占位符后的空格一起替换，s.replace()的内容必须完全匹配
                                if (nameIndent > 0) {
                                    // The placeholder and exactly nameIndent spaces are replaced
                                    // together, so the first name piece takes the place of those
                                    // spaces. The match must be exact, or nothing is replaced.
                                    StringBuilder replaceStr = new StringBuilder();
                                    replaceStr.append("#{商品名称}");
                                    for (int j = 0; j < nameIndent; j++) {
                                        replaceStr.append(' ');
                                    }
                                    AppLogger.debug("chl", "====" + replaceStr + "====");
                                    s = s.replace(replaceStr.toString(), StringUtil.fitToWidth(nameWidth, pnameArray.get(i), printer));
                                } else {
                                    s = s.replace("#{商品名称}", StringUtil.fitToWidth(nameWidth, pnameArray.get(i), printer));
                                }
                                itemSb.append(s + printer.newlineText);
                                // Clearing itemTmplt prevents the unwrapped template from being
                                // appended again at the end, since the rows were already appended
                                // here.
                                itemTmplt = "";
                            } else if (StringUtil.isNotEmpty(printer.percentStart) && s.contains(printer.percentStart)) {
                                String multiLineProductName = printer.percentStart + pnameArray.get(i) + printer.percentEnd;
                                itemSb.append(spaceString.toString()
                                        + StringUtil.fitToWidth(maxLineLen - 2, multiLineProductName, printer)
                                        + printer.newlineText);
                            } else if (StringUtil.isNotEmpty(printer.bracketStart) && s.contains(printer.bracketStart)) {
                                String multiLineProductName = printer.bracketStart + pnameArray.get(i) + printer.bracketEnd;
                                itemSb.append(spaceString.toString()
                                        + StringUtil.fitToWidth(maxLineLen - 2, multiLineProductName, printer)
                                        + printer.newlineText);

                            } else {
                                itemSb.append(spaceString.toString()
                                        + StringUtil.fitToWidth(maxLineLen - 2, pnameArray.get(i), printer)
                                        + printer.newlineText);
                            }
                        }
                    } else {
                        // Lines of the row template without the name placeholder are appended as
                        // they are.
                        itemSb.append(s + printer.newlineText);
                    }
                }
            } else {
                //如果是空格问题
                int addSpaces = namelen - nameWidth;
                StringBuffer spaceBuf = new StringBuffer(16);
                for (int i = 0; i < addSpaces; i++) {
                    spaceBuf.append(' ');
                }
                AppLogger.log("PPPPPP spaceBuf = " + spaceBuf);
                itemTmplt = itemTmplt.replace("#{商品名称}" + spaceBuf.toString(), productName);
            }
        } else {
            itemTmplt = itemTmplt.replace("#{商品名称}", StringUtil.fitToWidth(nameWidth, productName, printer));
        }
        itemSb.append(itemTmplt);

        // Attributes print in parentheses on an extra line after the row.
        if (!StringUtil.isEmpty(item.getAttributeName())) {
            itemSb.append("(" + item.getAttributeName() + ")" + printer.newlineText);
        }
    }

    /**
     * Fills prepaid-card data. A block marked by #item-预付卡 is repeated once per card, and without
     * such a block only the balance placeholder is filled.
     */
    private String fillPrepaidCards(String printStr) {
        List<H5PrintContent.PrepaidCard> printPrepaidCards = printContent.getPrepaidCardCosts();
        boolean needPrepaid = printStr.contains("#item-预付卡");
        if (needPrepaid) {
            int mzkTemplateStart = printStr.indexOf("#item-预付卡");
            // The closing marker is the next #item after the opening one; the search starts at
            // offset 1 so that the opening marker, which itself begins with #item, is not matched.
            // With no closing marker, indexOf returns -1, the end falls before the start, and the
            // template is left unchanged.
            int mzkTemplateEnd = printStr.substring(mzkTemplateStart, printStr.length()).indexOf("#item", 1) + mzkTemplateStart;
            if (mzkTemplateEnd > mzkTemplateStart) {
                // The block runs from the opening marker through the end of the closing marker.
                // For a start of 10 and a closing marker 40 characters later, it spans indexes 10
                // to 55.
                String itemPrepaidTemplateStr = printStr.substring(mzkTemplateStart, mzkTemplateEnd + "#item".length());
                AppLogger.log("jcs---->itemPrepaidTemplateStr=" + itemPrepaidTemplateStr);
                String prepaidStrNew = "";
                if (ListUtils.isNotEmpty(printPrepaidCards)) {
                    for (H5PrintContent.PrepaidCard card : printPrepaidCards) {
                        // Each copy has both markers removed and the card number, formatted
                        // balance and amount filled in. With no cards, the block is replaced by an
                        // empty string.
                        prepaidStrNew = prepaidStrNew + itemPrepaidTemplateStr.replace("#item-预付卡\n", "")
                                .replace("#item-预付卡", "")
                                .replace("#{预付卡卡号}", card.getCardNumber() + "")
                                .replace("#{预付卡余额}", MoneyUtil.format(card.getBalance()) + "")
                                .replace("#{预付卡消费}", card.getAmount() + "")
                                .replace("#item\n", "")
                                .replace("#item", "");
                    }
                }
                printStr = printStr.replace(itemPrepaidTemplateStr, prepaidStrNew);
            }
        } else {
            if (ListUtils.isNotEmpty(printPrepaidCards)) {
                BigDecimal validBalance = BigDecimal.ZERO;
                // Only the first card with a balance above zero is shown; if none has one, the
                // balance stays zero and is printed formatted.
                for (H5PrintContent.PrepaidCard card : printPrepaidCards) {
                    if (BigDecimal.ZERO.compareTo(card.getBalance()) < 0) {
                        validBalance = card.getBalance();
                        break;
                    }
                }
                printStr = printStr.replace("#{预付卡余额}", MoneyUtil.format(validBalance) + "");
            } else {
                // With no cards at all, the placeholder gets the null_str resource text instead of
                // a number.
                printStr = printStr.replace("#{预付卡余额}", getResourceString(R.string.null_str));
            }
        }
        return printStr;
    }

    /**
     * The number of copies comes from the global print-times setting, not from the receipt
     * content.
     */
    @Override
    public int getPrintTimes() {
        return AppSettings.printTimes;
    }
}
