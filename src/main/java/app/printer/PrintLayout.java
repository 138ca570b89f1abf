/*
 * Turns receipt text into lines for the target printer. In plain-text mode it measures display
 * width with StringUtils, pads with spaces or dashes, and breaks long text through splitLines,
 * whose pieces wrapLines and wrapText end with the printer's newline text. When layoutEnabled is
 * on and the printer is an AbstractEscPrinter, the same public methods emit markup instead: styled
 * text from AdvancedModeParser, "-#(start,end)#" spans from the column Pairs, or "#col{n}" and
 * "#table{...}" directives. The printer's maxLineLength must be set before construction, because
 * lineWidth and every column Pair are derived from it once and never recomputed.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.common.AppConfig;
import app.display.AppState;
import app.text.CjkChecker;
import app.text.StringUtils;

/**
 * 打印布局组件。它把文本拆分、对齐成目标打印机可输出的行，
 * 并在启用列布局时生成列定位序列。
 */
public class PrintLayout {
    public static final byte[] ALIGN_LEFT = {27, 97, 0};
    public static final byte[] ALIGN_CENTER = {27, 97, 1};
    protected BasePrinter printer;
    /**
     * Character columns per line. The constructor replaces the 32 with printer.maxLineLength, and
     * all padding, centering and wrapping in plain-text mode measure against this value.
     */
    protected int lineWidth = 32;
    /**
     * Column spans as (start, end) on the scale returned by AppState.getPrinterScale. They are
     * assigned only in the constructor's AbstractEscPrinter branch and are read only by the
     * *Positioned methods.
     */
    private Pair<Integer, Integer> twoColLeft;
    private Pair<Integer, Integer> twoColRight;
    private Pair<Integer, Integer> threeColLeft;
    private Pair<Integer, Integer> threeColMiddle;
    private Pair<Integer, Integer> threeColRight;
    private Pair<Integer, Integer> fourColFirst;
    private Pair<Integer, Integer> fourColSecond;
    private Pair<Integer, Integer> fourColThird;
    private Pair<Integer, Integer> fourColFourth;
    private Pair<Integer, Integer> halfLeft;
    private Pair<Integer, Integer> halfRight;
    /**
     * The starting value comes from AppConfig. For an AbstractEscPrinter the constructor
     * overwrites it with useTableLayout, and setLayoutEnabled can change it later.
     */
    private boolean layoutEnabled = AppConfig.defaultLayoutEnabled;

    public PrintLayout(BasePrinter printer) {
        this.printer = printer;
        this.lineWidth = printer.maxLineLength;
        if (printer instanceof AbstractEscPrinter) {
            AbstractEscPrinter escPrinter = (AbstractEscPrinter) printer;
            this.layoutEnabled = escPrinter.useTableLayout;
            // Worked example with lineWidth 48 and scale 576: usable is 40, so twoColLeft is (0,
            // 480) and twoColRight is (480, 576). The right column always gets the last 8
            // character widths; multiplying before dividing keeps integer truncation to a single
            // step.
            int scale = AppState.getPrinterScale(escPrinter);
            int usable = this.lineWidth - 8;
            this.twoColLeft = new Pair<>(0, (usable * scale) / this.lineWidth);
            this.twoColRight = new Pair<>((usable * scale) / this.lineWidth, scale);
            // Each extra column takes 6 more characters from the left column. With the same
            // numbers, the three-column spans are (0,408), (408,480), (480,576) and the
            // four-column spans are (0,336), (336,408), (408,480), (480,576), matching the 6/6/8
            // widths in tableDefinition.
            int threeUsable = usable - 6;
            this.threeColLeft = new Pair<>(0, (threeUsable * scale) / this.lineWidth);
            this.threeColMiddle = new Pair<>((threeUsable * scale) / this.lineWidth, (scale * (threeUsable + 6)) / this.lineWidth);
            this.threeColRight = new Pair<>((scale * (threeUsable + 6)) / this.lineWidth, scale);
            int fourUsable = threeUsable - 6;
            this.fourColFirst = new Pair<>(0, (fourUsable * scale) / this.lineWidth);
            this.fourColSecond = new Pair<>((fourUsable * scale) / this.lineWidth, (scale * (fourUsable + 6)) / this.lineWidth);
            this.fourColThird = new Pair<>((scale * (fourUsable + 6)) / this.lineWidth, (scale * (fourUsable + 12)) / this.lineWidth);
            this.fourColFourth = new Pair<>((scale * (fourUsable + 12)) / this.lineWidth, scale);
            // The half spans split the scale at its integer midpoint; for an odd scale the right
            // half gets the extra unit.
            this.halfLeft = new Pair<>(0, scale / 2);
            this.halfRight = new Pair<>(scale / 2, scale);
        }
    }

