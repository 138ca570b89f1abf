/*
 * Builds the default header column list for this flow: one FlowInModelHeader per HeaderItemType,
 * in declaration order, with codes 1 to 7. Each entry is created selected and then takes its
 * visibility from the matching AppSettings flowInShow flag.
 */
package cn.valririo.www.mo.flow;

import cn.valririo.www.mo.SalesModelHeader;
import cn.valririo.www.util.FeatureSwitch;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSettings;

/**
 * 进货单页眉
 */
public class FlowInModelHeader extends SalesModelHeader {

    /**
     * Each header passes only the numeric code to SalesModelHeader. The list order follows the
     * order of declaration, not the code values.
     */
    public enum HeaderItemType {

        货号(1), 序列号(2), 供应商(3), 分类(4), 小计(5), 单位(6), 上次进货价(7);

        int code;

        HeaderItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static List<FlowInModelHeader> getDefaultFlowInModelHeader() {
        List<FlowInModelHeader> smsTicketTypes = new ArrayList();

        for (HeaderItemType type : HeaderItemType.values()) {
            FlowInModelHeader smsTicketType = new FlowInModelHeader(type.getCode(), true);

            if (type.equals(HeaderItemType.货号)) {
                smsTicketType.setSelect(AppSettings.flowInShowProductNo);
            } else if (type.equals(HeaderItemType.序列号)) {
                if (!FeatureSwitch.isSerialNumberEnabled()) {
                    smsTicketType.setSelect(false);
                }
            } else if (type.equals(HeaderItemType.供应商)) {
                smsTicketType.setSelect(AppSettings.flowInShowSupplier);
            } else if (type.equals(HeaderItemType.分类)) {
                smsTicketType.setSelect(AppSettings.flowInShowCategory);
            } else if (type.equals(HeaderItemType.小计)) {
                smsTicketType.setSelect(AppSettings.flowInShowSubtotal);
            } else if (type.equals(HeaderItemType.单位)) {
                smsTicketType.setSelect(AppSettings.flowInShowUnit);
            } else if (type.equals(HeaderItemType.上次进货价)) {
                smsTicketType.setSelect(AppSettings.flowInShowLastPurchasePrice);
            }
            smsTicketTypes.add(smsTicketType);
        }

        return smsTicketTypes;
    }

    public FlowInModelHeader(int code, boolean select) {
        super(code, select);
    }
}
