package app.printer;

import app.common.AppConfig;
import app.text.CjkChecker;
import cn.valririo.www.util.CollectionUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 小票打印行写入工具
 *
 */
public final class ReceiptLineWriter {

    private final PrintLayout printUtil;
    private final int lineWidth;
    private final byte[] lineEnding;

    /**
     * lineWidth is counted in character columns. lineEnding is written after every printed entry,
     * but only when an output stream is given.
     */
    public ReceiptLineWriter(PrintLayout printUtil, int lineWidth, byte[] lineEnding) {
        if (printUtil == null) {
            throw new IllegalArgumentException("printUtil == null");
        }
        this.printUtil = printUtil;
        this.lineWidth = lineWidth;
        this.lineEnding = lineEnding;
    }

    /**
     * Flush the current line buffer into a new TextLine with the given scale.
     *
     * @param lines output list to append the new line to
     * @param sb    buffer to flush and clear
     * @param scale text scale (NORMAL, DOUBLE_WIDTH, etc.)
     */
    private static void flushLine(List<TextLine> lines, StringBuilder sb, int scale) {
        // An empty buffer adds no entry, so the list never holds a TextLine with empty text.
        if (sb.length() == 0) {
            return;
        }
        TextLine line = new TextLine();
        line.setText(sb.toString());
        line.setScale(scale);
        lines.add(line);
        sb.delete(0, sb.length());
    }

    /**
     * Wrap the characters in {@code buffer} into lines with the given scale and clear it.
     *
     * @param buffer text segment to fill lines with
     * @param lines  output list to append the new lines to
     * @param scale  text scale (NORMAL = 0, DOUBLE_HEIGHT = 1, DOUBLE_WIDTH = 2)
     */
    private void flushBuffer(StringBuilder buffer, List<TextLine> lines, int scale) {
        if (buffer.length() == 0) {
            return;
        }
        wrapSegment(buffer, lines, scale);
        buffer.delete(0, buffer.length());
    }

    /**
     * Sum the widths (in character columns) of the entries after the last
     * line-break marker in {@code lines}, i.e. the columns already used on the
     * current line.
     *
     * <p>Used by {@link #wrapSegment} so that wrapping respects the remaining width.
     */
    private int measureTrailingWidth(List<TextLine> lines) {
        int width = 0;
        int idx = lines.size() - 1;
        while (idx >= 0) {
            TextLine line = lines.get(idx);
            // scale 3 marks a line break
            if (line.getScale() == 3) {
                break;
            }
            width += line.getWidth();
            idx--;
        }
        // With no marker in the list, every entry counts, so the whole list is measured as one
        // line.
        return width;
    }

    /**
     * Scan the markup text into styled TextLine entries.
     *
     * <p>Characters enclosed in {@code [% ...%]} are rendered at double-width (scale=2),
     * {@code [[ ...]]} at double-height (scale=1). Text outside these brackets is
     * rendered at normal scale (0).
     */
    private List<TextLine> parseMarkup(String markupText) {
        // Openers and closers are two-character markers. The first character has already been
        // appended by the time the second arrives, which is why each match deletes the last
        // buffered character.
        StringBuilder buffer = new StringBuilder(32);
        List<TextLine> lines = new ArrayList<>(4);
        int scale = 0;
        boolean doubleWidth = false;
        boolean doubleHeight = false;
        char before = '\0';
        char current;
        char[] charArray = markupText.toCharArray();
        for (char c : charArray) {
            current = c;
            if (!doubleWidth && !doubleHeight) {
                if (before == '[') {
                    if (current == '%') {
                        buffer.deleteCharAt(buffer.length() - 1);
                        flushBuffer(buffer, lines, 0);
                        doubleWidth = true;
                        // Clearing before stops a marker character from also serving as the first
                        // half of the next marker.
                        before = '\0';
                        continue;
                    }
                    if (current == '[') {
                        buffer.deleteCharAt(buffer.length() - 1);
                        flushBuffer(buffer, lines, 0);
                        doubleHeight = true;
                        before = '\0';
                        continue;
                    }
                }
            } else {
                // Closers are only checked inside a styled run. Outside one, "%]" and "]]" are
                // printed as ordinary text.
                if (current == ']') {
                    if (before == '%') {
                        buffer.deleteCharAt(buffer.length() - 1);
                        // A closer of the other style is removed from the text but leaves the
                        // current style open.
                        if (doubleWidth) {
                            flushBuffer(buffer, lines, 2);
                            doubleWidth = false;
                        }
                        before = '\0';
                        continue;
                    }
                    if (before == ']') {
                        buffer.deleteCharAt(buffer.length() - 1);
                        if (doubleHeight) {
                            flushBuffer(buffer, lines, 1);
                            doubleHeight = false;
                        }
                        before = '\0';
                        continue;
                    }
                }
                if (before == '[') {
                    if (current == '%') {
                        buffer.deleteCharAt(buffer.length() - 1);
                        if (!doubleHeight) {
                            flushBuffer(buffer, lines, 0);
                            doubleWidth = true;
                        }
                        before = '\0';
                        continue;
                    }
                    if (current == '[') {
                        buffer.deleteCharAt(buffer.length() - 1);
                        if (!doubleWidth) {
                            flushBuffer(buffer, lines, 0);
                            doubleHeight = true;
                        }
                        before = '\0';
                        continue;
                    }
                }
            }
            buffer.append(current);
            before = current;
        }
        // An unclosed opener applies its style to all of the remaining text.
        if (buffer.length() > 0) {
            if (doubleWidth) {
                scale = 2;
            } else if (doubleHeight) {
                scale = 1;
            } else {
                scale = 0;
            }
            flushBuffer(buffer, lines, scale);
        }
        return lines;
    }

