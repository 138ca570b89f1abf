/*
 * Confirms and creates a sub-plan of the group stock-taking plan kept in GroupCheckState. The
 * screen shows the chosen plan name and the picked categories with their counted quantities; the
 * create button builds a plan scoped to those categories and posts it. Replies arrive in
 * onHttpRespond through an Otto subscription and drive a chain: create, then join the signed-in
 * cashier, then query the unfinished plans. The first plan from that query is stored back into
 * GroupCheckState before the screen finishes with a result code. Error code 6014 on create
 * switches to an existing-plan path, which sends the query and the join together.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import app.common.RamStatic;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.navigation.PlanNameEditor;
import cn.valririo.www.android_phone_pos.activity.newCheck.GroupCheckState;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.request.SyncRequests;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.UserUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class GroupPprojectCreateConfirmActivity extends BaseActivity {

    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;
    TextView projectNameTv;
    LinearLayout nameLl;
    TextView scopeTv;
    TextView mdfTv;
    LinearLayout scopeLl;
    ListView lv;
    StateButton createBtn;
    /**
     * Starts from the PLAN_NAME intent extra and is replaced when a request-code-185 result comes
     * back; read when the plan is built.
     */
    private String planName;
    /**
     * Set once per createPlan. Later compared, as a formatted date, with each child plan's create
     * time to recognise the new plan.
     */
    private Date dateTime;
    /**
     * Comes from the subprojectCategories extra and is used without a null check, so the extra
     * must be present. Backs the list rows and yields one scope per entry.
     */
    private List<SdkCategoryOption> categoryOptions;
    /**
     * The plan last built by createPlan; joinPlan reads its uid.
     */
    private SyncStockTakingPlan plan;
    /**
     * Set when create fails with 6014, so the query reply adopts the first unfinished plan
     * directly instead of searching its children.
     */
    private boolean useExistingPlan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_project_create_confirm);
        // Must follow setContentView so the ids resolve in the inflated layout, and must precede
        // the field use below.
        ButterKnife.bind(this);

        planName = getIntent().getStringExtra("PLAN_NAME");
        categoryOptions = (List<SdkCategoryOption>) getIntent().getSerializableExtra("subprojectCategories");

        projectNameTv.setText(planName);
        // The adapter reads categoryOptions, so it is set only after that list is assigned.
        lv.setAdapter(new CtgAdapter());

        titleTv.setText(R.string.confirm_create);
    }

    /**
     * Builds a type-3 plan whose parent is the current group plan. Start, create and end time
     * share one timestamp. Three picked categories give three scopes, each of type 1 keyed on its
     * category uid, with id, user id and plan uid zeroed.
     */
    private void createPlan() {
        plan = new SyncStockTakingPlan();
        plan.setUid(UserUtil.getCurrentUserUid());
        plan.setPlanName(planName);
        plan.setCreateCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        dateTime = DateUtil.getDateTime();
        plan.setStartTime(dateTime);
        plan.setCreateTime(dateTime);
        plan.setEndTime(dateTime);

        List<SyncStockTakingPlanScope> scopes = new ArrayList<>();
        for (SdkCategoryOption categoryOption : categoryOptions) {
            SdkCategory sdkCategory = categoryOption.getSdkCategory();
            SyncStockTakingPlanScope scope = new SyncStockTakingPlanScope();
            scope.setId(0);
            scope.setUserId(0);
            scope.setStockTakingPlanUid(0L);
            scope.setScopeType(1);
            scope.setEntityKey(sdkCategory.getUid());
            scopes.add(scope);
        }
        plan.setScopes(scopes);

        plan.setPlanType(3);
        plan.setParentPlanUid(GroupCheckState.plan.getUid());
        // joinPlan runs from the create reply, once the plan exists on the server.
        SyncRequests.createPlan(tag, plan);
        // The create call is posted just above; sendRequest only registers the tag here, because
        // the tag does not end in queryUnCompletePlan.
        sendRequest(tag + "createPlan");
    }

    class CtgAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CtgAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return categoryOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_ctg_check_ctg_confirm, parent, false);
            }

            // A recycled row keeps its holder in the view tag, so a holder is made only for a
            // freshly inflated row.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            SdkCategoryOption categoryOption = categoryOptions.get(position);
            // Rebinds only when the holder shows a different option, so an unchanged recycled row
            // skips the quantity sum.
            if (holder.option == null || !holder.option.equals(categoryOption)) {
                holder.bindOption(categoryOption);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameTv;
            TextView qtyTv;
            SdkCategoryOption option;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * The shown quantity is the category's own count plus the counts of its child
             * categories, with missing entries skipped. For example, own count 5 and children with
             * 3 and no entry give 5 + 3 = 8.
             */
            void bindOption(SdkCategoryOption option) {
                this.option = option;
                nameTv.setText(option.geteShopDisplayName());
                long ctgUid = option.getSdkCategory().getUid();
                Long qty = GroupCheckState.categoryQty.get(ctgUid);
                // A category with no recorded count starts from 0 rather than failing on unboxing.
                if (qty == null) {
                    qty = 0L;
                }
                List<SdkCategoryOption> subCategories = GroupCheckState.childCategories.get(ctgUid);
                if (ListUtil.isNotEmpty(subCategories)) {
                    for (SdkCategoryOption subOption : subCategories) {
                        Long subQty = GroupCheckState.categoryQty.get(subOption.getCategoryUid());
                        if (subQty != null) {
                            qty += subQty;
                        }
                    }
                }

                qtyTv.setText(qty + "");
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a request-code-185 result with RESULT_OK changes the name; a cancelled 185 result
        // leaves it unchanged, and other codes go to the base class.
        if (requestCode == 185) {
            if (resultCode == RESULT_OK) {
                planName = data.getStringExtra("PLAN_NAME");
                projectNameTv.setText(planName);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onViewClicked(View view) {
        // A second, app-wide rapid-click filter on top of the binder's debouncing. Ids not listed
        // in the switch are ignored.
        if (ClickGuard.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.name_ll:
                openNameEditor();
                break;
            case R.id.mdf_tv:
                openScopeEditor();
                break;
            case R.id.create_btn:
                createPlan();
                break;
        }
    }

    private void openNameEditor() {
        PlanNameEditor.open(this, 3, planName);
    }

    // the steps this screen calls that were not in it
    /** Registers the answer's tag; a query of the unfinished plans is sent under it. */
    private void sendRequest(String requestTag) {
        addRequestTag(requestTag);
        if (requestTag.endsWith("queryUnCompletePlan")) {
            SyncRequests.queryUnCompletePlan(requestTag);
        }
    }

    /** Joins the signed-in cashier to the new sub-plan. */
    private void joinPlan() {
        // Reads plan's uid, so createPlan must have run first.
        SyncRequests.cashierJoinPlan(tag, plan.getUid(), RamStatic.cashierData.getLoginCashier().getUid());
        addRequestTag(tag + "cashierJoinPlan");
    }

    /** Back to the category picker that opened this screen, to change the categories. */
    private void openScopeEditor() {
        goBack();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiResponse) {
        // The local tag is the reply's own tag, while this.tag is the screen's base tag. Create
        // and query replies are matched by substring, but the join reply must match exactly.
        String tag = apiResponse.getTag();
        if (tag.contains("createPlan")) {
            dismissLoading();
            if (apiResponse.isSuccess()) {
                // Pending requests under this tag are cancelled before the cashier joins the new
                // plan; the join reply sends the unfinished-plan query.
                SyncRequests.cancel(this.tag);
                joinPlan();
                showLoading(R.string.get_stock_taking);
            } else {
                // On error code 6014 the existing-plan path fires the unfinished-plan query and
                // the join at once. The query reply, with useExistingPlan set, then adopts the
                // first plan.
                if (apiResponse.getErrorCode() != null && apiResponse.getErrorCode() == 6014) {
                    useExistingPlan = true;
                    SyncRequests.cancel(this.tag);
                    sendRequest(this.tag + "queryUnCompletePlan");
                    joinPlan();
                    return;
                }

                showErrorMessage(apiResponse.getAllErrorMessage());
                // After the message is shown, code 6012 is handed back to the caller as the result
                // code and the screen closes; other errors leave it open for another try.
                if (apiResponse.getErrorCode() != null && apiResponse.getErrorCode() == 6012) {
                    setResult(6012);
                    finish();
                }
            }
        } else if (tag.equals(this.tag + "cashierJoinPlan")) {
            dismissLoading();
            if (apiResponse.isSuccess()) {
                // The join reply carries the participant record, which other group-check code
                // reads from shared state.
                GroupCheckState.participant = (SyncStockTakingPlanParticipant) apiResponse.getResult();
                SyncRequests.cancel(this.tag);
                sendRequest(this.tag + "queryUnCompletePlan");
                showLoading(R.string.get_stock_taking);
            } else {
                showErrorMessage(apiResponse.getAllErrorMessage());
            }
        } else if (tag.contains("queryUnCompletePlan")) {
            dismissLoading();
            if (apiResponse.isSuccess()) {
                SyncStockTakingPlan[] plans = (SyncStockTakingPlan[]) apiResponse.getResult();
                // An empty or null reply keeps the screen open with a failure toast.
                if (plans == null || plans.length <= 0) {
                    showToast(R.string.create_subproject_fail);
                    return;
                }
                // Only the first unfinished plan is considered.
                SyncStockTakingPlan plan = plans[0];
                if (useExistingPlan) {
                    GroupCheckState.plan = plan;
                    setResult(1);
                    finish();
                    return;
                }
                List<SyncStockTakingPlan> subProjects = plan.getChildrenPlans();
                if (ListUtil.isNotEmpty(subProjects)) {
                    // Find the sub-plan this cashier just created
                    for (SyncStockTakingPlan child : subProjects) {
                        // The new sub-plan is recognised by creator uid, status 1, and a create
                        // time whose formatted date equals that of dateTime.
                        if (child.getCreateCashierUid() == RamStatic.cashierData.getLoginCashier().getUid()
                                && child.getStatus() == 1
                                && DateUtil.formatDate(dateTime).equals(DateUtil.formatDate(child.getCreateTime()))) {
                            // The parent plan, not the matched child, goes into shared state, and
                            // its plan type is applied there.
                            GroupCheckState.plan = plan;
                            GroupCheckState.applyPlanType(GroupCheckState.plan.getPlanType());
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                    }
                }

                // No matching child leaves the screen open with the same failure toast.
                showToast(R.string.create_subproject_fail);
            } else {
                showErrorMessage(apiResponse.getAllErrorMessage());
                // A failed query closes the screen without setting a result.
                finish();
            }
        }
    }

}
