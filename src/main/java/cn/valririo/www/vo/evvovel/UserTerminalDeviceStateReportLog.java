package cn.valririo.www.vo.evvovel;

import java.io.Serializable;

public class UserTerminalDeviceStateReportLog implements Serializable {
}
