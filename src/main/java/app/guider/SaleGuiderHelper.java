package app.guider;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.vo.SdkGuider;

/**
 * Turns guiders (the sales staff credited with a sale) into the sale-guider records stored on
 * ticket items and held orders.
 */
public final class SaleGuiderHelper {

    private SaleGuiderHelper() {
    }

    /** The sale-guider record of one guider: its uid, job number and name. */
    public static SdkSaleGuider toSaleGuider(SdkGuider guider) {
        SdkSaleGuider saleGuider = new SdkSaleGuider();
        saleGuider.setGuiderUid(guider.getUid());
        saleGuider.setGuiderJobNumber(guider.getJobNumber());
        saleGuider.setGuiderName(guider.getName());
        return saleGuider;
    }

    /** One record a guider, in order; null entries are skipped. */
    public static ArrayList<SdkSaleGuider> toSaleGuiders(List<SdkGuider> guiders) {
        ArrayList<SdkSaleGuider> list = new ArrayList<>();
        if (guiders != null) {
            for (SdkGuider guider : guiders) {
                if (guider != null) {
                    list.add(toSaleGuider(guider));
                }
            }
        }
        return list;
    }

    /** The list of the one guider (empty for null). */
    public static List<SdkSaleGuider> toSaleGuiderList(SdkGuider guider) {
        List<SdkSaleGuider> list = new ArrayList<>();
        if (guider != null) {
            list.add(toSaleGuider(guider));
        }
        return list;
    }
}
