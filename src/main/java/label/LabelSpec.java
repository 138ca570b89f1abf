package label;

import androidx.annotation.NonNull;

import cn.valririo.www.vo.PackageLabelMode;

/**
 * A label job laid out by a package-label mode (size, copies, print direction).
 */
public interface LabelSpec {

    boolean isReverse();

    boolean isCounting2();

    @NonNull
    PackageLabelMode getLabelMode();
}