    /**
     * Fill the rest of the current line from {@code buffer}; whatever does not fit
     * is split into full lines by the print layout, separated by line-break markers.
     */
    private void wrapSegment(StringBuilder buffer, List<TextLine> lines, int scale) {
        // A CJK character takes 2 columns and any other character takes 1. Scale 2 doubles both,
        // while double-height text keeps normal widths. Example: lineWidth 32 with 10 columns used
        // leaves 22, so five CJK characters at scale 2 (20) fit and a sixth would need 24.
        boolean isDoubleWidth = (scale == 2);
        int trailingWidth = measureTrailingWidth(lines);
        int usableWidth = lineWidth - trailingWidth;
        int textLen = buffer.length();
        // This value only sizes the builder. If the line is already full, the first character
        // overflows at once and everything goes to splitLines.
        int lineCapacity = Math.max(0, usableWidth);
        char[] chars = new char[textLen];
        buffer.getChars(0, buffer.length(), chars, 0);

        int currentWidth = 0;
        StringBuilder line = new StringBuilder(lineCapacity);
        int charIndex = 0;
        while (charIndex < textLen) {
            char c = chars[charIndex];
            int charWidth;
            if (CjkChecker.isCjk(c)) {
                charWidth = (scale == 2 ? 4 : 2);
            } else {
                charWidth = (scale == 2 ? 2 : 1);
            }
            currentWidth += charWidth;
            // The overflowing character is not appended; it starts the remainder.
            if (currentWidth > usableWidth) {
                flushLine(lines, line, scale);
                break;
            }
            line.append(c);
            charIndex++;
        }
        flushLine(lines, line, scale);

        // Only the consumed prefix is removed. The remainder is wrapped at the full lineWidth.
        buffer.delete(0, charIndex);
        if (buffer.length() > 0) {
            // One shared marker object is added for every break; it carries no text.
            TextLine marker = new TextLine();
            marker.setScale(3);
            lines.add(marker);

            ArrayList<String> wrapped = printUtil.splitLines(buffer.toString(), lineWidth, isDoubleWidth);
            for (int i = 0; i < wrapped.size(); i++) {
                TextLine wrappedLine = new TextLine();
                wrappedLine.setText(wrapped.get(i));
                wrappedLine.setScale(scale);
                lines.add(wrappedLine);
                // No marker follows the last wrapped line, so the next segment continues on it and
                // measureTrailingWidth counts its width.
                if (i < wrapped.size() - 1) {
                    lines.add(marker);
                }
            }
        }
    }

    /**
     * 将待打印内容输出到纸张或其他介质
     *
     * @param outputStream 输出流，null表示仅计算行数
     * @param text         要打印的文字内容
     * @param startX       打印起始X坐标
     * @param startY       打印起始Y坐标
     * @param sink         行输出处理器
     * @return 打印完一段文字内容后垂直方向需要增加的距离，即下一段的startY = 上一段startY + 这里的返回值
     */
    public int printText(OutputStream outputStream, String text, int startX, int startY, LineSink sink) throws IOException {
        int totalHeight = 0;

        // 处理标记规则文本
        boolean hasMarkup = text.contains("[%") || text.contains("[[");

        if (!hasMarkup) {
            // 处理普通文本
            ArrayList<String> lines = printUtil.splitLines(text, lineWidth, false);

            for (String line : lines) {
                sink.writeLine(outputStream, startX, startY + totalHeight, line, 0);

                if (outputStream != null) {
                    outputStream.write(lineEnding);
                }

                totalHeight += AppConfig.lineHeight;
            }

            return totalHeight;
        }

        List<TextLine> lines = parseMarkup(text);
        if (CollectionUtil.isNotEmpty(lines)) {
            int cursorX = startX;
            int marginBottomY = 0;
            boolean isDoubleWidth = false;
            Iterator<TextLine> it = lines.iterator();

            while (it.hasNext()) {
                TextLine item = it.next();
                int itemScale = item.getScale();

                // A marker ends the visual line. The drop is lineHeight, plus 20 if any scaled
                // entry was on that line.
                if (itemScale == 3) {
                    marginBottomY += isDoubleWidth ? 20 + AppConfig.lineHeight : AppConfig.lineHeight;
                    isDoubleWidth = false;
                    cursorX = startX;
                } else {
                    sink.writeLine(outputStream, cursorX, startY + marginBottomY, item.getText(), itemScale);
                    cursorX = cursorX + item.getHeight();

                    if (outputStream != null) {
                        outputStream.write(lineEnding);
                    }

                    // Any non-zero scale sets this flag, double-height included, so both add the
                    // extra 20.
                    if (itemScale != 0) {
                        isDoubleWidth = true;
                    }
                }
            }

            // The last line has no trailing marker, so its height is added here. Example: with
            // lineHeight 24 and two lines where the first is scaled, (20+24)+24 = 68.
            totalHeight = marginBottomY + (isDoubleWidth ? 20 + AppConfig.lineHeight : AppConfig.lineHeight);
        } else {
            // Markup that yields no entries still reserves one line.
            totalHeight = AppConfig.lineHeight;
        }

        return totalHeight;
    }

    /**
     * Abstraction for writing a single line of text to the output device.
     */
    public interface LineSink {
        /**
         * @param os         output stream (may be null for height-only calculation)
         * @param x          horizontal position
         * @param y          vertical position
         * @param text       text content
         * @param scaleFactor 0=normal, 1=double height, 2=double width
         */
        void writeLine(OutputStream os, int x, int y, String text, int scaleFactor) throws IOException;
    }
}
