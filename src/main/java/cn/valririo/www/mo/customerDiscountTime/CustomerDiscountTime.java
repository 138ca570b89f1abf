package cn.valririo.www.mo.customerDiscountTime;

public class CustomerDiscountTime {
}
