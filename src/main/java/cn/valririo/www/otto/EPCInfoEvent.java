package cn.valririo.www.otto;

import cn.valririo.www.mo.EPCInfo;
import java.util.List;

/**
 * RFID tags read in one pass.
 */
public class EPCInfoEvent {
    public List<EPCInfo> epcInfoList;

    public EPCInfoEvent() {
    }

    public EPCInfoEvent(List<EPCInfo> epcInfoList) {
        this.epcInfoList = epcInfoList;
    }
}