    /**
     * Shorthand for formatStyled with alignment code 0. The leftWithMarkers and emphasizeLines
     * layout paths use it.
     */
    private static String formatPlain(String content, boolean bold, boolean doubleHeight) {
        return formatStyled(content, bold, doubleHeight, 0);
    }

    @NonNull
    private static String formatStyled(String content, boolean bold, boolean doubleHeight, int align) {
        return AdvancedModeParser.applyMarkup(AdvancedModeParser.applyStyle(content, new FontStyle(bold, doubleHeight, false, false)), align);
    }

    /**
     * Returns 1 if the string contains "[%" followed by the tag, 2 if it contains "[[" followed by
     * the tag, and 0 otherwise. "[%" is checked first, so a string containing both forms yields 1.
     * wrapBlock and formatBlock use the same codes.
     */
    public static int findBlockType(String str, String tag) {
        if (str.contains("[%" + tag)) {
            return 1;
        }
        return str.contains("[[" + tag) ? 2 : 0;
    }

    /**
     * Inverse of findBlockType: 1 gives "[%...%]", 2 gives "[[...]]", and any other value returns
     * the content unchanged.
     */
    public static String wrapBlock(int type, String content) {
        if (type == 1) {
            return "[%" + content + "%]";
        } else {
            return type == 2 ? "[[" + content + "]]" : content;
        }
    }

    /**
     * Layout markup needs both the flag and an AbstractEscPrinter, since the column Pairs exist
     * only for that printer type.
     */
    private boolean isLayoutEnabled() {
        return this.layoutEnabled && this.printer instanceof AbstractEscPrinter;
    }

    /**
     * A stricter test than isLayoutEnabled: the ESC printer must also have useTableLayout or
     * useFixedColumns set. formatTwoColumns and centerText use it to choose between position or
     * styled markup and the alternatives.
     */
    private boolean usesTableLayout() {
        return this.layoutEnabled && this.printer instanceof AbstractEscPrinter && (((AbstractEscPrinter) this.printer).useTableLayout || ((AbstractEscPrinter) this.printer).useFixedColumns);
    }

    /**
     * Produces two printed lines: the prefix alone, then labelWidth spaces followed by four cells,
     * each right-aligned within its width. A cell wider than its width is not cut;
     * appendRightAligned adds no padding for it, so the cells after it shift right.
     */
    private String buildRow(String prefix, String col1, String col2, String col3, String col4, int labelWidth, int w1, int w2, int w3, int w4) {
        StringBuffer sb = new StringBuffer(this.lineWidth * 2);
        sb.append(prefix);
        sb.append(this.printer.newlineText);
        appendSpaces(sb, labelWidth);
        appendRightAligned(sb, col1, w1);
        appendRightAligned(sb, col2, w2);
        appendRightAligned(sb, col3, w3);
        appendRightAligned(sb, col4, w4);
        return sb.append(this.printer.newlineText).toString();
    }

    /**
     * Example for lineWidth 32: even indices get "-" and odd ones a space, giving 16 dashes and 16
     * spaces that end in a space before the newline.
     */
    public String alternatingLine() {
        AppState.logger.log("PrintFun printLine maxLineLength = " + this.lineWidth);
        StringBuffer sb = new StringBuffer(this.lineWidth);
        for (int i = 0; i < this.lineWidth; i++) {
            sb.append(i % 2 == 0 ? "-" : " ");
        }
        return sb.append(this.printer.newlineText).toString();
    }

    /**
     * In layout mode it returns a single line styled with alignment code 2. Otherwise, with
     * lineWidth 32 and text 10 wide, 22 spaces are put in front. When pad is zero or less, the
     * text is wrapped left-aligned instead, so text exactly 32 wide comes back unpadded.
     */
    public ArrayList<String> alignRight(String text) {
        ArrayList<String> result = new ArrayList<>();
        if (isLayoutEnabled()) {
            result.add(formatStyled(text, false, false, 2) + this.printer.newlineText);
            return result;
        }
        int pad = this.lineWidth - StringUtils.displayWidth(text, this.printer);
        if (pad > 0) {
            StringBuffer sb = new StringBuffer(this.lineWidth);
            for (int i = 0; i < pad; i++) {
                sb.append(" ");
            }
            result.add(sb.append(text).append(this.printer.newlineText).toString());
        } else {
            result.addAll(wrapText(text));
        }
        return result;
    }

