package cn.valririo.www.vo;

import java.io.Serializable;

public class CheckCollectProductRangeRuleItem implements Serializable {
}
