package cn.valririo.www.mo.couponPaySwitch.V2;

public class ConsumeCodeInfo {
}
