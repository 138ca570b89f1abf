/*
 * Supplies the cells of the main menu grid from an array of display strings, padding the count to
 * a multiple of four so the last row is filled with blank, disabled cells. getView recycles cell
 * views and keeps one ViewHolder2 in each view's tag. The holder's bind first resets every widget.
 * It then compares the item text with localized string resources to choose the icon, sometimes a
 * replacement label, a badge count from database or in-memory data, an info line and an enabled
 * look. Those choices depend on AppSettings, FeatureSwitch and VipTypeManager values read at bind
 * time, and isEnabled repeats the order-goods rule so taps match what is drawn.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.FlowDao;
import app.db.TakeoutOrderDao;

import app.db.plan.PlanChecker;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;

import app.common.AppSettings;
import app.common.RamStatic;

import app.weborder.VipTypeManager;

import app.navigation.DimenUtil;

import app.display.AppLogger;

/**
 * 主菜单grid的适配器
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * 每行4个格子
     */
    private int columnCount = 4;
    /**
     * Display texts in grid order; each entry is also the key that bind matches against string
     * resources, so an entry matching no resource shows its text with no icon.
     */
    private String[] items;
    /**
     * Used to inflate cells and to read resource strings in the unattended-mode, setting-plan,
     * first-order, coupon-print and print-test checks.
     */
    private BaseActivity context;

    public MenuAdapter(BaseActivity context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Rounds up to the next multiple of columnCount: 10 items give 10 % 4 = 2, so 10 + 2 = 12
        // cells; 8 items stay 8 and an empty array gives 0.
        int len = items.length;
        if (len % columnCount != 0) {
            len = len + (columnCount - len % columnCount);
        }
        return len;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the view the grid hands back when there is one; otherwise a new cell is inflated
        // using the parent for layout params without attaching it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_menu_new, parent, false);
        }

        // The holder is cached in the view's tag, so the findViewById lookups run once per cell
        // view rather than on every bind.
        ViewHolder2 holder = (ViewHolder2) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        }
        // bind overwrites everything the previous position set, which recycled views require.
        holder.bind(position);

        return convertView;
    }

    /**
     * Holds one cell's widgets and repaints them for whatever position the recycled view now
     * shows.
     */
    class ViewHolder2 {
        ImageView menuIcon;
        TextView menuText;
        TextView countText;
        TextView infoText;
        TextView newFunctionText;
        int position = -1;

        public ViewHolder2(View convertView) {
            menuIcon = convertView.findViewById(R.id.menu_iv);
            menuText = convertView.findViewById(R.id.menu_tv);
            countText = convertView.findViewById(R.id.cnt_tv);
            infoText = convertView.findViewById(R.id.info_tv);
            newFunctionText = convertView.findViewById(R.id.new_function_tv);
        }

        void bind(int position) {
            this.position = position;
            // Every widget is reset first because a recycled view may carry a disabled look, color
            // filter, icon, badge or info line from another item; without this a blank or
            // unrelated cell could show a stale badge.
            menuText.setEnabled(true);
            menuIcon.setEnabled(true);
            menuIcon.clearColorFilter();
            menuIcon.setImageDrawable(null);
            menuIcon.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            newFunctionText.setVisibility(View.GONE);

            // Positions at or beyond items.length are padding cells from getCount, handled in the
            // else branch.
            if (position < items.length) {
                String item = items[position];
                // Chooses the collect item's label by mode: retail is checked before food, and any
                // other mode keeps the raw text.
                if (item.equals(DimenUtil.getString(R.string.menu_check_collect_new))) {
                    if (FeatureSwitch.isRetailMode()) {
                        menuText.setText(R.string.menu_product_check);
                    } else if (FeatureSwitch.isFoodMode()) {
                        menuText.setText(R.string.menu_check_collect_food);
                    } else {
                        menuText.setText(item);
                    }
                } else {
                    menuText.setText(item);
                }

                // Runs after the mode-based label, so when showCheckCollectNew is on outside print
                // mode it replaces whatever was set above; item still holds the original text, so
                // the icon checks below still match it.
                if (AppSettings.showCheckCollectNew && !FeatureSwitch.isPrintMode() && DimenUtil.getString(R.string.menu_check_collect_new).equals(item)) {
                    menuText.setText(R.string.menu_product_check);
                }

                // The checks below are independent ifs, not else-ifs: each compares item with a
                // freshly fetched resource string, and if two matched, the later assignment would
                // win.
                if (item.equals(DimenUtil.getString(R.string.menu_handover))) {
                    menuIcon.setImageResource(R.drawable.menu_handover);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_open_cash_box))) {
                    menuIcon.setImageResource(R.drawable.menu_open_cashbox);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_product_back)) || item.equals(DimenUtil.getString(R.string.refund_exchange))) {
                    menuIcon.setImageResource(R.drawable.menu_return_product);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_add_customer))) {
                    menuIcon.setImageResource(R.drawable.menu_customer);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_ticket_history))) {
                    menuIcon.setImageResource(R.drawable.menu_history_receipt);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_store_daily))) {
                    menuIcon.setImageResource(R.drawable.my_store_daily_logo);
                }

                // The icon and label are enabled or disabled together from
                // AppSettings.productAddEnabled; the reset at the top restores both for the next
                // item bound to this view.
                if (item.equals(DimenUtil.getString(R.string.menu_product_add))) {
                    menuIcon.setImageResource(R.drawable.menu_add_product);
                    ItemAmountUtil.setViewEnabled(menuIcon, AppSettings.productAddEnabled);
                    menuText.setEnabled(AppSettings.productAddEnabled);
                }

                // Matches the raw item only, so a collect item relabeled to the product-check text
                // above does not get this icon.
                if (item.equals(DimenUtil.getString(R.string.menu_product_check))) {
                    menuIcon.setImageResource(R.drawable.menu_check);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_product_check_zero))) {
                    menuIcon.setImageResource(R.drawable.menu_check_zero);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_product_request))) {
                    menuIcon.setImageResource(R.drawable.menu_flow_request);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_product_flow_in))) {
                    menuIcon.setImageResource(R.drawable.menu_flow_in);
                }

                //进货单OCR
                if (item.equals(DimenUtil.getString(R.string.menu_flow_in_ocr))) {
                    menuIcon.setImageResource(R.drawable.ic_ocr);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_product_flow_out))) {
                    menuIcon.setImageResource(R.drawable.menu_flow_out);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_product_flow_sync))) {
                    menuIcon.setImageResource(R.drawable.menu_flow_sync);

                    // Counts FlowDao records whose confirmed column is 0 each time this cell is
                    // bound, and shows the badge only for a positive count.
                    int flowCount = FlowDao.getInstance().countRecords("confirmed=?", new String[]{"0"});
                    countText.setText(String.valueOf(flowCount));
                    if (flowCount > 0) {
                        countText.setVisibility(View.VISIBLE);
                    } else {
                        countText.setVisibility(View.GONE);
                    }
                }

                if (item.equals(DimenUtil.getString(R.string.menu_web_order))) {
                    menuIcon.setImageResource(R.drawable.menu_web_order);
                    // Counts takeout orders whose state is neither 4 nor 3; a count of zero hides
                    // the badge.
                    int count = TakeoutOrderDao.getInstance().countOrders("state!=? and state!=?", new String[]{"4", "3"});
                    countText.setText(String.valueOf(count));
                    if (count > 0) {
                        countText.setVisibility(View.VISIBLE);
                    } else {
                        countText.setVisibility(View.GONE);
                    }
                }

                if (item.equals(DimenUtil.getString(R.string.menu_msg_center))) {
                    menuIcon.setImageResource(R.drawable.menu_msg_center);
                    int msgUnreadCnt = 1;
                    AppLogger.info("msgUnreadCnt = " + msgUnreadCnt);
                    countText.setText(String.valueOf(msgUnreadCnt));
                    countText.setVisibility(View.VISIBLE);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_produce))) {
                    menuIcon.setImageResource(R.drawable.menu_produce);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_discard))) {
                    menuIcon.setImageResource(R.drawable.menu_discard);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_setting))) {
                    menuIcon.setImageResource(R.drawable.menu_setting);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_hang_get))) {
                    menuIcon.setImageResource(R.drawable.menu_web_order);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_serving))) {
                    menuIcon.setImageResource(R.drawable.menu_produce);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_label_print))) {
                    menuIcon.setImageResource(R.drawable.menu_label_print);
                    if (FeatureSwitch.isRetailMode() || FeatureSwitch.isLabelMode()) {
                        // In retail or label mode the label switches to the price-label text;
                        // other modes keep the item text.
                        menuText.setText(R.string.menu_price_label_print);
                    }
                }

                if (item.equals(DimenUtil.getString(R.string.menu_order_goods))) {
                    menuIcon.setImageResource(R.drawable.menu_flow_request);
                    // Enabled when any of the three conditions holds; isEnabled checks the same
                    // three, so changing one means changing both.
                    ItemAmountUtil.setViewEnabled(menuIcon, AppSettings.orderGoodsEnabled || VipTypeManager.isVip1800Active() || FeatureSwitch.isOrderGoodsMode());
                    menuText.setEnabled(AppSettings.orderGoodsEnabled || VipTypeManager.isVip1800Active() || FeatureSwitch.isOrderGoodsMode());
                }

                if (item.equals(DimenUtil.getString(R.string.cash_income_expense))) {
                    menuIcon.setImageResource(R.drawable.menu_cash_income_expense);
                    // Only the label is replaced with the store income and expense text; the icon
                    // still keys off the original item.
                    menuText.setText(DimenUtil.getString(R.string.store_income_expense));
                }

                if (item.equals(DimenUtil.getString(R.string.menu_whole_sale_order))) {
                    menuIcon.setImageResource(R.drawable.menu_web_order);
                    // Uses the same order count as the web-order entry, but a positive count shows
                    // the badge only when the logged-in cashier passes the hasAuth check.
                    int count = TakeoutOrderDao.getInstance().countOrders("state!=? and state!=?", new String[]{"4", "3"});
                    countText.setText(String.valueOf(count));
                    if (count > 0) {
                        countText.setVisibility(RamStatic.cashierData.getLoginCashier().hasAuth(1369619075620180713L) ? View.VISIBLE : View.GONE);
                    } else {
                        countText.setVisibility(View.GONE);
                    }

                }

                if (item.equals(DimenUtil.getString(R.string.menu_stock_search))) {
                    menuIcon.setImageResource(R.drawable.menu_stock_search);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_product_edit))) {
                    menuIcon.setImageResource(R.drawable.menu_edit_product);
                    // Same paired enable as product add, driven by AppSettings.productEditEnabled.
                    ItemAmountUtil.setViewEnabled(menuIcon, AppSettings.productEditEnabled);
                    menuText.setEnabled(AppSettings.productEditEnabled);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_order_hexiao))) {
                    menuIcon.setImageResource(R.drawable.menu_hexiao);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_cashier_log_out))) {
                    menuIcon.setImageResource(R.drawable.menu_handover);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_prepaidcard))) {
                    menuIcon.setImageResource(R.drawable.menu_prepaidcard);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_case_product))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_case_product);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_acceptance_notice))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_acceptance);
                    // The badge count comes from in-memory message data and is shown only when
                    // positive.
                    int msgAcceptanceNoticeCount = RamStatic.messageData.getmMsgAcceptanceNoticeCount();
                    countText.setText(msgAcceptanceNoticeCount + "");
                    if (msgAcceptanceNoticeCount > 0) {
                        countText.setVisibility(View.VISIBLE);
                    } else {
                        countText.setVisibility(View.GONE);
                    }
                }

                if (item.equals(DimenUtil.getString(R.string.menu_adjust_price))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_adjust_product_price);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_outbound))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_outbound);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_partner))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_partner);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_bake_appointment))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_chinese_food_appointment);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_product_trace_code_collect))) {
                    menuIcon.setImageResource(R.drawable.menu_product_trace_collect);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_h5_product_order))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_h5_product_order);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_enterprise_manager))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_enterprise_manager);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_product_attribute))) {
                    menuIcon.setImageResource(R.drawable.product_stock_edit);
                }

                // The collect item gets this icon even when its label was replaced above.
                if (item.equals(DimenUtil.getString(R.string.menu_check_collect_new))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_collect);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_unattended_mode))) {
                    menuIcon.setImageResource(R.drawable.menu_unattended_mode);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_unattended_mode))) {
                    // The info line becomes visible for any positive mode; modes 1, 2 and 3 each
                    // fill the placeholder string with their own mode name.
                    if (AppSettings.unattendedMode > 0) {
                        switch (AppSettings.unattendedMode) {
                            case 1:
                                infoText.setText(context.getString(R.string.current_ph, context.getString(R.string.unattend_mode_boss)));
                                break;
                            case 2:
                                infoText.setText(context.getString(R.string.current_ph, context.getString(R.string.unattend_mode_cashier)));
                                break;
                            case 3:
                                infoText.setText(context.getString(R.string.current_ph, context.getString(R.string.unattend_mode_in_store)));
                                break;
                        }
                        infoText.setVisibility(View.VISIBLE);
                    }
                }

                if (item.equals(DimenUtil.getString(R.string.menu_language))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_language);
                }
                // 商户扫描RFID以绑定信息
                if (item.equals(DimenUtil.getString(R.string.menu_chinese_food_rfid_binding))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_chinese_food_rfid_binding);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_looking))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_looking);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_chinese_food_rfid_binding))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_chinese_food_rfid_binding);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_chinese_food_appointment))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_chinese_food_appointment);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_beverage_deposit))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_beverage_deposit);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_honeymi_guide_performance_report))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_honeymi_guide_performance_report);
                }

                if (item.equals(DimenUtil.getString(R.string.support_product_area))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_support_product_area);
                }

                // Compared through context.getString rather than DimenUtil; the new-function tag
                // shows only when PlanChecker.isEnabled returns true, and the reset at the top
                // hides it otherwise.
                if (item.equals(context.getString(R.string.menu_setting_plan))) {
                    boolean settingPlanEnable = PlanChecker.isEnabled();
                    if (settingPlanEnable) {
                        newFunctionText.setVisibility(View.VISIBLE);
                        newFunctionText.setText(ManagerApp.getInstance().getString(R.string.setting_plan_update));
                    }
                    menuIcon.setImageResource(R.drawable.ic_menu_setting_plan);
                }

                //首单默认要货
                if (item.equals(context.getString(R.string.menu_first_order))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_first_order);
                }
                if (item.equals(DimenUtil.getString(R.string.menu_quick_ordering))) {
                    menuIcon.setImageResource(R.drawable.ic_quick_order);
                }
                //优惠券打印
                if (item.equals(context.getString(R.string.menu_discount_code_print))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_discount_code_print);
                }

                if (item.equals(context.getString(R.string.print_test))) {
                    menuIcon.setImageResource(R.drawable.loading_warning);
                }

                if (item.equals(DimenUtil.getString(R.string.menu_trace))) {
                    menuIcon.setImageResource(R.drawable.ic_menu_trace);
                }
            } else {
                // For a padding cell the icon is made INVISIBLE rather than GONE, so it keeps its
                // space and the blank cell stays the same size as the others.
                menuText.setText("");
                menuIcon.setVisibility(View.INVISIBLE);
                countText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the grid that some positions are disabled, so it consults
        // isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Padding positions and a locked order-goods entry report disabled, so tapping them does
        // nothing; the order-goods rule is the negation of the enabled-look condition in bind.
        if (position < items.length) {
            if (items[position].equals(DimenUtil.getString(R.string.menu_order_goods)) && !AppSettings.orderGoodsEnabled && !VipTypeManager.isVip1800Active() && !FeatureSwitch.isOrderGoodsMode()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
}