    /**
     * Negative space counts are clamped to zero, so overlong text is appended directly after the
     * previous cell.
     */
    private void appendRightAligned(StringBuffer sb, String text, int width) {
        int spaces = width - StringUtils.displayWidth(text, this.printer);
        appendSpaces(sb, Math.max(0, spaces));
        sb.append(text);
    }

    private void appendSpaces(StringBuffer sb, int count) {
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
    }

    /**
     * Null or empty text gives 0. It counts only ' ' characters, not tabs.
     */
    private int countLeadingSpaces(String text) {
        int count = 0;
        while (text != null && count < text.length() && text.charAt(count) == ' ') {
            count++;
        }
        return count;
    }

    /**
     * The first branch tests the raw flag, not isLayoutEnabled, so it runs plain-text layout
     * whenever the flag is off, whatever the printer type. With the flag on, table or fixed-column
     * ESC printers get position markup and all other printers get "#col{n}" markup.
     */
    public ArrayList<String> formatTwoColumns(String leftText, String rightText) {
        ArrayList<String> result = new ArrayList<>();
        if (!this.layoutEnabled) {
            boolean leftWrapped = false;
            // A left text wider than the line is wrapped onto its own lines first. leftWrapped
            // then makes the right text go on a separate right-aligned line, not beside the last
            // wrapped piece.
            if (StringUtils.displayWidth(leftText, this.printer) > this.lineWidth) {
                result.addAll(wrapText(leftText));
                leftWrapped = true;
            }
            // An overwide right text always gets its own lines from alignRight, which wraps it.
            // The left text is printed on a line of its own before it unless it was already
            // wrapped above.
            if (StringUtils.displayWidth(rightText, this.printer) > this.lineWidth) {
                if (!leftWrapped) {
                    result.add(leftText + this.printer.newlineText);
                }
                result.addAll(alignRight(rightText));
            } else if (leftWrapped) {
                StringBuffer sb = new StringBuffer(this.lineWidth);
                int spaces = this.lineWidth - StringUtils.displayWidth(rightText, this.printer);
                for (int i = 0; i < spaces; i++) {
                    sb.append(" ");
                }
                result.add(sb.append(rightText).append(this.printer.newlineText).toString());
            } else if (this.lineWidth - StringUtils.displayWidth(leftText, this.printer) >= StringUtils.displayWidth(rightText, this.printer)) {
                StringBuffer sb = new StringBuffer(this.lineWidth);
                sb.append(leftText);
                int spaces = (this.lineWidth - StringUtils.displayWidth(leftText, this.printer)) - StringUtils.displayWidth(rightText, this.printer);
                for (int i = 0; i < spaces; i++) {
                    sb.append(" ");
                }
                result.add(sb.append(rightText).append(this.printer.newlineText).toString());
            } else {
                result.add(leftText + this.printer.newlineText);
                result.addAll(alignRight(rightText));
            }
        } else if (usesTableLayout()) {
            result.add(formatTwoColumnPositioned(leftText, rightText));
        } else {
            result.add(formatTwoColumnCommand(leftText, rightText));
        }
        return result;
    }

    public String formatTwoColumnPositioned(String leftText, String rightText) {
        // Each cell is followed by a "-#(start,end)#" span taken from the two-column Pairs, and
        // the right cell also carries "-align<right>". The constructor must have filled the Pairs,
        // which happens only for an AbstractEscPrinter.
        return leftText + "-#(" + this.twoColLeft.first + "," + this.twoColLeft.second + ")#" + rightText + "-align<right>-#(" + this.twoColRight.first + "," + this.twoColRight.second + ")#" + this.printer.newlineText;
    }

    public String formatTwoColumnCommand(String leftText, String rightText) {
        // Marks cells only by column index. The printer side decides positions, and only the
        // second cell is tagged right-aligned.
        return "#col{0}" + leftText + "#col{1}" + rightText + "-align<right>" + this.printer.newlineText;
    }

    public String formatTwoColumnCommandWithSeparator(String leftText, String rightText, String annotation) {
        // Same as formatTwoColumnCommand, but the annotation is repeated after each cell, before
        // the next marker and before the newline.
        return "#col{0}" + leftText + annotation + "#col{1}" + rightText + "-align<right>" + annotation + this.printer.newlineText;
    }

