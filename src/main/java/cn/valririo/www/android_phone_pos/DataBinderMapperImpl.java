/*
 * Maps this module's data-binding layouts to their generated binding classes. A layout resource id
 * first becomes a local number 1 to 12 through INTERNAL_LAYOUT_ID_LOOKUP. The switch in
 * getDataBinder then picks the binding class, and the root view's tag must equal that layout's
 * "layout/<name>_0" string. getLayoutId goes the other way, from tag to resource id, through
 * LayoutTagMap. convertBrIdToString reads binding variable names from BrIdNames. Layout ids or
 * tags this module does not know give null or 0 rather than an error, and collectDependencies adds
 * the library's base adapters mapper.
 */
package cn.valririo.www.android_phone_pos;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.valririo.www.android_phone_pos.databinding.ActivityAiSettingBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.ActivityAiStudyBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.ActivityAiStudyListBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.ActivityAiStudyListDetialBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.ActivityCashIncomeExpenseBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.ActivityCountDemoBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.ActivityCountMainBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.ActivitySettingPlanBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.FragmentAiCheckBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.FragmentAiSettingBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.IncludeAppbarBindingImpl;
import cn.valririo.www.android_phone_pos.databinding.PopCheckAdjustBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DataBinderMapperImpl 是自动生成的绑定映射类。
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
     * "not one of this module's layouts". Each number must stay unique and have exactly one case
     * in getDataBinder.
     */
    private static final int LAYOUT_ACTIVITYAISETTING = 1;

    private static final int LAYOUT_ACTIVITYAISTUDY = 2;

    private static final int LAYOUT_ACTIVITYAISTUDYLIST = 3;

    private static final int LAYOUT_ACTIVITYAISTUDYLISTDETIAL = 4;

    private static final int LAYOUT_ACTIVITYCASHINCOMEEXPENSE = 5;

    private static final int LAYOUT_ACTIVITYCOUNTDEMO = 6;

    private static final int LAYOUT_ACTIVITYCOUNTMAIN = 7;

    private static final int LAYOUT_ACTIVITYSETTINGPLAN = 8;

    private static final int LAYOUT_FRAGMENTAICHECK = 9;

    private static final int LAYOUT_FRAGMENTAISETTING = 10;

    private static final int LAYOUT_INCLUDEAPPBAR = 11;

    /**
     * Highest local number. A new layout would take 13 and need an entry in the lookup table, a
     * case in the switch and a tag in LayoutTagMap.
     */
    private static final int LAYOUT_POPCHECKADJUST = 12;

    /**
     * Sized for the twelve entries below. Keys are resource ids from the generated R.layout class,
     * and values are the local numbers above.
     */
    private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(12);

    static {
        // A layout listed here without a matching case falls through getDataBinder to null.
        // Without a LayoutTagMap entry, getLayoutId returns 0 for its tag.
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.activity_ai_setting, LAYOUT_ACTIVITYAISETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.activity_ai_study, LAYOUT_ACTIVITYAISTUDY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.activity_ai_study_list, LAYOUT_ACTIVITYAISTUDYLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.activity_ai_study_list_detial, LAYOUT_ACTIVITYAISTUDYLISTDETIAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.activity_cash_income_expense, LAYOUT_ACTIVITYCASHINCOMEEXPENSE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.activity_count_demo, LAYOUT_ACTIVITYCOUNTDEMO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.activity_count_main, LAYOUT_ACTIVITYCOUNTMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.activity_setting_plan, LAYOUT_ACTIVITYSETTINGPLAN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.fragment_ai_check, LAYOUT_FRAGMENTAICHECK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.fragment_ai_setting, LAYOUT_FRAGMENTAISETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.include_appbar, LAYOUT_INCLUDEAPPBAR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.valririo.www.android_phone_pos.valririo.R.layout.pop_check_adjust, LAYOUT_POPCHECKADJUST);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The list is sized for its single entry, the data-binding library's base adapters mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.activity_count_main yields 7 (LAYOUT_ACTIVITYCOUNTMAIN). An id from
        // another module yields 0, skips the whole block and reaches the null return at the end.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The root view's tag names the layout variant. A known layout whose view carries no
            // tag cannot be matched, so this throws instead of returning null.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the exact tag with the _0 suffix. Any other tag on a known
            // layout raises IllegalArgumentException naming the layout and the tag received.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYAISETTING: {
                    // Example: an activity_ai_setting root tagged "layout/activity_ai_setting_0"
                    // gets an ActivityAiSettingBindingImpl built from the given component and that
                    // view.
                    if ("layout/activity_ai_setting_0".equals(tag)) {
                        return new ActivityAiSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_ai_setting is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYAISTUDY: {
                    if ("layout/activity_ai_study_0".equals(tag)) {
                        return new ActivityAiStudyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_ai_study is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYAISTUDYLIST: {
                    if ("layout/activity_ai_study_list_0".equals(tag)) {
                        return new ActivityAiStudyListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_ai_study_list is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYAISTUDYLISTDETIAL: {
                    if ("layout/activity_ai_study_list_detial_0".equals(tag)) {
                        return new ActivityAiStudyListDetialBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_ai_study_list_detial is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYCASHINCOMEEXPENSE: {
                    if ("layout/activity_cash_income_expense_0".equals(tag)) {
                        return new ActivityCashIncomeExpenseBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_cash_income_expense is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYCOUNTDEMO: {
                    if ("layout/activity_count_demo_0".equals(tag)) {
                        return new ActivityCountDemoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_count_demo is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYCOUNTMAIN: {
                    if ("layout/activity_count_main_0".equals(tag)) {
                        return new ActivityCountMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_count_main is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYSETTINGPLAN: {
                    if ("layout/activity_setting_plan_0".equals(tag)) {
                        return new ActivitySettingPlanBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_setting_plan is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTAICHECK: {
                    if ("layout/fragment_ai_check_0".equals(tag)) {
                        return new FragmentAiCheckBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ai_check is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTAISETTING: {
                    if ("layout/fragment_ai_setting_0".equals(tag)) {
                        return new FragmentAiSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ai_setting is invalid. Received: " + tag);
                }
                case LAYOUT_INCLUDEAPPBAR: {
                    if ("layout/include_appbar_0".equals(tag)) {
                        return new IncludeAppbarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for include_appbar is invalid. Received: " + tag);
                }
                case LAYOUT_POPCHECKADJUST: {
                    if ("layout/pop_check_adjust_0".equals(tag)) {
                        return new PopCheckAdjustBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for pop_check_adjust is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same value as a tag the map does not hold.
        if (tag == null) {
            return 0;
        }
        // HashMap.get returns null for an unknown tag. The conditional turns that into 0, so
        // unboxing never throws NullPointerException.
        Integer tmpVal = LayoutTagMap.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty arrays return null before any lookup, so views[0] below always exists.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is checked. A known layout id whose first view has no tag
            // throws RuntimeException.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id not in BrIdNames, so an unknown id gives null
        // rather than an exception.
        String tmpVal = BrIdNames.brIdNames.get(localId);
        return tmpVal;
    }

    /**
     * Binding variable ids and their names. Id 0 is "_all", the name data binding gives to the id
     * that stands for every property at once.
     */
    private static class BrIdNames {

        /**
         * Capacity 4 matches the four ids put in the static block.
         */
        static final android.util.SparseArray<String> brIdNames = new android.util.SparseArray<String>(4);

        static {
            brIdNames.put(0, "_all");
            brIdNames.put(1, "checkStock");
            brIdNames.put(2, "recordStock");
            brIdNames.put(3, "sdkProduct");
        }
    }

    /**
     * Reverse direction, keyed by tag. Each "layout/<name>_0" string maps to that layout's
     * resource id, which getLayoutId returns.
     */
    private static class LayoutTagMap {

        static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(12);

        static {
            tagToLayoutId.put("layout/activity_ai_setting_0", cn.valririo.www.android_phone_pos.valririo.R.layout.activity_ai_setting);
            tagToLayoutId.put("layout/activity_ai_study_0", cn.valririo.www.android_phone_pos.valririo.R.layout.activity_ai_study);
            tagToLayoutId.put("layout/activity_ai_study_list_0", cn.valririo.www.android_phone_pos.valririo.R.layout.activity_ai_study_list);
            tagToLayoutId.put("layout/activity_ai_study_list_detial_0", cn.valririo.www.android_phone_pos.valririo.R.layout.activity_ai_study_list_detial);
            tagToLayoutId.put("layout/activity_cash_income_expense_0", cn.valririo.www.android_phone_pos.valririo.R.layout.activity_cash_income_expense);
            tagToLayoutId.put("layout/activity_count_demo_0", cn.valririo.www.android_phone_pos.valririo.R.layout.activity_count_demo);
            tagToLayoutId.put("layout/activity_count_main_0", cn.valririo.www.android_phone_pos.valririo.R.layout.activity_count_main);
            tagToLayoutId.put("layout/activity_setting_plan_0", cn.valririo.www.android_phone_pos.valririo.R.layout.activity_setting_plan);
            tagToLayoutId.put("layout/fragment_ai_check_0", cn.valririo.www.android_phone_pos.valririo.R.layout.fragment_ai_check);
            tagToLayoutId.put("layout/fragment_ai_setting_0", cn.valririo.www.android_phone_pos.valririo.R.layout.fragment_ai_setting);
            tagToLayoutId.put("layout/include_appbar_0", cn.valririo.www.android_phone_pos.valririo.R.layout.include_appbar);
            // Keys here must equal, character for character, the strings compared in
            // getDataBinder's cases, or the two directions disagree.
            tagToLayoutId.put("layout/pop_check_adjust_0", cn.valririo.www.android_phone_pos.valririo.R.layout.pop_check_adjust);
        }
    }
}
