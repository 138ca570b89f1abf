package cn.valririo.www.hardware.printer.oject;

import androidx.annotation.Nullable;

import app.common.AppConfig;
import app.printer.BasePrinter;

import java.util.Collections;
import java.util.List;

/**
 * Default layout for print jobs: indent and top margin of 4, one copy, and widths read from
 * AppConfig on each call.
 */
public abstract class PrintJobBase extends BasePrintJob {
    /**
     * Shared job that yields no lines, for cases where nothing should print.
     */
    public static final PrintJobBase EMPTY = new EmptyPrintJob();

    /**
     * 头部跳过
     *
     * @return 是否跳过
     */
    public boolean isSkipHeader() {
        return false;
    }

    /**
     * 头部缩进
     *
     * @return 头部缩进
     */
    public int getIndent() {
        return 4;
    }

    /**
     * 顶部边距
     *
     * @return 顶部边距
     */
    public int getTopMargin() {
        return 4;
    }

    /**
     * 头部宽度
     *
     * @return 头部宽度
     */
    public int getHeaderWidth() {
        return AppConfig.headerWidth;
    }

    /**
     * 窄项目宽度
     *
     * @return 窄项目宽度
     */
    public int getNarrowWidth() {
        return AppConfig.narrowWidth;
    }

    /**
     * 页脚
     *
     * @return 页脚
     */
    @Nullable
    public String getFooterText() {
        return null;
    }

    /**
     * 是否需要打开钱箱
     *
     * @return 是否需要打开钱箱
     */
    /** A job that lays out no lines is done without printing. */
    public boolean skipWhenNullOrEmpty() {
        return false;
    }

    public boolean isNeedOpenDrawer() {
        return AppConfig.openDrawer;
    }

    /**
     * 最小打印数量
     *
     * @return 最小打印数量
     */
    public int getMinCopies() {
        return 1;
    }

    /**
     * 默认打印数量
     *
     * @return 默认打印数量
     */
    public int getDefaultCopies() {
        return 1;
    }

    /**
     * 宽项目宽度
     *
     * @return 宽项目宽度
     */
    public int getWideWidth() {
        return AppConfig.wideWidth;
    }

    private static class EmptyPrintJob extends PrintJobBase {

        @Override
        public List<String> toPrintStrings(BasePrinter printer) {
            return Collections.emptyList();
        }
    }
}
