/*
 * Lists a customer's coupons grouped by state. When one is used from its detail screen, it is
 * added to the current sale. onCreate copies the coupons from the intent and has
 * CustomerService.filterValidCoupons split them into valid, not-yet-usable and expired groups. It
 * appends the groups in that order to two parallel lists. Tapping a row opens
 * PopCouponDetailActivity for that coupon. onActivityResult adds the returned coupon to the
 * selling data's promotion coupons and closes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.weborder.CustomerService;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerCouponStatus;
import cn.valririo.www.vo.CustomerPromotionCoupon;

/**
 * A customer's coupons ("coupons": the customer's coupons as the attached info gives them): the usable ones, then
 * those not usable now, then the expired ones (CustomerService.filterValidCoupons against the synced coupons). A
 * tapped row opens the coupon's detail (PopCouponDetailActivity); a coupon used there goes into the sale and the
 * list closes with RESULT_OK (the kiosk reads it as request 2016).
 */
public class CustomerCouponSelectActivity extends BaseActivity {

    /**
     * Request code for the detail screen. Only results carrying this code are handled.
     */
    private static final int REQUEST_DETAIL = 1;

    /**
     * coupons and statuses are parallel lists: index i of each describes the same row. Both grow
     * only through add.
     */
    private final List<CustomerPromotionCoupon> coupons = new ArrayList<>();
    private final List<CustomerCouponStatus> statuses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        List<CustomerCoupon> customerCoupons = new ArrayList<>();
        Serializable extra = getIntent().getSerializableExtra("coupons");
        // If the extra is missing or is not a List, the input stays empty. Every element is cast,
        // so each one must be a CustomerCoupon.
        if (extra instanceof List) {
            for (Object o : (List<?>) extra) {
                customerCoupons.add((CustomerCoupon) o);
            }
        }
        List<CustomerPromotionCoupon> notNow = new ArrayList<>();
        List<CustomerPromotionCoupon> expired = new ArrayList<>();
        // filterValidCoupons returns the valid coupons and fills notNow and expired through its
        // arguments.
        List<CustomerPromotionCoupon> valid = CustomerService.filterValidCoupons(customerCoupons, notNow, expired);
        add(valid, CustomerCouponStatus.VALID);
        add(notNow, CustomerCouponStatus.INVALID);
        add(expired, CustomerCouponStatus.EXPIRED);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < coupons.size(); i++) {
            CustomerPromotionCoupon coupon = coupons.get(i);
            // Valid rows get no suffix. The others end with a two-space gap and the expired or
            // invalid string in parentheses. For example: the name, two spaces, the code, then "
            // (expired)".
            String state = statuses.get(i) == CustomerCouponStatus.VALID ? ""
                    : "  (" + getString(statuses.get(i) == CustomerCouponStatus.EXPIRED ? R.string.expired : R.string.invalid) + ")";
            rows.add(coupon.getPromotionCoupon().getName() + "  " + coupon.getCode() + state);
        }
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent detail = new Intent(this, PopCouponDetailActivity.class);
            detail.putExtra("args_coupon", coupons.get(position));
            detail.putExtra("args_coupon_status", statuses.get(position));
            startActivityForResult(detail, REQUEST_DETAIL);
        });
        setContentView(list);
    }

    /**
     * A null group adds nothing. Each coupon is appended together with its status, which keeps
     * both lists the same length.
     */
    private void add(List<CustomerPromotionCoupon> group, CustomerCouponStatus status) {
        if (group == null) {
            return;
        }
        for (CustomerPromotionCoupon coupon : group) {
            coupons.add(coupon);
            statuses.add(status);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with data from the detail screen closes this list. Backing out of the
        // detail leaves the list open.
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK && data != null) {
            CustomerPromotionCoupon used = (CustomerPromotionCoupon) data.getSerializableExtra("args_coupon");
            // The contains check keeps a coupon that is already in the sale from being added
            // again. Matching follows CustomerPromotionCoupon's equals.
            if (!RamStatic.sdkUserState.sellingData.promotionCoupons.contains(used)) {
                RamStatic.sdkUserState.sellingData.promotionCoupons.add(used);
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