    /**
     * middleStart is the column where the middle text ends, because gap1 subtracts both the left
     * and middle widths. rightStart is the width of the field in which the right text is
     * right-aligned. Example: middleStart 20, left 8 wide, middle 4 wide gives gap1 8; rightStart
     * 12 and a right text 5 wide gives 7 spaces.
     */
    public final String formatThreeColumns(String leftText, String middleText, String rightText,
                                     int middleStart, int rightStart) {
        if (isLayoutEnabled()) {
            return formatThreeColumnPositioned(leftText, middleText, rightText);
        }
        StringBuffer sb = new StringBuffer(this.lineWidth * 2);
        int gap1 = middleStart - StringUtils.displayWidth(leftText, this.printer) - StringUtils.displayWidth(middleText, this.printer);
        int gap2 = rightStart - StringUtils.displayWidth(rightText, this.printer);
        sb.append(leftText);
        // When left and middle do not fit together, the row breaks after the left text, and the
        // middle text is right-aligned to middleStart on a fresh line. A negative gap2 simply adds
        // no spaces.
        if (gap1 <= 0) {
            sb.append(this.printer.newlineText);
            gap1 = middleStart - StringUtils.displayWidth(middleText, this.printer);
        }
        for (int i = 0; i < gap1; i++) {
            sb.append(" ");
        }
        sb.append(middleText);
        for (int i = 0; i < gap2; i++) {
            sb.append(" ");
        }
        return sb.append(rightText).append(this.printer.newlineText).toString();
    }

    public final String formatThreeColumnsAuto(String leftText, String middleText, String rightText) {
        // Only a printer reporting exactly 32 columns uses the 32-column table; every other width
        // uses the 48-column one. Element 0 is passed as middleStart and element 1 as rightStart.
        if (this.printer.getMaxLineLength() == 32) {
            int[] widths = PaperWidthTable.threeColumnWidths32;
            return formatThreeColumns(leftText, middleText, rightText, widths[0], widths[1]);
        }
        int[] widths = PaperWidthTable.threeColumnWidths48;
        return formatThreeColumns(leftText, middleText, rightText, widths[0], widths[1]);
    }

    public final String formatThreeColumnPositioned(String leftText, String middleText, String rightText) {
        // Same span scheme as the two-column form. The middle and right cells carry
        // "-align<right>" and use the three-column Pairs from the constructor.
        return leftText + "-#(" + this.threeColLeft.first + "," + this.threeColLeft.second + ")#" + middleText + "-align<right>-#(" + this.threeColMiddle.first + "," + this.threeColMiddle.second + ")#" + rightText + "-align<right>-#(" + this.threeColRight.first + "," + this.threeColRight.second + ")#" + this.printer.newlineText;
    }

    /**
     * Maps the fixed Chinese adjustment labels to localized string resources through
     * AppConfig.context. Any other text is returned unchanged. A null text makes the string switch
     * throw NullPointerException.
     */
    public String localizeLabel(String text) {
        String str;
        switch (text) {
            case "会员折扣":
                str = AppConfig.context.getString(R.string.customer_discount);
                break;
            case "积分兑换":
                str = AppConfig.context.getString(R.string.customer_point_exchange_product_discount);
                break;
            case "积分抵现":
                str = AppConfig.context.getString(R.string.customer_point_exchange_money);
                break;
            case "次卡折扣":
                str = AppConfig.context.getString(R.string.customer_pass_product_discount);
                break;
            case "整单改价":
                str = AppConfig.context.getString(R.string.entire_price);
                break;
            case "整单折扣":
                str = AppConfig.context.getString(R.string.entire_discount);
                break;
            case "单品折扣":
                str = AppConfig.context.getString(R.string.item_discount);
                break;
            case "抹零":
                str = AppConfig.context.getString(R.string.rounding);
                break;
            case "消费税":
                str = AppConfig.context.getString(R.string.sale_tax);
                break;
            case "服务费":
                str = AppConfig.context.getString(R.string.service_fee);
                break;
            case "支付附加费/折扣":
                str = AppConfig.context.getString(R.string.pay_surchages_discount);
                break;
            case "购物卡折扣":
                str = AppConfig.context.getString(R.string.gift_card_discount);
                break;
            default:
                str = text;
                break;
        }
        return str;
    }

