/*
 * Public-field page of coupon code view objects, with the current page and the total size.
 */
package cn.valririo.www.vo;

import java.util.List;

public class CustomerCouponCodePage {
    public int currPage;
    public List<CustomerPromotionCouponCodeVO> result;
    public int totalSize;
}
