/*
 * Groups ten empty nested serializable types under one outer class, and none of them declares
 * fields or methods. They are static, so each can be created without an instance of the outer
 * class.
 */
package cn.valririo.www.vo.beverage;

import java.io.Serializable;

public class BeverageDepositModels implements Serializable {

    public static class OrderDto implements Serializable {
    }

    public static class RequestOrderDto implements Serializable {
    }

    public static class ChangeExpiredDto implements Serializable {
    }

    public static class TakeOutDto implements Serializable {
    }

    public static class BackDto implements Serializable {
    }

    public static class BackItemPage implements Serializable {
    }

    public static class LatestTakeDepositOrderResponseItem implements Serializable {
    }

    public static class OrderPage implements Serializable {
    }

    public static class Order implements Serializable {
    }

    public static class RequestOrderPage implements Serializable {
    }
}
