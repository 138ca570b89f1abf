/*
 * Renders a daily-summary receipt from a text template. toPrintStrings loads the template and
 * fills its header placeholders from the SdkDailySummary and the logged-in session. It then
 * expands #{:start}-checkList<name>…#{:end} sections and #item-name…#item sections against the
 * summary's StaticsData blocks. For each block, collectSubItems chooses the sub-items that the
 * handover controller settings allow, plus an optional 合计 row, and renderSubItems turns each one
 * into a filled copy of the section's line template. Blank lines are then cleaned up and the text
 * is split into printer lines, each ending with the printer's newline text.
 */
package cn.valririo.www.hardware.printer.oject;

import app.common.RamStatic;
import handover.AmountMasking;
import handover.HandoverItemHelper;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.daily_summary.SdkDailySummary;

/**
 * 日结小票打印
 */
public class DailySummaryPrinter extends AbstractPrinter {
    /**
     * Supplies every header value and the StaticsData blocks that section names are matched
     * against.
     */
    private SdkDailySummary dailySummary;
    /**
     * Passed to AmountMasking for every sub-item and every block total; when masking applies, the
     * amount prints as "**".
     */
    private boolean maskAmounts;

    public DailySummaryPrinter(SdkDailySummary dailySummary, boolean maskAmounts) {
        this.dailySummary = dailySummary;
        this.maskAmounts = maskAmounts;
    }

    /**
     * Builds one output line per sub-item by filling #{项目}, #{数量} and #{金额} in the section body,
     * which serves as the line template. Returns "" when the list is null or empty or when every
     * item is dropped, so the section disappears. Example: the body "#{项目} #{数量} #{金额}\n" with two
     * sub-items yields two filled lines joined by one newline, with no newline after the last one.
     */
    private String renderSubItems(String blockBody, String extras, java.util.List<cn.valririo.www.vo.daily_summary.SubTypeStaticsData> subItems, cn.valririo.www.vo.daily_summary.StaticsData block) {
        if (subItems == null || subItems.isEmpty()) {
            return "";
        }
        // Trailing newlines are cut so that joining adds no blank lines between rows; the line
        // break that follows the closing #item marker in the caller's text ends the block.
        String trimmedBody = trimTrailingNewlines(blockBody);
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (cn.valririo.www.vo.daily_summary.SubTypeStaticsData sub : subItems) {
            // The zeroHide flag comes from the text after the section name on the opening #item
            // line; when it is present, empty sub-items are left out.
            if (extras != null && extras.contains("zeroHide") && HandoverItemHelper.isEmptyItem(sub)) {
                continue;
            }
            String subName = sub.getName() != null ? sub.getName() : "";
            // A count prints with the 单 suffix, so 5 becomes "5单"; a null count prints as "".
            String subNum = sub.getNumbers() != null ? sub.getNumbers() + "单" : "";
            String subAmt;
            // Masking is decided per item against its block, so some rows can show "**" while
            // others show amounts.
            if (AmountMasking.maskItem(sub, block, maskAmounts)) {
                subAmt = "**";
            } else {
                subAmt = sub.getAmount() != null ? cn.valririo.www.util.MoneyUtil.formatMoney(sub.getAmount()) : "";
            }
            lines.add(trimmedBody
                    .replace("#{项目}", subName)
                    .replace("#{数量}", subNum)
                    .replace("#{金额}", subAmt));
        }
        if (lines.isEmpty()) {
            return "";
        }
        // 子行间分隔符与模板原本使用的换行风格一致
        String eol = blockBody != null && blockBody.contains("\r\n") ? "\r\n" : "\n";
        return String.join(eol, lines);
    }

