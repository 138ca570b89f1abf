/*
 * Copies view references from the inflated layout into the fragment's four view fields, and clears
 * them again when the fragment is unbound.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.valririo.R;

public class CtgCollectFragment$$ViewBinder<T extends CtgCollectFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required, so a layout that lacks one of these ids fails with an error
        // naming the field instead of leaving it null; castView then converts the view to the
        // field's widget type.
        target.ctgLs = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'"), R.id.ctg_ls, "field 'ctgLs'");
        target.ctgLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'"), R.id.ctg_ll, "field 'ctgLl'");
        target.productLsHeaderTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.product_ls_header_tv, "field 'productLsHeaderTv'"), R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
        target.productLs = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.product_ls, "field 'productLs'"), R.id.product_ls, "field 'productLs'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the fragment's references to the destroyed view hierarchy.
        target.ctgLs = null;
        target.ctgLl = null;
        target.productLsHeaderTv = null;
        target.productLs = null;
    }
}