    /**
     * Same scheme as formatThreeColumns. middleLeftStart is the end column of the second text,
     * while middleRightStart and rightStart are the widths of the fields in which the third and
     * fourth texts are right-aligned. Negative gap2 or gap3 values add no spaces.
     */
    public final String formatFourColumns(String leftText, String middleLeftText, String middleRightText, String rightText, int middleLeftStart, int middleRightStart, int rightStart) {
        if (isLayoutEnabled()) {
            return formatFourColumnPositioned(leftText, middleLeftText, middleRightText, rightText);
        }
        StringBuffer sb = new StringBuffer(this.lineWidth * 2);
        int gap1 = middleLeftStart - StringUtils.displayWidth(leftText, this.printer) - StringUtils.displayWidth(middleLeftText, this.printer);
        int gap2 = middleRightStart - StringUtils.displayWidth(middleRightText, this.printer);
        int gap3 = rightStart - StringUtils.displayWidth(rightText, this.printer);
        sb.append(leftText);
        // If the first two texts overlap, the row breaks after the left text and the second text
        // is right-aligned to middleLeftStart on the next line.
        if (gap1 <= 0) {
            sb.append(this.printer.newlineText);
            gap1 = middleLeftStart - StringUtils.displayWidth(middleLeftText, this.printer);
        }
        for (int i = 0; i < gap1; i++) {
            sb.append(" ");
        }
        sb.append(middleLeftText);
        for (int i = 0; i < gap2; i++) {
            sb.append(" ");
        }
        sb.append(middleRightText);
        for (int i = 0; i < gap3; i++) {
            sb.append(" ");
        }
        return sb.append(rightText).append(this.printer.newlineText).toString();
    }

    public final String formatFourColumnsAuto(String leftText, String middleLeftText, String middleRightText, String rightText) {
        // Picks the PaperWidthTable entries by the same exact-32 test as formatThreeColumnsAuto,
        // passing the first three elements as the three column positions.
        if (this.printer.getMaxLineLength() == 32) {
            int[] widths = PaperWidthTable.fourColumnWidths32;
            return formatFourColumns(leftText, middleLeftText, middleRightText, rightText, widths[0], widths[1], widths[2]);
        }
        int[] widths = PaperWidthTable.fourColumnWidths48;
        return formatFourColumns(leftText, middleLeftText, middleRightText, rightText, widths[0], widths[1], widths[2]);
    }

    public final String formatFourColumnPositioned(String leftText, String middleLeftText, String middleRightText, String rightText) {
        return leftText + "-#(" + this.fourColFirst.first + "," + this.fourColFirst.second + ")#" + middleLeftText + "-align<right>-#(" + this.fourColSecond.first + "," + this.fourColSecond.second + ")#" + middleRightText + "-align<right>-#(" + this.fourColThird.first + "," + this.fourColThird.second + ")#" + rightText + "-align<right>-#(" + this.fourColFourth.first + "," + this.fourColFourth.second + ")#" + this.printer.newlineText;
    }

    public final String formatFiveColumns(String col1, String col2, String col3, String col4, String col5,
                                    int w1, int w2, int w3, int w4) {
        // col1 becomes a label line of its own. Its leading-space count plus 4 sets the indent of
        // the value line, so a nested label also indents its values.
        int labelWidth = countLeadingSpaces(col1);
        int labelPad = labelWidth + 4;
        int bodyWidth = this.lineWidth - labelPad;
        // Clamped to at least 4 columns so a deeply indented label still leaves room for values.
        // All four weights being 0 would divide by zero below.
        bodyWidth = Math.max(4, bodyWidth);
        int totalWidth = w1 + w2 + w3 + w4;
        // Widths are shared out in proportion to the weights, and the last column takes the
        // rounding remainder. Example: lineWidth 32 and a label with 2 leading spaces give
        // bodyWidth 26; weights 3,2,2,3 give 7, 5, 5 and 26-17 = 9.
        int adjW1 = (w1 * bodyWidth) / totalWidth;
        int adjW2 = (w2 * bodyWidth) / totalWidth;
        int adjW3 = (w3 * bodyWidth) / totalWidth;
        int adjW4 = bodyWidth - adjW1 - adjW2 - adjW3;
        return buildRow(col1, col2, col3, col4, col5, labelPad, adjW1, adjW2, adjW3, adjW4);
    }

    public final String formatFiveColumnsAuto(String col1, String col2, String col3, String col4, String col5) {
        if (this.printer.getMaxLineLength() == 32) {
            int[] widths = PaperWidthTable.fiveColumnWidths32;
            return formatFiveColumns(col1, col2, col3, col4, col5, widths[0], widths[1], widths[2], widths[3]);
        }
        int[] widths = PaperWidthTable.fiveColumnWidths48;
        return formatFiveColumns(col1, col2, col3, col4, col5, widths[0], widths[1], widths[2], widths[3]);
    }

