package cn.valririo.www.mo.kdsV2Valririo;

public class KitchenProductItem {
}