    /**
     * Chooses which sub-items of a block are printed, keeping the filtered order, and appends a 合计
     * row when HandoverItemHelper.shouldAddSumRow allows it. Returns a new list, which is empty
     * when nothing passes and never null.
     */
    private java.util.List<cn.valririo.www.vo.daily_summary.SubTypeStaticsData> collectSubItems(
            cn.valririo.www.vo.daily_summary.StaticsData block,
            cn.valririo.www.vo.HandoverData handoverData,
            HandoverItemHelper.Controller controller) {
        java.util.List<cn.valririo.www.vo.daily_summary.SubTypeStaticsData> subItems = new java.util.ArrayList<>();
        // A null block is passed on as a null list, and null entries in the result are skipped.
        for (cn.valririo.www.vo.daily_summary.SubTypeStaticsData sub : HandoverItemHelper.filterSubItems(block == null ? null : block.getSubTypeStatisticData())) {
            if (sub == null) continue;
            cn.valririo.www.vo.HandoverData.SubItem subItemControl = controller.findSubItem(handoverData, sub);
            // With no handover settings, or settings that list no items, every sub-item is a
            // candidate; once the settings list items, only sub-items that the controller finds an
            // entry for are kept.
            boolean checkResult = handoverData == null || handoverData.items == null || handoverData.items.isEmpty() || subItemControl != null;
            if (!checkResult) {
                continue;
            }
            boolean shouldSkip = subItemControl != null && !HandoverItemHelper.isVisible(subItemControl.isVisiable);
            // 子项被控制器隐藏，跳过
            if (shouldSkip) {
                continue;
            }
            // hideEmptyItem receives the sub-item's own settings entry, which is null when the
            // settings list no items.
            checkResult = HandoverItemHelper.isEmptyItem(sub) && HandoverItemHelper.hideEmptyItem(handoverData, subItemControl);
            // 空项按设置隐藏
            if (checkResult) {
                continue;
            }
            subItems.add(sub);
        }

        // 按需追加「合计」行
        boolean addSumRow = HandoverItemHelper.shouldAddSumRow(block, handoverData);
        // Totals are computed before the 合计 row is appended, so the row is never counted in
        // itself.
        java.math.BigDecimal total = HandoverItemHelper.sumAmount(block, subItems);
        Integer numbers = HandoverItemHelper.sumNumbers(block, subItems);
        if (addSumRow) {
            boolean isAllZero = (numbers == null || numbers == 0) &&
                    (total == null || cn.valririo.www.util.MoneyUtil.isZero(total));
            // At least one of the totals must be non-null. Example: 0 orders and a zero amount
            // with hide-empty in effect give isAllZero true and no row; 3 orders with a null
            // amount still add a row showing "3单" and, unless masked, an empty amount.
            boolean needAdd = (total != null || numbers != null) &&
                    !(isAllZero && HandoverItemHelper.hideEmptyItem(handoverData, null));
            if (needAdd) {
                cn.valririo.www.vo.daily_summary.SubTypeStaticsData summaryRow = new cn.valririo.www.vo.daily_summary.SubTypeStaticsData();
                summaryRow.setName("合计");
                summaryRow.setNumbers(numbers);
                summaryRow.setAmount(total);
                summaryRow.setSumRow(true);
                subItems.add(summaryRow);
            }
        }
        return subItems;
    }


    /**
     * 按名称查找 StaticsData；未命中时返回 null。
     */
    private cn.valririo.www.vo.daily_summary.StaticsData findStaticsByName(java.util.List<cn.valririo.www.vo.daily_summary.StaticsData> blocks, String name) {
        // A null list or an empty name yields null; the first block whose name matches exactly
        // wins, so a duplicate name resolves to the earlier block.
        if (blocks == null || StringUtil.isEmpty(name)) return null;
        for (cn.valririo.www.vo.daily_summary.StaticsData b : blocks) {
            if (b != null && name.equals(b.getName())) return b;
        }
        return null;
    }

    /**
     * Returns the part before any "-filterTag<", trimmed; for example "Sales-filterTag<x>" gives
     * "Sales". Null or empty input gives "".
     */
    private String stripFilterTag(String rawItemName) {
        if (StringUtil.isEmpty(rawItemName)) return "";
        int idx = rawItemName.indexOf("-filterTag<");
        if (idx >= 0) return rawItemName.substring(0, idx).trim();
        return rawItemName.trim();
    }

