/*
 * Connects the confirm screen's views to the activity's fields. bind looks up each required view
 * by id in source and casts it into the matching field of target. The name row, the modify text
 * and the create button also get a click listener that passes the clicked view to
 * target.onViewClicked, which then switches on the view id. unbind clears the same ten fields so
 * the activity stops holding the views. The activity triggers bind through ButterKnife.bind in
 * onCreate, right after setContentView, so the fields are set before anything reads them.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

import deadline.statebutton.StateButton;

import me.grantland.widget.AutofitTextView;

public class GroupPprojectCreateConfirmActivity$$ViewBinder<T extends GroupPprojectCreateConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each findRequiredView fails when the id is absent from
    // the layout, and the description string names the field in that failure.
    View view;
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.project_name_tv, "field 'projectNameTv'");
    target.projectNameTv = finder.castView(view, R.id.project_name_tv, "field 'projectNameTv'");
    view = finder.findRequiredView(source, R.id.name_ll, "field 'nameLl' and method 'onViewClicked'");
    target.nameLl = finder.castView(view, R.id.name_ll, "field 'nameLl'");
    // The listener goes on the looked-up view itself. A DebouncingOnClickListener suppresses rapid
    // repeat clicks before they reach doClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onViewClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.scope_tv, "field 'scopeTv'");
    target.scopeTv = finder.castView(view, R.id.scope_tv, "field 'scopeTv'");
    view = finder.findRequiredView(source, R.id.mdf_tv, "field 'mdfTv' and method 'onViewClicked'");
    target.mdfTv = finder.castView(view, R.id.mdf_tv, "field 'mdfTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onViewClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.scope_ll, "field 'scopeLl'");
    target.scopeLl = finder.castView(view, R.id.scope_ll, "field 'scopeLl'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.create_btn, "field 'createBtn' and method 'onViewClicked'");
    target.createBtn = finder.castView(view, R.id.create_btn, "field 'createBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onViewClicked(clickedView);
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.projectNameTv = null;
    target.nameLl = null;
    target.scopeTv = null;
    target.mdfTv = null;
    target.scopeLl = null;
    target.lv = null;
    target.createBtn = null;
  }
}
