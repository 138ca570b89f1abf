package label;

import androidx.annotation.NonNull;

import cn.valririo.www.vo.PriceLabelPrintItem;

import java.util.List;

/**
 * A price label job: its label-paper settings and the positioned items it prints.
 */
public interface LabelPrintJob {

    boolean isReversePrint();

    int getHorizontalOffset();

    int getVerticalOffset();

    int getLabelGap();

    int getColumnCount();

    boolean isContinuousPaper();

    @NonNull
    List<PriceLabelPrintItem> getPrintItems();
}
