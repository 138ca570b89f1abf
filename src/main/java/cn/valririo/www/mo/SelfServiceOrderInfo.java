package cn.valririo.www.mo;

import java.io.Serializable;

public class SelfServiceOrderInfo implements Serializable {

    public static class SelfServiceOrderDiscountInfo implements Serializable {
    }
}
