package cn.valririo.www.vo;

import java.io.Serializable;

public class WechatCouponFee implements Serializable {
}
