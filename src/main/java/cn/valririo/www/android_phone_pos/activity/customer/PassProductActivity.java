/*
 * Lists a customer's pass-product cards from the intent and runs in one of two modes chosen by
 * AppContext.isPassProductSelectMode(). In select mode, row taps toggle cards in
 * selectedPassProducts; cards linked to a group go through a product chooser first. The buy button
 * then passes the selection and linkedProducts to PassProductItemRenderer.addToSale. Otherwise,
 * rows open the use and use-log screens and the buy button opens a purchase. checkUsable gates
 * every use and selection, and onActivityResult merges child-screen answers into the lists and
 * sets dataChanged so that leaving returns the updated passProducts.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import app.common.RamStatic;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import core.data.api.entity.customer.CustomerPassProduct;
import app.navigation.ActivityLauncher;
import app.display.AppLogger;
import cn.valririo.www.util.ClickUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.customer.v2.PassProductItemRenderer;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.AppContext;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import deadline.statebutton.StateButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 顾客详情的套餐卡列表
 */
public class PassProductActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.pass_product_lv)
    ListView passProductLv;
    @Bind(R.id.buy_tv)
    StateButton buyTv;

    /**
     * Adapter over displayedPassProducts; initAdapter rebuilds it, and notifyDataSetChanged
     * refreshes it after each list change.
     */
    private CommonAdapter<CheckedPassProduct> passProductAdapter;
    /**
     * The full card list, from the intent or the latest refresh; this list is returned to the
     * caller when dataChanged is set.
     */
    private List<CheckedPassProduct> passProducts;
    /**
     * Row in displayedPassProducts whose card was sent to the use screen, so the card that comes
     * back can replace that row.
     */
    private int selectedIndex = -1;
    private SdkCustomer customer;
    /**
     * Maps a card uid to the group uid returned for it, so deselecting the card can drop exactly
     * that group's linked products.
     */
    private HashMap<Long, Long> groupUids = new HashMap<>();
    private List<Product> linkedProducts = new ArrayList<>();
    /**
     * Set once a child screen has changed the cards; it decides whether leaving returns RESULT_OK
     * with passProducts.
     */
    private boolean dataChanged = false;
    /**
     * Row waiting on a child screen's answer: the product chooser in select mode, or the use-log
     * screen otherwise.
     */
    private int pendingIndex = -1;
    private List<CheckedPassProduct> selectedPassProducts = new ArrayList<>();
    /**
     * The list actually shown; adapter positions, selectedIndex and pendingIndex all index into
     * it, not into passProducts.
     */
    private List<CheckedPassProduct> displayedPassProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pass_product_v2);
        ButterKnife.bind(this);

        titleTv.setText(R.string.customer_detail_pass_product);

        // 隐藏右边按钮
        rightTv.setVisibility(View.INVISIBLE);
        rightTv.setClickable(true);

        // Select mode relabels the buy button because in that mode it confirms the selection
        // instead of opening a purchase.
        if (AppContext.isPassProductSelectMode()) {
            buyTv.setText(R.string.go2_use_pass_product);
        }

        passProducts = (List<CheckedPassProduct>) getIntent().getSerializableExtra("passProducts");
        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        if (passProducts == null) {
            showToast(R.string.no_pass_product);
            finish();
        }

        initAdapter();
    }

    private void initAdapter() {
        // Rows come from PassProductItemRenderer.filterProducts called with the argument 2, not
        // from passProducts directly, so positions must be read against displayedPassProducts.
        displayedPassProducts = PassProductItemRenderer.filterProducts(passProducts, 2);

        // The shared renderer draws every row; each mode then attaches different handlers to the
        // same use_log_ll and use_pass_product_ll views.
        passProductAdapter = new CommonAdapter<CheckedPassProduct>(context, displayedPassProducts, R.layout.adapter_pass_product_v2) {
            @Override
            public void convert(ViewHolder vh, CheckedPassProduct item, final int position) {
                CustomerPassProduct passProduct = item.getPassProduct();
                PassProductItemRenderer.bindPassProduct(context, vh, passProduct);

                if (AppContext.isPassProductSelectMode()) {
                    final CheckedPassProduct checkedPassProduct = displayedPassProducts.get(position);
                    vh.setVisible(R.id.check_iv, View.VISIBLE);
                    // The checkmark shows membership in selectedPassProducts, which contains tests
                    // through CheckedPassProduct equality; each toggle refreshes the list to
                    // redraw it.
                    vh.setSelect(R.id.check_iv, selectedPassProducts.contains(checkedPassProduct));

                    vh.setViewOnClickListener(R.id.use_log_ll, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A positive linked group uid ties the card to sale products, so
                            // selecting it needs a product choice first, and deselecting it must
                            // also undo that choice.
                            if (passProduct.getLinkedGroupUid() > 0) {
                                // 套餐绑定到售卖的商品
                                if (checkUsable(position)) {
                                    if (selectedPassProducts.contains(checkedPassProduct)) {
                                        selectedPassProducts.remove(checkedPassProduct);
                                        // Deselecting removes the card from the shared user state
                                        // by uid. It also drops each linked product whose group
                                        // uid equals the one recorded for this card.
                                        RamStatic.sdkUserState.removeByPassProductUid(passProduct.getUid());
                                        long groupUid = groupUids.get(passProduct.getUid());
                                        Iterator<Product> iterator = linkedProducts.iterator();
                                        while (iterator.hasNext()) {
                                            if (groupUid == iterator.next().getGroupUid()) {
                                                iterator.remove();
                                            }
                                        }

                                        passProductAdapter.notifyDataSetChanged();
                                    } else {
                                        // 选择选中的商品
                                        pendingIndex = position;
                                        PassProductItemRenderer.goToChooseProducts(PassProductActivity.this, passProduct);
                                    }
                                }
                            } else {
                                if (checkUsable(position)) {
                                    if (!selectedPassProducts.contains(checkedPassProduct)) {
                                        selectedPassProducts.add(checkedPassProduct);
                                    } else {
                                        selectedPassProducts.remove(checkedPassProduct);
                                    }
                                    passProductAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });

                    // In select mode the action slot opens the use log, with false passed to
                    // goToUseLog, while the row body handles selection.
                    vh.setText(R.id.action_tv, getString(R.string.pass_product_use_log));

                    vh.setViewOnClickListener(R.id.use_pass_product_ll, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看套餐卡使用记录
                            ActivityLauncher.goToUseLog(context, passProduct.getUid(), false);
                        }
                    });
                } else {
                    // Outside select mode the row body opens the use log with true and keeps the
                    // row in pendingIndex, so a later answer of 1 can go on to use this card.
                    vh.setViewOnClickListener(R.id.use_log_ll, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看套餐卡使用记录
                            pendingIndex = position;
                            ActivityLauncher.goToUseLog(context, passProduct.getUid(), true);
                        }
                    });

                    vh.setText(R.id.action_tv, getString(R.string.action_use_pass_product));
                    vh.setVisible(R.id.check_iv, View.GONE);

                    vh.setViewOnClickListener(R.id.use_pass_product_ll, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 使用套餐卡
                            if (checkUsable(position)) {
                                // selectedIndex keeps the row so the confirmed card can replace it
                                // when the use screen returns RESULT_OK.
                                selectedIndex = position;
                                ActivityLauncher.goToUsePassProduct(PassProductActivity.this, item, customer);
                            }
                        }
                    });
                }
            }
        };

        passProductLv.setAdapter(passProductAdapter);
    }

    /**
     * Returns false silently for a repeat tap inside the fast-click window. Otherwise it shows a
     * toast for the first rule broken: a used-up period limit, a disabled, empty or expired card,
     * a non-empty sale with nothing selected yet, or a start date still ahead.
     */
    private boolean checkUsable(int position) {
        if (ClickUtil.isFastClick("passProductList")) {
            return false;
        }

        AppLogger.debug("cardLs onItemClick = " + position);
        CheckedPassProduct checkedPassProduct = displayedPassProducts.get(position);
        CustomerPassProduct passProduct = checkedPassProduct.getPassProduct();

        // Dates are compared as strings against DateUtil.getDateTimeStr(), so they order correctly
        // only when both share the same fixed-width format. An empty or null end date means no
        // expiry.
        String expireDate = passProduct.getEndDate();
        // With limitType 0 the period limit is not checked; any other type blocks once the uses
        // counted from the period start reach limitTimes.
        if (passProduct.getLimitType() != 0 && checkedPassProduct.getUseTimesFromCountStartTime() >= passProduct.getLimitTimes()) {
            // 次数使用完了
            StringBuilder hintMsg = new StringBuilder(32);
            hintMsg.append("使用限制：");
            // Types 1 to 3 add daily, weekly or monthly wording; any other non-zero type leaves
            // the period out. For example, type 2 with limitTimes 3 and 3 uses reads as a weekly
            // limit of 3 with 3 already used.
            switch (passProduct.getLimitType()) {
                case 1:
                    hintMsg.append("每日限制使用");
                    break;
                case 2:
                    hintMsg.append("每星期限制使用");
                    break;
                case 3:
                    hintMsg.append("每月限制使用");
                    break;
                default:
                    break;
            }
            hintMsg.append(passProduct.getLimitTimes()).append("次").append("，已经使用").append(checkedPassProduct.getUseTimesFromCountStartTime()).append("次");

            showToastText(hintMsg.toString());
            return false;
        } else if (passProduct.getEnable() == 0
                || passProduct.getAvailableTimes() <= 0
                || (!StringUtil.isNullOrEmpty(expireDate) && expireDate.compareTo(DateUtil.getDateTimeStr()) < 0)) {
            // 套餐卡没有启用||余额为0||套餐已经过期
            if (passProduct.getEnable() == 0) {
                showToast(R.string.pass_product_invalid);
            } else if (passProduct.getAvailableTimes() == 0) {
                showToast(R.string.pass_product_cnt_zero);
            } else if (!StringUtil.isNullOrEmpty(expireDate) && expireDate.compareTo(DateUtil.getDateTimeStr()) < 0) {
                showToast(R.string.pass_product_expired);
            }

            return false;
        } else {
            // While the current sale already holds items, a card can only be taken if another card
            // is already selected. This refuses the first card of a selection, and every use
            // outside select mode.
            if (RamStatic.sdkUserState.state.salingPlus.size() > 0 && selectedPassProducts.size() == 0) {
                showToast(R.string.selling_warning);
                return false;
            }
            // A start date later than now blocks use; an empty start date means the card is
            // already in effect.
            if (!TextUtils.isEmpty(passProduct.getStartDate()) && passProduct.getStartDate().compareTo(DateUtil.getDateTimeStr()) > 0) {
                // 生效时间大于今天
                showToast(R.string.pass_product_not_yet_effective);
                return false;
            }
        }

        return true;
    }

    /**
     * One handler for the four bottom buttons. Refund, used and expired open other screens with
     * passProducts or its filtered form, while buy needs a cashier permission.
     */
    @OnClick({R.id.buy_tv, R.id.refund_tv, R.id.expired_tv, R.id.used_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.refund_tv:
                // 退套餐
                ActivityLauncher.goToRefundPassProduct(context, customer, PassProductItemRenderer.filterProducts(passProducts, 2));
                break;
            case R.id.used_tv:
                // 已用完的套餐查询
                ActivityLauncher.goToPassProductHistory(context, 1, passProducts);
                break;
            case R.id.expired_tv:
                // 已过期的套餐查询
                ActivityLauncher.goToPassProductHistory(context, 0, passProducts);
                break;
            case R.id.buy_tv:
                // 识别权限
                if (RamStatic.cashierData.getLoginCashier().hasAuth(1376285462371437378L)) {
                    if (AppContext.isPassProductSelectMode()) {
                        // Confirming needs at least one selected card; the caller is told with
                        // result code 1, not RESULT_OK.
                        if (selectedPassProducts.size() > 0) {
                            PassProductItemRenderer.addToSale(selectedPassProducts, linkedProducts);
                            setResult(1);
                            finish();
                        } else {
                            showToast(R.string.select_pass_product_first);
                        }
                    } else {
                        ActivityLauncher.goToBuyPassProduct(this, customer);
                    }
                } else {
                    // 验证权限
                    AuthDialogFragment authDialog = AuthDialogFragment.newInstance(1369619075620716937L);
                    authDialog.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier loginCashier) {
                            if (AppContext.isPassProductSelectMode()) {
                                if (selectedPassProducts.size() > 0) {
                                    PassProductItemRenderer.addToSale(selectedPassProducts, linkedProducts);
                                    setResult(1);
                                    finish();
                                } else {
                                    showToast(R.string.select_pass_product_first);
                                }
                            } else {
                                ActivityLauncher.goToBuyPassProduct(PassProductActivity.this, customer);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.show(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Merges child-screen answers into the lists by request code; the branches that change cards
     * also set dataChanged so leaving returns passProducts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 32) {
            // 刷新套餐列表
            if (resultCode == RESULT_OK) {
                // A full replacement list rebuilds the adapter, which re-derives
                // displayedPassProducts through the filter.
                passProducts = (List<CheckedPassProduct>) data.getSerializableExtra("passProducts");
                initAdapter();

                dataChanged = true;
            }
        } else if (requestCode == 35) {
            // 使用记录返回后更新列表中的套餐
            if (resultCode == RESULT_OK) {
                // The returned card is matched by uid in each list separately, since the two lists
                // may hold it at different indexes. In select mode it stays with its new
                // availableTimes unless that reached 0; otherwise it is removed.
                CheckedPassProduct cdeletePassProduct = (CheckedPassProduct) data.getSerializableExtra("passProducts");
                if (cdeletePassProduct != null) {
                    for (int n = 0, splen = displayedPassProducts.size(); n < splen; n++) {
                        if (displayedPassProducts.get(n).getPassProduct().getUid() == cdeletePassProduct.getPassProduct().getUid()) {
                            if (AppContext.isPassProductSelectMode()) {
                                if (cdeletePassProduct.getPassProduct().getAvailableTimes() == 0) {
                                    displayedPassProducts.remove(n);
                                } else {
                                    displayedPassProducts.get(n).getPassProduct().setAvailableTimes(cdeletePassProduct.getPassProduct().getAvailableTimes());
                                }
                            } else {
                                displayedPassProducts.remove(n);
                            }
                            // Breaking right after a removal keeps the fixed loop bound from
                            // running past the shortened list.
                            break;
                        }
                    }
                    for (int n = 0, oplen = passProducts.size(); n < oplen; n++) {
                        if (passProducts.get(n).getPassProduct().getUid() == cdeletePassProduct.getPassProduct().getUid()) {
                            if (AppContext.isPassProductSelectMode()) {
                                if (cdeletePassProduct.getPassProduct().getAvailableTimes() == 0) {
                                    passProducts.remove(n);
                                } else {
                                    passProducts.get(n).getPassProduct().setAvailableTimes(cdeletePassProduct.getPassProduct().getAvailableTimes());
                                }
                            } else {
                                passProducts.remove(n);
                            }
                            break;
                        }
                    }
                }
                passProductAdapter.notifyDataSetChanged();
                dataChanged = true;
            }
        } else if (requestCode == 34) {
            // 使用套餐卡，确认信息页面
            if (resultCode == RESULT_OK) {
                CheckedPassProduct checkedPassProduct = (CheckedPassProduct) data.getSerializableExtra("passProduct");
                // RESULT_OK brings back the whole updated card, which replaces the row the use
                // screen was opened from.
                displayedPassProducts.set(selectedIndex, checkedPassProduct);
            } else if (resultCode == 1) {
                // Result 1 instead carries updated entries; each shown card with a matching uid
                // takes over only its availableTimes.
                List<CustomerPassProduct> updatePassProducts = (List<CustomerPassProduct>) data.getSerializableExtra("updatePassProducts");
                for (CheckedPassProduct checkedPassProduct : displayedPassProducts) {
                    for (CustomerPassProduct customerPassProduct : updatePassProducts) {
                        if (checkedPassProduct.getPassProduct().getUid() == customerPassProduct.getUid()) {
                            checkedPassProduct.getPassProduct().setAvailableTimes(customerPassProduct.getAvailableTimes());
                            break;
                        }
                    }
                }
            }
            // Copies the changes in displayedPassProducts back into passProducts by uid, so the
            // list returned to the caller matches.
            syncPassProducts();
            passProductAdapter.notifyDataSetChanged();

            dataChanged = true;
        } else if (requestCode == 232) {
            // 返回结果为1时继续使用该套餐卡
            if (resultCode == 1) {
                // The card is checked again because its state may have changed while the other
                // screen was open.
                if (checkUsable(pendingIndex)) {
                    selectedIndex = pendingIndex;
                    ActivityLauncher.goToUsePassProduct(PassProductActivity.this, displayedPassProducts.get(pendingIndex), customer);
                }
            }
        } else if (requestCode == 10) {
            // 记录所选商品及其分组
            if (resultCode == RESULT_OK && pendingIndex > -1) {
                // groupUid defaults to -1 when the extra is absent. The card, its group and its
                // products are recorded together so a later deselect can undo them.
                long groupUid = data.getLongExtra("groupUid", -1);
                CheckedPassProduct checkedPassProduct = displayedPassProducts.get(pendingIndex);
                groupUids.put(checkedPassProduct.getPassProduct().getUid(), groupUid);
                linkedProducts.addAll((Collection<Product>) data.getSerializableExtra("product"));
                selectedPassProducts.add(checkedPassProduct);
                passProductAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each passProducts entry is replaced by the first shown card with the same uid; entries with
     * no shown counterpart stay as they are.
     */
    private void syncPassProducts() {
        for (int m = 0, len = passProducts.size(); m < len; m++) {
            for (CheckedPassProduct checkedPassProduct : displayedPassProducts) {
                if (passProducts.get(m).getPassProduct().getUid() == checkedPassProduct.getPassProduct().getUid()) {
                    passProducts.set(m, checkedPassProduct);
                    break;
                }
            }
        }
    }

    /**
     * The hardware back key follows the same path as the title's left button, so changed data is
     * returned either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // When nothing changed, the base activity's usual left-click handling runs and no result
        // is set here.
        if (dataChanged) {
            Intent data = new Intent();
            data.putExtra("passProducts", (Serializable) passProducts);
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onTitleLeftClick(v);
        }
    }
}
