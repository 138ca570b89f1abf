package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class XPLabelPrintResponse implements Serializable {
}
