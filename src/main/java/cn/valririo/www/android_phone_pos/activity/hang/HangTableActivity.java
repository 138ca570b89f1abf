/*
 * Lets the user choose restaurant tables to hang the current sale on, in single, split or combine
 * mode (tableUseType 0, 1 or 2). An area tap loads that area's tables into a new TableAdapter. A
 * table tap, or the ok button in combine mode, opens PopTableCommitActivity. Its result is built
 * into a TableInputConfigVo and passed through commitTables or splitCommit into
 * HangReceiptManager. Adding to a table's existing order goes through submitReceipt instead. When
 * sellingData carries third-party coupons, both paths first refresh them asynchronously, and
 * hangInProgress blocks a second submit in the meantime. Host replies arrive as HangEvents, are
 * reposted as LoadingEvents, and onLoadingEvent decides whether the activity closes.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.display.HangOrderSender;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.HangWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.TableInputConfigVo;

import app.selling.SellingData;

import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import app.display.AppLogger;
import app.hang.CouponChecker;
import app.hang.HangReceiptManager;
import app.hang.OrderService;

import app.display.Constants;

import checkout.coupon.TuangouCouponHelperKt;

import com.squareup.otto.Subscribe;


import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HangTableActivity extends BaseActivity {


    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.single_tv)
    TextView singleTv;
    @Bind(R.id.split_tv)
    TextView splitTv;
    @Bind(R.id.combine_tv)
    TextView combineTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.search_tv)
    TextView searchTv;
    @Bind(R.id.area_ls)
    ListView areaLs;
    @Bind(R.id.table_ls)
    ListView tableLs;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.tables_tv)
    TextView tablesTv;
    @Bind(R.id.ok_btn)
    TextView okBtn;
    @Bind(R.id.combine_ll)
    LinearLayout combineLl;
    /**
     * Holds the tables of the selected area. It is replaced, not copied, on every area click, and
     * TableAdapter indexes both this list and its checked-state array by list position.
     */
    private List<SdkRestaurantTable> tables = new ArrayList<>();
    private List<SdkRestaurantTable> pendingTables = new ArrayList<>();
    private AreaAdapter areaAdapter;
    private TableAdapter tableAdapter;
    private SdkRestaurantArea selectedArea;
    // 选中的餐桌
    private List<SdkRestaurantTable> selectedTables;
    /**
     * The table tapped last. The warning dialog's callbacks read it later, so it must stay set
     * while the dialog is open.
     */
    private SdkRestaurantTable selectedTable;
    // 挂单模式标志
    // 0-单桌 1-拆台 2-并台
    private int tableUseType = -1;

    /**
     * Set from the commit screen's result and copied into sellingData.guider by commitTables.
     */
    private SdkGuider guider;

    /**
     * Falls back to 1 when the commit screen returns no count.
     */
    private int peopleCnt;

    private LoadingDialog loadingDialog;

    // 防止重复挂单
    private boolean hangInProgress = false;

    // 提交订单
    private void submitReceipt(final HangReceipt hangReceipt) {
        // Runs before anything else, so an order with a repeated third-party coupon is never hung.
        // The same check guards commitTables and table taps.
        if (CouponChecker.hasDuplicateThirdPartyCoupon(RamStatic.sdkUserState.sellingData)) {
            showToast(R.string.duplicate_third_party_coupon_hang_order);
            return;
        }

        // With third-party coupons, the commit waits for an asynchronous refresh. The flag makes
        // repeated calls return at once until a callback clears it: the success callback through
        // resumeAndCommit, the failure callback through resetHangFlag.
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.thirdPartyCoupons)) {
            if (hangInProgress) return;
            hangInProgress = true;
            // Captured so that both lambdas call back into this activity instance.
            final HangTableActivity activity = HangTableActivity.this;
            TuangouCouponHelperKt.refreshTuangouCouponsBeforeHangV2(this, () -> {
                activity.resumeAndCommit(hangReceipt);
            }, () -> {
                activity.resetHangFlag();
            });
            return;
        }

        // With no coupons, the commit runs synchronously.
        commitReceipt(hangReceipt);
    }

    private void commitReceipt(HangReceipt hangReceipt) {
        // Modes 0 and 4 append the receipt locally and close with RESULT_OK. Mode 1 hands the
        // receipt to the host and waits. Any other mode only reaches the log call.
        switch (AppSettings.hangDeviceMode) {
            case 0:
            case 4: {
                HangReceiptManager.appendHangReceipt(hangReceipt, RamStatic.sdkUserState.sellingData, true);
                setResult(RESULT_OK);
                finish();
                break;
            }
            case 1: {
                // 订单未支付需要先获取到最新状态
                if (hangReceipt.getPayFlag() == 0) {
                    HangReceiptManager.syncPaymentInfo(hangReceipt);
                }

                // 经过同步后已支付则报错
                if (hangReceipt.getPayFlag() != 0) {
                    showToastText(DimenUtil.getString(R.string.paied_can_not_handle));
                    // Returning here also skips AppLogger.record, so a receipt found to be paid is
                    // not logged.
                    return;
                }

                // startClientHangAdd then shows a loading dialog tagged tagPrefix +
                // "clientHangAdd". onLoadingEvent closes the activity with RESULT_OK once that tag
                // arrives with callback code 1.
                HangReceiptManager.addHostHangOrder(hangReceipt, RamStatic.sdkUserState.sellingData);

                startClientHangAdd();
                break;
            }
        }
        AppLogger.record(hangReceipt);
    }

    // 提交单台订单
    private void commitSingleTable(SdkRestaurantTable sdkRestaurantTable) {
        List<SdkRestaurantTable> tableList = new ArrayList<>(1);
        tableList.add(sdkRestaurantTable);
        // Wraps the table in a one-element list, so single-table and multi-table commits share the
        // same commit screen.
        openTableCommit(tableList);
    }

    private void openTableCommit(List<SdkRestaurantTable> tableList) {
        // Stored because onActivityResult reads it back when the commit screen returns. That
        // result is handled only for request code 48 with RESULT_OK.
        selectedTables = tableList;
        Intent intent = new Intent(HangTableActivity.this, PopTableCommitActivity.class);
        intent.putExtra("tables", (Serializable) tableList);
        ActivityLauncher.startForResult48(HangTableActivity.this, intent);
    }


    private void commitTables(List<SdkRestaurantTable> tableList, TableInputConfigVo configVo) {
        if (CouponChecker.hasDuplicateThirdPartyCoupon(RamStatic.sdkUserState.sellingData)) {
            showToast(R.string.duplicate_third_party_coupon_hang_order);
            return;
        }

        AppLogger.info("hangReceipts tableUseType = " + tableUseType);
        // Copied into a final local so the deferred refresh callback uses the mode in force now,
        // not whatever tableUseType holds when the refresh ends. splitCommit relies on this.
        final int useType = tableUseType;
        final SellingData sellingData = RamStatic.sdkUserState.sellingData;
        // These values are written into sellingData before the coupon branch, so they stay set
        // even if the refresh fails.
        sellingData.remark = configVo.getRemark();
        sellingData.guider = guider;
        sellingData.peopleCount = configVo.getPeopleCnt();

        // Uses the same refresh gate as submitReceipt, with resumeHangTables and clearHangFlag as
        // the two callbacks.
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.thirdPartyCoupons)) {
            if (hangInProgress) return;
            hangInProgress = true;
            final HangTableActivity activity = HangTableActivity.this;
            TuangouCouponHelperKt.refreshTuangouCouponsBeforeHangV2(this, () -> {
                activity.resumeHangTables(tableList, configVo, useType);
            }, () -> {
                activity.clearHangFlag();
            });
            return;
        }

        hangTables(tableList, configVo, useType);
    }

    private void hangTables(List<SdkRestaurantTable> tableList, TableInputConfigVo configVo, final int useType) {
        final SellingData sellingData = RamStatic.sdkUserState.sellingData;

        // Mode 0 hangs locally with the literal "0" and closes; useType is not consulted on this
        // path.
        if (AppSettings.hangDeviceMode == 0) {
            HangReceiptManager.hangOrder("0", RamStatic.sdkUserState.sellingData, tableList, configVo);
            setResult(RESULT_OK);
            finish();
            return;
        }

        // Other modes dispatch on useType and then show a loading dialog tagged "hang".
        // onHangEvent type 0 turns the host's answer into a LoadingEvent with that tag, and
        // onLoadingEvent acts on it.
        if (useType == 0) {
            HangReceiptManager.openTables(sellingData, tableList, configVo);
        } else if (useType == 1) {
            HangReceiptManager.splitTables(sellingData, tableList, configVo);
        } else if (useType == 2) {
            HangReceiptManager.combineTables(sellingData, tableList, configVo);
        }

        AppLogger.info("hangReceipts net");
        loadingDialog = LoadingDialog.newInstance("hang", DimenUtil.getString(R.string.client_hanging));
        loadingDialog.showOn(HangTableActivity.this);
    }


    private void splitCommit(List<SdkRestaurantTable> tableList, TableInputConfigVo configVo) {
        // Example: in single mode (tableUseType 0), after the warning's split button, this sets 1,
        // commitTables captures 1 for hangTables, and 0 is restored on return. The tab shown on
        // screen therefore stays unchanged.
        int useType = tableUseType;
        tableUseType = 1;
        commitTables(tableList, configVo);
        tableUseType = useType;
    }

    private void resumeAndCommit(HangReceipt hangReceipt) {
        // Clears the flag before committing so that a later submit is not blocked.
        hangInProgress = false;
        commitReceipt(hangReceipt);
    }

    private void resumeHangTables(List<SdkRestaurantTable> tableList, TableInputConfigVo configVo, final int useType) {
        hangInProgress = false;
        hangTables(tableList, configVo, useType);
    }

    // 切换到单桌模式并选中第一个区域
    private void selectDefaultTable() {
        // performClick runs onClick for single_tv and switches to mode 0. performItemClick then
        // runs the area listener for position 0, which reloads the tables and builds an adapter
        // with all checks cleared. Used after init, after a host reply and after hang errors to
        // refresh the screen.
        singleTv.performClick();
        if (areaAdapter.getCount() > 0) {
            areaLs.performItemClick(null, 0, 0);
        }
    }

    /**
     * Becomes true only when the user picks split in the warning dialog. Every table tap resets
     * it, and onActivityResult reads it to choose splitCommit.
     */
    private boolean isSplit = false;

    private void showHangWarning(final int showState) {
        int titleResID = R.string.hang_commit_warning_title;
        int splitVisible = 0;
        int msgResID = R.string.hang_commit_split_msg;

        // Example: showState 1 on an unpaid table gives the warning message and a split button.
        // showState 2, or a paid table, gives the split message with no positive button. The
        // combine button appears either way.
        if (showState == 1 && !HangReceiptManager.isTablePaid(selectedTable)) {
            msgResID = R.string.hang_commit_warning_msg;
            splitVisible = 1;
        }

        HangWarningDialogFragment hangWarningDialogFragment = HangWarningDialogFragment.newInstance(titleResID, msgResID);
        if (splitVisible == 1) {
            hangWarningDialogFragment.setPositiveText(getString(R.string.hang_commit_warning_split));
        } else {
            hangWarningDialogFragment.setPositiveText(null);
        }
        hangWarningDialogFragment.setMiddleText(getString(R.string.hang_commit_warning_combine));
        hangWarningDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onPositiveClick(Intent newIntent) {
                AppLogger.debug("dev", "doPositiveClick");
                // Marks the coming commit as a split; the hang itself happens when the commit
                // screen returns.
                isSplit = true;
                commitSingleTable(selectedTable);
            }

            @Override
            public void onNegativeClick() {
                AppLogger.debug("dev", "doNegativeClick");
            }

            @Override
            public void onCloseClick() {
                AppLogger.debug("dev", "closeClick");
            }
        });
        hangWarningDialogFragment.setMiddleClickListener(new HangWarningDialogFragment.MiddleClickListener() {
            @Override
            public void onMiddleClick() {
                AppLogger.debug("dev", "onMiddleClick");

                // Adds the current sale to the table's first existing receipt through
                // submitReceipt. Nothing happens when the table has no receipts.
                if (selectedTable != null) {
                    List<HangReceipt> hangReceipts = HangReceiptManager.getTableReceipts(selectedTable);
                    if (ListUtils.isNotEmpty(hangReceipts)) {
                        HangReceipt hangReceipt = hangReceipts.get(0);
                        submitReceipt(hangReceipt);
                    }
                }
            }
        });
        hangWarningDialogFragment.showOn(this);
    }


    public void startClientHangAdd() {
        // The same tag string is rebuilt in onHangEvent and onLoadingEvent, so all three must stay
        // equal.
        String clientHangTag = tagPrefix + "clientHangAdd";
        loadingDialog = LoadingDialog.newInstance(clientHangTag, DimenUtil.getString(R.string.client_hang_adding));
        loadingDialog.showOn(HangTableActivity.this);
        addRequestTag(clientHangTag);
    }


    @Override
    protected boolean onInitDone() {
        // Mode 0 can show tables at once. Mode 1 sends a HangTicket of type 1 and waits for a
        // HangEvent of type 1, whose success path hides the loading and selects the default table.
        switch (AppSettings.hangDeviceMode) {
            case 0: {
                selectDefaultTable();
                break;
            }
            case 1: {
                HangTicket hangTicket = new HangTicket();
                hangTicket.setAccount(RamStatic.valririoAccount.getAccount());
                hangTicket.setType(1);
                hangTicket.setMarkNO("0");
                hangTicket.setSdkSocketOrder(null);
                HangOrderSender.send(hangTicket);
                showLoading(R.string.get_host_hang);
                break;
            }
        }

        return super.onInitDone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the commit screen are handled; a cancelled commit leaves every field
        // as it was.
        if (requestCode == 48 && resultCode == RESULT_OK) {
            String restaurantRemark = data.getStringExtra("remark");
            // Missing extras fall back to one person, wait false and print true. seatFee is null
            // when absent.
            peopleCnt = data.getIntExtra("cnt", 1);
            guider = (SdkGuider) data.getSerializableExtra("sdkGuider");

            AppLogger.debug("dev", "isSplit >>>>> " + isSplit);
            boolean wait = data.getBooleanExtra("wait", false);
            boolean print = data.getBooleanExtra("print", true);
            BigDecimal seatFee = (BigDecimal) data.getSerializableExtra("seatFee");

            TableInputConfigVo configVo = new TableInputConfigVo.Builder()
                    .remark(restaurantRemark)
                    .peopleCnt(peopleCnt)
                    .seatFee(seatFee)
                    .wait(wait)
                    .print(print)
                    .build();

            // isSplit comes from the warning dialog's split button. Taps in split mode keep it
            // false, but tableUseType is already 1 there.
            if (isSplit) {
                splitCommit(selectedTables, configVo);
            } else {
                commitTables(selectedTables, configVo);
            }
        }
    }

    @OnClick({R.id.single_tv, R.id.split_tv, R.id.combine_tv, R.id.ok_btn, R.id.search_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            // Each tab marks itself selected at text size 16, shrinks the other two to 14 and sets
            // tableUseType. Redrawing the list reapplies the per-mode enabled rules in getView.
            // Only combine mode shows combineLl.
            case R.id.single_tv: {
                combineLl.setVisibility(View.GONE);
                splitTv.setSelected(false);
                combineTv.setSelected(false);

                singleTv.setSelected(true);

                splitTv.setTextSize(14);
                combineTv.setTextSize(14);
                singleTv.setTextSize(16);

                tableUseType = 0;

                if (tableAdapter != null) {
                    tableAdapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.split_tv: {
                combineLl.setVisibility(View.GONE);
                singleTv.setSelected(false);
                combineTv.setSelected(false);

                splitTv.setSelected(true);

                singleTv.setTextSize(14);
                combineTv.setTextSize(14);
                splitTv.setTextSize(16);

                tableUseType = 1;

                if (tableAdapter != null) {
                    tableAdapter.notifyDataSetChanged();
                }

                break;
            }
            case R.id.combine_tv: {
                combineLl.setVisibility(View.VISIBLE);
                singleTv.setSelected(false);
                splitTv.setSelected(false);

                combineTv.setSelected(true);

                singleTv.setTextSize(14);
                splitTv.setTextSize(14);
                combineTv.setTextSize(16);

                tableUseType = 2;

                if (tableAdapter != null) {
                    tableAdapter.notifyDataSetChanged();
                }

                break;
            }
            case R.id.ok_btn: {
                // Collects the checked tables in list order. The indexes line up because
                // checkedStates was sized from tables when this adapter was built.
                boolean[] checkedStates = tableAdapter.getCheckedStates();
                List<SdkRestaurantTable> tableList = new ArrayList<>(4);
                boolean selected = false;
                for (int i = 0; i < checkedStates.length; i++) {
                    if (checkedStates[i]) {
                        tableList.add(tables.get(i));
                        selected = true;
                    }

                }

                // One checked table is enough to proceed.
                if (selected) {
                    openTableCommit(tableList);
                } else {
                    showToast(R.string.hang_combined_need_more_error);
                }

                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_table);
        // Must run after setContentView so that the ids resolve against the inflated layout.
        ButterKnife.bind(this);

        afterSetContentView();

        areaLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectedArea and tables switch together. Because a fresh adapter is built,
                // combine selections never carry over between areas.
                areaAdapter.setSelectedPosition(position);
                selectedArea = RamStatic.restaurantAreas.get(position);
                tables = selectedArea.getSdkRestaurantTables();
                tableAdapter = new TableAdapter();
                tableLs.setAdapter(tableAdapter);
            }
        });

        // Area positions map directly onto RamStatic.restaurantAreas, which the click handler
        // above indexes.
        areaAdapter = new AreaAdapter(this, RamStatic.restaurantAreas);
        areaLs.setAdapter(areaAdapter);

        tableLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CouponChecker.hasDuplicateThirdPartyCoupon(RamStatic.sdkUserState.sellingData)) {
                    showToast(R.string.duplicate_third_party_coupon_hang_order);
                    return;
                }

                // Read from selectedArea again; this is the same list the adapter shows, so the
                // position matches.
                selectedTable = selectedArea.getSdkRestaurantTables().get(position);

                // showState 5 tables are refused in every mode.
                if (selectedTable.getShowState() == 5) {
                    showToast(R.string.hang_web_order_warning);
                    return;
                }

                // A direct tap is never a split chosen from the warning dialog.
                isSplit = false;
                int showState = selectedTable.getShowState();
                // 挂单
                if (tableUseType == 0) {
                    // 空闲直接挂单
                    if (showState == 0) {
                        commitSingleTable(selectedTable);
                    } else if (showState == 3) {
                        showToast(R.string.combined_can_not_split);
                    } else if (showState == 1 || showState == 2) {
                        // Tables in state 1 or 2 ask whether to split or to add to the existing
                        // order.
                        showHangWarning(showState);
                    }
                }

                // 拆台
                else if (tableUseType == 1) {
                    // Split needs a table in state 1 or 2; free and combined tables are refused
                    // with a toast.
                    if (showState == 0) {
                        showToast(R.string.split_need_more_people);
                    } else if (showState == 3) {
                        showToast(R.string.combined_can_not_split);
                    } else if (showState == 1 || showState == 2) {
                        commitSingleTable(selectedTable);
                    }
                }

                // 并台
                else if (tableUseType == 2) {
                    // Combine accepts only free tables. A tap toggles the table's check instead of
                    // committing, and ok_btn later commits the checked set.
                    if (showState == 3) {
                        showToast(R.string.combined_can_not_combine);
                    } else if (showState == 1 || showState == 2) {
                        showToast(R.string.combined_need_no_people);
                    } else if (showState == 0) {
                        tableAdapter.toggleChecked(position);

                        // 整理选中的桌子
                        boolean[] checkedStates = tableAdapter.getCheckedStates();
                        List<SdkRestaurantTable> tableList = new ArrayList<>(4);
                        StringBuilder sb = new StringBuilder(32);
                        // Example: with checks [true, false, true] over tables named A, B and C,
                        // the builder holds "A,C," and dropping the trailing comma shows "A,C".
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (checkedStates[i]) {
                                sb.append(tables.get(i).getName());
                                sb.append(',');
                            }

                        }

                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                            tablesTv.setText(sb.toString());
                        } else {
                            tablesTv.setText("");
                        }
                    }
                }
            }
        });
    }


    /**
     * Adapter for the current area's tables. checkedStates is sized once in the constructor from
     * tables, so an area change must build a new adapter, as the area listener does.
     */
    class TableAdapter extends BaseAdapter {
        private boolean[] checkedStates;

        public TableAdapter() {
            checkedStates = new boolean[tables.size()];
        }

        public void toggleChecked(int position) {
            // Flips one position and redraws so that getView updates the row's activated state.
            checkedStates[position] = !checkedStates[position];
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_hang_table_hang, null);
            }
            // The holder is stored as the view's tag only after a bind, so a freshly inflated view
            // gets a new holder here.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            SdkRestaurantTable restaurantTable = selectedArea.getSdkRestaurantTables().get(position);
            // A row reruns bindTable only when its holder shows a different table by equals, so a
            // recycled row for the same table keeps its texts. The enabled and activated states
            // below are set on every call.
            if (holder.table == null || !holder.table.equals(restaurantTable)) {
                holder.bindTable(restaurantTable);
                convertView.setTag(holder);
            }

            // States 1 and 2 are enabled only in split mode, 3 and 5 never, and any other state
            // everywhere except split mode.
            int showState = restaurantTable.getShowState();
            if (showState == 1) {
                if (tableUseType == 1) {
                    convertView.setEnabled(true);
                } else {
                    convertView.setEnabled(false);
                }
            } else if (showState == 2) {
                if (tableUseType == 1) {
                    convertView.setEnabled(true);
                } else {
                    convertView.setEnabled(false);
                }
            } else if (showState == 3) {
                // 已并台
                convertView.setEnabled(false);
            } else if (showState == 5) {
                // 线上点单
                convertView.setEnabled(false);
            } else {
                if (tableUseType == 1) {
                    convertView.setEnabled(false);
                } else {
                    convertView.setEnabled(true);
                }
            }


            // The activated state shows the combine selection.
            if (checkedStates[position]) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public boolean[] getCheckedStates() {
            // Returns the live array, not a copy, so callers see later toggles.
            return checkedStates;
        }


        class ViewHolder {
            @Bind(R.id.table_tv)
            TextView tableTv;
            @Bind(R.id.cnt_tv)
            TextView cntTv;
            @Bind(R.id.info_1_tv)
            TextView info1Tv;
            @Bind(R.id.info_2_tv)
            TextView info2Tv;
            @Bind(R.id.empty_tv)
            TextView emptyTv;

            /**
             * The table bound last; getView compares against it to skip rebinding.
             */
            SdkRestaurantTable table;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindTable(SdkRestaurantTable table) {
                tableTv.setText(table.getName());

                int showState = table.getShowState();
                // Non-zero states show the count, info and time; state 0 shows only the empty
                // label.
                if (showState != 0) {
                    emptyTv.setVisibility(View.GONE);
                    info1Tv.setVisibility(View.VISIBLE);
                    info2Tv.setVisibility(View.VISIBLE);

                    if (table.getShowState() == 5) {
                        cntTv.setText(DimenUtil.getString(R.string.hang_self_web_order));
                    } else {
                        cntTv.setText(table.getCnt() + DimenUtil.getString(R.string.unit_ren));
                    }

                    // serviceState 1 shows the booking text in place of the amount.
                    if (table.getServiceState() == 1) {
                        // 预定状态显示预定
                        info1Tv.setText(R.string.book);
                    } else {
                        info1Tv.setText(CurrencyConfig.symbol + MoneyUtil.format(table.getAmount()));
                    }
                    String datetime = table.getDatetime();
                    if (!StringUtil.isNullOrEmpty(datetime)) {
                        // Takes characters 11 to 15. For a value laid out as yyyy-MM-dd HH:mm:ss,
                        // that is the HH:mm part.
                        String dateStr = datetime.substring(11, 16);

                        AppLogger.info("datetime = " + dateStr);
                        info2Tv.setText(dateStr);
                    } else {
                        info2Tv.setText("");
                    }

                    // Applied last, so on a combined table that is not the host, the combine
                    // message overrides the amount or booking text set above.
                    if (showState == 3 && !table.getIsHost()) {
                        info1Tv.setText(getString(R.string.hang_table_combine_to, table.getCombineMsg()));
                    }
                } else {
                    emptyTv.setVisibility(View.VISIBLE);
                    cntTv.setText("");
                    info1Tv.setVisibility(View.GONE);
                    info2Tv.setVisibility(View.GONE);
                }

                // Stored after the texts so that getView's equality check finds this table next
                // time.
                this.table = table;
            }
        }

    }


    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Events tagged "hang" follow hangTables; events tagged tagPrefix + "clientHangAdd" follow
        // commitReceipt in mode 1.
        String tag = event.getTag();
        // 挂单
        if (tag.equals("hang")) {
            if (event.getCallBackCode() == 1) {
                setResult(RESULT_OK);
                finish();
            }

            // Code 2 acts on customerArgs set in onHangEvent. 1 (the "repeat" error) reloads the
            // tables. 2 (cancel) closes with RESULT_CANCELED. 3 (any other error) reloads if an
            // area is selected and otherwise closes with no result set.
            if (event.getCallBackCode() == 2) {
                int customer = event.getCustomerArgs();
                if (customer == 1) {
                    selectDefaultTable();
                } else if (customer == 2) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (customer == 3) {
                    if (selectedArea != null) {
                        selectDefaultTable();
                    } else {
                        finish();
                    }
                }
            }
        }

        // 添加到已点
        else if (tag.equals(tagPrefix + "clientHangAdd")) {
            if (event.getCallBackCode() == 1) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void resetHangFlag() {
        // Failure callback of the coupon refresh in submitReceipt.
        hangInProgress = false;
    }

    private void clearHangFlag() {
        // Failure callback of the coupon refresh in commitTables.
        hangInProgress = false;
    }

    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        // Views and dialogs in this handler are touched only on the UI thread, whatever thread
        // posted the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int type = hangEvent.getType();
                // A result of 112233 selects the success branches; any other value selects the
                // error branches.
                if (hangEvent.getResult() == 112233) {
                    // Type 1 answers the HangTicket sent from onInitDone.
                    if (type == 1) {
                        hideLoading();

                        selectDefaultTable();
                    }

                    // 挂单成功
                    else if (type == 0) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("hang");
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(DimenUtil.getString(R.string.client_hanged));
                        BusProvider.getInstance().post(loadingEvent);
                    }

                    // 添加到已点成功
                    else if (type == 2) {
                        String clientHangTag = tagPrefix + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(clientHangTag);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(DimenUtil.getString(R.string.client_add_to_success));
                        BusProvider.getInstance().post(loadingEvent);
                        addRequestTag(clientHangTag);
                    }

                    else if (type == 3) {
                        // 无需处理
                    }

                    else if (type == 4) {
                        // Reloads only when the event lists deleted receipts.
                        if (ListUtils.isNotEmpty(hangEvent.getDeleteReceiptUids())) {
                            selectDefaultTable();
                        }
                    }
                } else {
                    // 这里均为出错信息
                    if (type == 1) {
                        // A failed type 1 reply shows its message and closes the activity with
                        // RESULT_CANCELED.
                        hideLoading();
                        showToastText(hangEvent.getMsg());
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    // 挂单失败
                    else if (type == 0) {
                        String errorMsg = hangEvent.getMsg();
                        AppLogger.info("XXXXX errorMsg = " + errorMsg + ", ? = " + errorMsg.equals(Constants.cancelMsg));

                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("hang");
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(errorMsg);

                        // Maps the error to customerArgs for onLoadingEvent. "repeat" gives 1 with
                        // the message replaced; Constants.cancelMsg gives 2; anything else gives 3
                        // and keeps the original message.
                        if (errorMsg.equals("repeat")) {
                            loadingEvent.setMsg(getString(R.string.warning_table_has_customer));
                            loadingEvent.setCustomerArgs(1);
                        } else if (errorMsg.equals(Constants.cancelMsg)) {
                            loadingEvent.setCustomerArgs(2);
                        } else {
                            loadingEvent.setCustomerArgs(3);
                        }
                        BusProvider.getInstance().post(loadingEvent);
                    }

                    // 添加到已点失败
                    else if (type == 2) {
                        // A failure is reposted with status 2. onLoadingEvent closes on this tag
                        // only for callback code 1, so the activity stays open.
                        String clientHangTag = tagPrefix + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(clientHangTag);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(hangEvent.getMsg());
                        BusProvider.getInstance().post(loadingEvent);
                    }
                }
            }
        });
    }


}
