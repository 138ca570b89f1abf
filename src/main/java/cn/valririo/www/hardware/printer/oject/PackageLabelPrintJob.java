/*
 * Describes a product package label for the label printing path: it carries the product and its
 * PackageLabelMode and answers LabelSpec queries by reading values straight from that mode, while
 * the copy minimum comes from the product's print count.
 */
package cn.valririo.www.hardware.printer.oject;

import androidx.annotation.NonNull;

import app.printer.BasePrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.PackageLabelMode;
import label.LabelSpec;

import java.util.List;

/**
 * 商品分包标签打印任务
 */
public class PackageLabelPrintJob extends AbstractLabelPrinter implements LabelSpec {
    /**
     * 要打印的商品对象
     */
    private Product product;
    /**
     * 需要使用到标签打印模板的字段
     */
    private PackageLabelMode labelMode;

    public PackageLabelPrintJob(Product product, PackageLabelMode labelMode) {
        this.product = product;
        this.labelMode = labelMode;
    }

    @Override
    public int getDefaultCopies() {
        return labelMode.getMargin();
    }

    @Override
    public boolean isReverse() {
        return labelMode.getReverse();
    }

    @Override
    public boolean skipWhenNullOrEmpty() {
        return false;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        return null;
    }

    @Override
    public boolean isCounting2() {
        // Returns false when there is no product, otherwise follows the SDK product's counting
        // flag.
        return product != null && product.getSdkProduct().isCounting();
    }

    @NonNull
    @Override
    public PackageLabelMode getLabelMode() {
        return this.labelMode;
    }

    @Override
    public int getHeaderWidth() {
        return labelMode.getGap();
    }

    @Override
    public int getNarrowWidth() {
        return labelMode.getHeight();
    }

    @Override
    public int getWideWidth() {
        return labelMode.getWidth();
    }

    @Override
    public int getMinCopies() {
        // The product's own print count sets the minimum number of copies, separate from the
        // default copies read from labelMode.
        return this.product.getPrintCnt();
    }

}