    /**
     * 将五列行在第一个换行处拆分为最多两行。
     */
    public final ArrayList<String> splitFiveColumns(String col1, String col2, String col3, String col4, String col5) {
        String full = formatFiveColumnsAuto(col1, col2, col3, col4, col5);
        ArrayList<String> result = new ArrayList<>(2);
        int splitIdx = full.indexOf(this.printer.newlineText);
        if (splitIdx < 0) {
            result.add(full);
            return result;
        }
        int splitEnd = splitIdx + this.printer.newlineText.length();
        result.add(full.substring(0, splitEnd));
        if (splitEnd < full.length()) {
            result.add(full.substring(splitEnd));
        }
        return result;
    }

    /**
     * Table-layout ESC printers get one line styled with alignment code 1. Text wider than the
     * line is wrapped left-aligned, not centered.
     */
    public ArrayList<String> centerText(String text) {
        AppState.logger.log("PrintFun printCenter maxLineLength = " + this.lineWidth);
        if (usesTableLayout()) {
            ArrayList<String> result = new ArrayList<>();
            result.add(formatStyled(text, false, false, 1) + this.printer.newlineText);
            return result;
        }
        int textWidth = StringUtils.displayWidth(text, this.printer);
        if (textWidth > this.lineWidth) {
            return wrapText(text);
        }
        StringBuffer sb = new StringBuffer(this.lineWidth);
        int gap = this.lineWidth - textWidth;
        // Example: width 32 and text 9 wide give gap 23, so 11 leading spaces. Trailing spaces are
        // found by measuring the built string, so the odd extra space (12 here) goes on the right.
        for (int i = 0; i < gap / 2; i++) {
            sb.append(" ");
        }
        sb.append(text);
        int trailing = this.lineWidth - StringUtils.displayWidth(sb.toString(), this.printer);
        for (int i = 0; i < trailing; i++) {
            sb.append(" ");
        }
        sb.append(this.printer.newlineText);
        ArrayList<String> result = new ArrayList<>();
        result.add(sb.toString());
        return result;
    }

    /**
     * Unlike centerText, this switches to markup under the weaker isLayoutEnabled test. In plain
     * mode it fills both sides with "-" so the line stays exactly lineWidth wide.
     */
    public ArrayList<String> centerWithDashes(String text) {
        ArrayList<String> result = new ArrayList<>(this.lineWidth);
        if (isLayoutEnabled()) {
            result.add(formatStyled(text, false, false, 1) + this.printer.newlineText);
            return result;
        }
        int textWidth = StringUtils.displayWidth(text, this.printer);
        if (textWidth > this.lineWidth) {
            return wrapText(text);
        }
        StringBuffer sb = new StringBuffer(this.lineWidth);
        int gap = this.lineWidth - textWidth;
        for (int i = 0; i < gap / 2; i++) {
            sb.append("-");
        }
        sb.append(text);
        int trailing = this.lineWidth - StringUtils.displayWidth(sb.toString(), this.printer);
        for (int i = 0; i < trailing; i++) {
            sb.append("-");
        }
        result.add(sb.append(this.printer.newlineText).toString());
        return result;
    }

    /**
     * The layout path adds double height to the centered style. In plain mode each line, wrapped
     * or centered, is bracketed by the printer's smallFontText and normalText strings. Widths are
     * measured without those strings.
     */
    public ArrayList<String> centerWithMarkers(String text) {
        ArrayList<String> result = new ArrayList<>();
        if (isLayoutEnabled()) {
            result.add(formatStyled(text, false, true, 1) + this.printer.newlineText);
            return result;
        }
        int textWidth = StringUtils.displayWidth(text, this.printer);
        if (textWidth > this.lineWidth) {
            ArrayList<String> lines = splitLines(text, this.lineWidth, false);
            for (String line : lines) {
                result.add(this.printer.smallFontText + line + this.printer.normalText + this.printer.newlineText);
            }
            return result;
        }
        StringBuffer sb = new StringBuffer(this.lineWidth);
        int gap = this.lineWidth - textWidth;
        for (int i = 0; i < gap / 2; i++) {
            sb.append(" ");
        }
        sb.append(text);
        int trailing = this.lineWidth - StringUtils.displayWidth(sb.toString(), this.printer);
        for (int i = 0; i < trailing; i++) {
            sb.append(" ");
        }
        result.add(this.printer.smallFontText + sb.toString() + this.printer.normalText + this.printer.newlineText);
        return result;
    }