    /**
     * Requests the client template for code 13 from ReceiptTemplateKt. When one exists, it is
     * preprocessed by ItemAmountUtil, stored in template, and advanced mode is switched on;
     * otherwise both fields keep their earlier values.
     */
    private void loadTemplate() {
        String advancedTemplate = ReceiptTemplateKt.getClientPrintTemplateJson(this, 13, null);
        if (advancedTemplate == null || advancedTemplate.isEmpty()) {
            return;
        }
        template = advancedTemplate;
        template = ItemAmountUtil.preprocessTemplate(advancedTemplate);
        isAdvancedMode = true;
    }

    /**
     * 渲染 checkList 块体 <br>
     * 先把模板内的 header 占位 (#{合计数量}/#{合计金额}/#{汇总数量}/#{汇总金额}/#{合计})
     * 替换为块的实际数值，再逐个处理 #item-name ... #item 子块。
     */
    private String renderItemBlock(String body, String blockName, cn.valririo.www.vo.daily_summary.StaticsData block, cn.valririo.www.vo.HandoverData handoverData, HandoverItemHelper.Controller controller) {
        // An empty selection drops the whole checkList section, header lines included.
        java.util.List<cn.valririo.www.vo.daily_summary.SubTypeStaticsData> processedSubItems = collectSubItems(block, handoverData, controller);

        if (processedSubItems.isEmpty()) {
            return "";
        }
        java.math.BigDecimal summaryAmt = HandoverItemHelper.sumAmount(block, processedSubItems);
        Integer summaryRows = HandoverItemHelper.sumNumbers(block, processedSubItems);
        // A total count of 12 becomes "12單" style text "12单", and null becomes "".
        String numberPlaceholder = summaryRows != null ? summaryRows + "单" : "";
        // 金额占位：需屏蔽时为 "**"，否则有值转金额字符串，无值则为空字符串。
        String amtPlaceholder;
        if (AmountMasking.maskTotal(block, maskAmounts)) {
            amtPlaceholder = "**";
        } else if (summaryAmt != null) {
            amtPlaceholder = cn.valririo.www.util.MoneyUtil.formatMoney(summaryAmt);
        } else {
            amtPlaceholder = "";
        }

        String rendered = body;
        // 各别名替换为同一组值
        rendered = rendered.replace("#{合计数量}", numberPlaceholder);
        rendered = rendered.replace("#{合计金额}", amtPlaceholder);
        rendered = rendered.replace("#{汇总数量}", numberPlaceholder);
        rendered = rendered.replace("#{汇总金额}", amtPlaceholder);
        rendered = rendered.replace("#{合计}", amtPlaceholder); // "#{合计}" 为金额别名
        String headerReplaced = rendered;

        // 逐个渲染 #item-块名 ... #item 子块
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(
                "#item-" + java.util.regex.Pattern.quote(blockName) + "(.*?)[\\r\\n]+([\\s\\S]*?)[ \\t]*#item"
        );

        // The pattern matches "#item-" followed by the literal block name, then takes the rest of
        // that line as extras and the body lazily up to the first "#item" after it; spaces or tabs
        // before that closing marker are consumed. Each match is replaced by the rendered rows.
        java.util.regex.Matcher m = p.matcher(headerReplaced);
        StringBuffer buf = new StringBuffer();
        while (m.find()) {
            String extras = m.group(1);
            String blockBody = m.group(2);
            String subText = renderSubItems(blockBody, extras, processedSubItems, block);
            // quoteReplacement stops a "$" or "\" in the rendered text from being read as a group
            // reference by appendReplacement.
            m.appendReplacement(buf, java.util.regex.Matcher.quoteReplacement(subText.toString()));
        }
        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * 渲染 #item-X ... #item
     */
    private String renderItems(String body, java.util.List<cn.valririo.www.vo.daily_summary.StaticsData> statementStaticsData, HandoverItemHelper.Controller controller) {
        // Multiline mode anchors the opening "#item-" at a line start and the closing "#item" at a
        // line whose first non-blank text it is. Sections inside checkList blocks have already
        // been replaced by renderCheckList, so only free-standing ones are left here.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(
                "(?m)^#item-(.+?)[ \\t]*\\r?\\n([\\s\\S]*?)^[ \\t]*#item[ \\t]*"
        );
        java.util.regex.Matcher m = p.matcher(body);
        StringBuffer buf = new StringBuffer();
        while (m.find()) {
            String blockName = m.group(1) != null ? m.group(1).trim() : "";
            // extras is whatever follows the stripped name. Example: "Sales-filterTag<zeroHide>"
            // strips to "Sales" (length 5), so substring(5) gives "-filterTag<zeroHide>", which
            // renderSubItems then checks for zeroHide.
            String extras = blockName.substring(Math.min(stripFilterTag(blockName).length(), blockName.length()));
            blockName = stripFilterTag(blockName);
            cn.valririo.www.vo.daily_summary.StaticsData block = findStaticsByName(statementStaticsData, blockName);
            String replacement = "";
            // 块名未在数据里出现：整块落空（replacement 维持空串）。
            if (block != null) {
                cn.valririo.www.vo.HandoverData handoverData = controller.findHandoverData(block);
                boolean shouldSkip = handoverData != null && !HandoverItemHelper.isVisible(handoverData.isVisiable);
                // HandoverData 控制器把整块隐藏：不输出此块。
                if (!shouldSkip) {
                    java.util.List<cn.valririo.www.vo.daily_summary.SubTypeStaticsData> processedSubItems = collectSubItems(block, handoverData, controller);
                    String blockBody = m.group(2);
                    replacement = renderSubItems(blockBody, extras, processedSubItems, block);
                }
            }
            // An unmatched or hidden block is replaced by "", which removes its markers and body.
            m.appendReplacement(buf, java.util.regex.Matcher.quoteReplacement(replacement));
        }
        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * 渲染 #{:start}-checkList&lt;块名&gt;...#{:end}
     */
    private String renderCheckList(String body, java.util.List<cn.valririo.www.vo.daily_summary.StaticsData> statementStaticsData, HandoverItemHelper.Controller controller) {
        // #{:start}-checkList<名称> ... #{:end}
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(
                "#\\{:start\\}-checkList<(.+?)>([\\s\\S]*?)#\\{:end\\}[ \\t]*(?:\\r?\\n)?"
        );
        // The pattern also consumes trailing spaces and one line break after #{:end}, so a removed
        // or rendered section leaves no leftover empty line. Names must match StaticsData names
        // exactly, and the first match wins.
        java.util.regex.Matcher m = p.matcher(body);
        StringBuffer buf = new StringBuffer();
        while (m.find()) {
            String blockName = m.group(1);
            String blockBody = m.group(2);
            cn.valririo.www.vo.daily_summary.StaticsData block = null;
            if (statementStaticsData != null) {
                for (cn.valririo.www.vo.daily_summary.StaticsData b : statementStaticsData) {
                    if (blockName.equals(b.getName())) {
                        block = b;
                        break;
                    }
                }
            }

            if (block == null) {
                // 未命中块：整段去掉
                m.appendReplacement(buf, "");
                continue;
            }

            cn.valririo.www.vo.HandoverData handoverData = controller.findHandoverData(block);
            // HandoverData 控制器隐藏：整块去除（含子块）
            boolean shouldSkip = handoverData != null && !HandoverItemHelper.isVisible(handoverData.isVisiable);
            if (shouldSkip) {
                m.appendReplacement(buf, "");
                continue;
            }

            // The block name is passed along so that renderItemBlock can fill the header totals
            // and expand the inner #item-name sections for the same block.
            String renderedBody = renderItemBlock(blockBody, blockName, block, handoverData, controller);
            m.appendReplacement(buf, java.util.regex.Matcher.quoteReplacement(renderedBody));
        }
        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * Removes the whole run of \n or \r\n at the very end, so "a\r\n\r\n" becomes "a"; null
     * becomes "".
     */
    private String trimTrailingNewlines(String s) {
        if (s == null) return "";
        return s.replaceFirst("(\\r?\\n)+\\z", "");
    }

    /**
     * The rendered text overwrites the template field itself. An empty list is returned when no
     * template is available.
     */
    @Override
    public java.util.List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        // A fresh PrintLayout is built for this printer; layout mode is enabled only when an
        // advanced template was loaded.
        printUtil = new PrintLayout(printer);

        loadTemplate();
        printUtil.setLayoutEnabled(isAdvancedMode);

        if (template == null) {
            return new java.util.ArrayList<>();
        }

        // 营业日取起始时间前 10 个字符（不足时为空串）
        String startDateTime = dailySummary.getStartDate();
        String endDateTime = dailySummary.getEndDate();
        String bizDate = (StringUtil.isEmpty(startDateTime) || startDateTime.length() < 10)
                ? ""
                : startDateTime.substring(0, 10);
        String dailySummaryNumber = dailySummary.getNumber();
        dailySummaryNumber = StringUtil.isEmpty(dailySummaryNumber) ? "" : dailySummaryNumber;

        String dailySummaryTime = dailySummary.getDailySummaryTime();
        // When the summary carries no time, the current time is printed instead.
        dailySummaryTime = StringUtil.isEmpty(dailySummaryTime) ? DateUtils2.getNowDateTime() : dailySummaryTime;

        // 收银员（#{收银员姓名} / #{收银员工号}）：日结数据有值优先；没值则回退到当前登录收银员。
        String cashierName = dailySummary.getCashierName();
        String cashierJobNumber = dailySummary.getCashierNo();
        // Name and job number fall back separately, so a summary with a name but no job number
        // prints its own name with the logged-in cashier's job number.
        if (StringUtil.isEmpty(cashierName) || StringUtil.isEmpty(cashierJobNumber)) {
            CashierData cashierData = RamStatic.cashierData;
            if (cashierData != null && cashierData.getLoginCashier() != null) {
                if (StringUtil.isEmpty(cashierName)) cashierName = RamStatic.cashierData.getLoginCashier().getName();
                if (StringUtil.isEmpty(cashierJobNumber))
                    cashierJobNumber = RamStatic.cashierData.getLoginCashier().getJobNumber();
            }
        }
        cashierName = StringUtil.isEmpty(cashierName) ? "" : cashierName;
        cashierJobNumber = StringUtil.isEmpty(cashierJobNumber) ? "" : cashierJobNumber;

        // 替换表头占位符
        template = template
                .replace("#{店名}", RamStatic.sdkUser != null ? RamStatic.sdkUser.getCompany() : "")
                .replace("#{营业日}", bizDate)
                .replace("#{时间范围}", (startDateTime == null ? "" : startDateTime) + " ~ " + (endDateTime == null ? "" : endDateTime))
                .replace("#{日结单号}", dailySummaryNumber)
                .replace("#{日结时间}", dailySummaryTime)
                .replace("#{设备名}", ClickGuard.getDeviceName())
                .replace("#{打印时间}", DateUtils2.getNowDateTime())
                .replace("#{收银员姓名}", cashierName)
                .replace("#{收银员工号}", cashierJobNumber);

        // Header tokens have already been replaced across the whole text, including inside
        // sections, before any section is expanded.
        HandoverItemHelper.Controller controller = HandoverItemHelper.getController();


        // checkList sections must be expanded before free-standing #item sections. Otherwise
        // renderItems would consume the #item blocks inside a checkList and leave that checkList's
        // header totals unfilled.
        template = renderCheckList(template, dailySummary.getStaticsData(), controller);
        template = renderItems(template, dailySummary.getStaticsData(), controller);

        // 清理残留空白行：
        // 1) 连续 3 个及以上换行（可夹空白）压缩为 2 个换行；
        // 2) 8 个及以上 '-' 组成的行之后紧跟的空白行全部删除
        template = template.replaceAll("(\\r?\\n[ \\t]*){3,}", "\r\n\r\n");

        // Example for the step above: "a\n\n\n  b" becomes "a\r\n\r\nb", which also drops the
        // indentation of b. In this step, a line of dashes keeps its own line break and loses
        // every blank line directly after it.
        template = template.replaceAll("(?m)(^-{8,}[ \\t]*\\r?\\n)(?:[ \\t]*\\r?\\n)+", "$1");

        java.util.List<String> result = new java.util.ArrayList<>();
        // split drops trailing empty strings, so blank lines at the very end are not printed.
        for (String line : template.split("\\r?\\n")) {
            result.add(line + printer.newlineText);
        }
        return result;
    }
}
