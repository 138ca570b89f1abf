package cn.valririo.www.mo;

import java.io.Serializable;

public class ProductOrderDiscountInfo implements Serializable {


    public static class DiscountDetailsBean implements Serializable {
    }
}
