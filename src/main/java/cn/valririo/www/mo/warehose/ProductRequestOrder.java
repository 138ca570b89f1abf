package cn.valririo.www.mo.warehose;

public class ProductRequestOrder {
}