    /**
     * The layout path emits left-aligned double-height styling. Otherwise it wraps the text at
     * lineWidth and brackets each piece with smallFontText and normalText.
     */
    public ArrayList<String> leftWithMarkers(String text) {
        ArrayList<String> result = new ArrayList<>();
        if (isLayoutEnabled()) {
            result.add(formatPlain(text, false, true) + this.printer.newlineText);
            return result;
        }
        ArrayList<String> lines = splitLines(text, this.lineWidth, false);
        for (String line : lines) {
            result.add(this.printer.smallFontText + line + this.printer.normalText + this.printer.newlineText);
        }
        return result;
    }

    /**
     * Width is measured with the double-width flag, so wrapping and centering account for enlarged
     * glyphs. When the text overflows, doubleSizeText and normalText become separate list entries
     * around the wrapped lines, not part of each line.
     */
    public ArrayList<String> emphasizeCentered(String text) {
        ArrayList<String> result = new ArrayList<>();
        if (isLayoutEnabled()) {
            result.add(formatStyled(text, true, true, 1) + this.printer.newlineText);
            return result;
        }
        int textWidth = StringUtils.styledWidth(text, true, this.printer);
        if (textWidth > this.lineWidth) {
            result.add(this.printer.doubleSizeText);
            result.addAll(wrapLines(text, true));
            result.add(this.printer.normalText);
            return result;
        }
        StringBuffer sb = new StringBuffer(this.lineWidth);
        int gap = this.lineWidth - textWidth;
        for (int i = 0; i < gap / 2; i++) {
            sb.append(" ");
        }
        sb.append(this.printer.doubleSizeText);
        sb.append(text);
        sb.append(this.printer.normalText);
        // Trailing padding comes from gap and textWidth instead of measuring sb, because sb now
        // also holds the size-control strings.
        int trailing = this.lineWidth - ((gap / 2) + textWidth);
        for (int i = 0; i < trailing; i++) {
            sb.append(" ");
        }
        sb.append(this.printer.newlineText);
        result.add(sb.toString());
        return result;
    }

    /**
     * Wraps with double-width measurement so each piece fits when enlarged, and brackets every
     * line with doubleSizeText and normalText. The layout path emits bold, double-height styling
     * with alignment code 0.
     */
    public ArrayList<String> emphasizeLines(String text) {
        ArrayList<String> result = new ArrayList<>();
        if (isLayoutEnabled()) {
            result.add(formatPlain(text, true, true) + this.printer.newlineText);
            return result;
        }
        ArrayList<String> lines = splitLines(text, this.lineWidth, true);
        for (String line : lines) {
            result.add(this.printer.doubleSizeText + line + this.printer.normalText + this.printer.newlineText);
        }
        return result;
    }

    /**
     * Exactly lineWidth dashes followed by the newline text, for example 32 dashes on a 32-column
     * printer.
     */
    public String solidLine() {
        AppState.logger.log("PrintFun printLine maxLineLength = " + this.lineWidth);
        StringBuffer sb = new StringBuffer(this.lineWidth);
        for (int i = 0; i < this.lineWidth; i++) {
            sb.append("-");
        }
        sb.append(this.printer.newlineText);
        return sb.toString();
    }

    /**
     * Only the flag changes. lineWidth and the column Pairs stay as the constructor set them.
     */
    public void setLayoutEnabled(boolean enabled) {
        this.layoutEnabled = enabled;
    }

    public ArrayList<String> wrapText(String text) {
        return wrapLines(text, false);
    }

