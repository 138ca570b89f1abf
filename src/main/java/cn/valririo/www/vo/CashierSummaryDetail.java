package cn.valririo.www.vo;

import java.io.Serializable;

public class CashierSummaryDetail implements Serializable {
}
