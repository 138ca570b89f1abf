package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.comm.ProductSelectorActivity;

/**
 * The spec picker of a product search: the products a found one stands for (those sharing its
 * attribute5); a tap answers the chosen one as "product", which the search hands on for its target.
 */
public class ProductSelectorWithTargetActivity extends ProductSelectorActivity {
}