    /**
     * A table-layout ESC printer gets the text back unsplit as one line, so wrapping is left to
     * the printer side. Otherwise every piece from splitLines gets the newline text appended in
     * place.
     */
    public ArrayList<String> wrapLines(String text, boolean isDoubleWidth) {
        if ((this.printer instanceof AbstractEscPrinter) && ((AbstractEscPrinter) this.printer).useTableLayout) {
            ArrayList<String> single = new ArrayList<>(1);
            single.add(text + this.printer.newlineText);
            return single;
        }
        ArrayList<String> lines = splitLines(text, this.lineWidth, isDoubleWidth);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            lines.set(i, line + this.printer.newlineText);
        }
        return lines;
    }

    /**
     * Block type 1 is measured double-width. Each piece is wrapped in the matching markers and
     * ended with a literal "\n", not the printer's newline text. The final deleteCharAt removes
     * the "\n" after the last piece.
     */
    public String formatBlock(int type, String content) {
        ArrayList<String> lines = splitLines(content, this.printer.maxLineLength, type == 1);
        StringBuilder sb = new StringBuilder((this.printer.maxLineLength + 1) * lines.size());
        for (String line : lines) {
            if (type == 1) {
                sb.append("[%");
            } else if (type == 2) {
                sb.append("[[");
            }
            sb.append(line);
            if (type == 1) {
                sb.append("%]");
            } else if (type == 2) {
                sb.append("]]");
            }
            sb.append("\n");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Pieces are joined with the printer's newline text, with none after the last piece, so the
     * caller controls how the block ends.
     */
    public String wrapToWidth(String content, int width) {
        ArrayList<String> lines = splitLines(content, width, false);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i != lines.size() - 1) {
                sb.append(lines.get(i));
                sb.append(this.printer.newlineText);
            } else {
                sb.append(lines.get(i));
            }
        }
        return sb.toString();
    }

    public ArrayList<String> splitText(String text, int maxLength) {
        return splitLines(text, maxLength, false);
    }

    /**
     * Text that already fits is returned as one element, even if it contains '\n'. Otherwise
     * characters are added greedily: CJK characters count 2 columns (4 when double-width) and
     * others count 1 (2). A character that would overflow starts a new line, and '\n' forces a
     * break and is dropped.
     */
    public ArrayList<String> splitLines(String text, int maxLength, boolean isDoubleWidth) {
        ArrayList<String> lines = new ArrayList<>();
        int fullWidth = StringUtils.styledWidth(text, isDoubleWidth, this.printer);
        if (fullWidth <= maxLength) {
            lines.add(text);
        } else {
            char[] chars = text.toCharArray();
            StringBuffer sb = new StringBuffer(maxLength);
            for (int i = 0; i < chars.length; i++) {
                int lineWidth;
                // Example with maxLength 5 and "abcdefg": after "abcde", 'f' would make 6, so
                // "abcde" is emitted and 'f' starts the next line, giving "abcde" and "fg". Text
                // ending in '\n' also produces a final empty line from the last-character check.
                if (chars[i] == '\n') {
                    lines.add(sb.toString());
                    // An end index past the length is clamped by StringBuffer.delete, so this
                    // clears the whole buffer.
                    sb.delete(0, sb.length() + 1);
                } else if (CjkChecker.isCjk(chars[i])) {
                    lineWidth = StringUtils.styledWidth(sb.toString(), isDoubleWidth, this.printer);
                    if ((isDoubleWidth ? 4 : 2) + lineWidth > maxLength) {
                        lines.add(sb.toString());
                        sb.delete(0, sb.length() + 1);
                        sb.append(chars[i]);
                    } else {
                        sb.append(chars[i]);
                    }
                } else {
                    lineWidth = StringUtils.styledWidth(sb.toString(), isDoubleWidth, this.printer);
                    if ((isDoubleWidth ? 2 : 1) + lineWidth > maxLength) {
                        lines.add(sb.toString());
                        sb.delete(0, sb.length() + 1);
                        sb.append(chars[i]);
                    } else {
                        sb.append(chars[i]);
                    }
                }
                // Flushes whatever is left after the last character. Text longer than maxLength is
                // never empty here, so the loop always reaches this check.
                if (i == chars.length - 1) {
                    lines.add(sb.toString());
                }
            }
        }
        return lines;
    }

    /**
     * The widths add up to lineWidth and match the constructor's Pairs. For lineWidth 32, 3
     * columns give {18,6,8}, 4 columns give {12,6,6,8}, and any other count gives {24,8}. For
     * other widths the two-column form becomes {usable-8,16}, for example {32,16} when lineWidth
     * is 48.
     */
    public final String tableDefinition(int columns) {
        int usable = this.lineWidth - 8;
        if (columns == 3) {
            usable -= 6;
            return "#table{" + usable + ",6,8}" + this.printer.newlineText;
        } else if (columns == 4) {
            usable -= 12;
            return "#table{" + usable + ",6,6,8}" + this.printer.newlineText;
        } else if (this.lineWidth == 32) {
            return "#table{" + usable + ",8}" + this.printer.newlineText;
        } else {
            usable -= 8;
            return "#table{" + usable + ",16}" + this.printer.newlineText;
        }
    }
}
