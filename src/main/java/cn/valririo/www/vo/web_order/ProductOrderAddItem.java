package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderAddItem implements Serializable {

    // TODO-VO fromProductOrderItem(Item, int) static=True e.g. addItems.add(ProductOrderAddItem.fromProductOrderItem(item, a.getIsNeedPackage()));
}
