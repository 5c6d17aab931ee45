/*
 * Wires the fragment's annotated view fields to views found by id in the inflated layout, and
 * clears them again in unbind. ButterKnife.bind in the fragment's bindViews creates it.
 */
package com.ralreren.albatross.activity.medal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;

public class UserListFragment_ViewBinding implements Unbinder {
  private UserListFragment target;

  @UiThread
  public UserListFragment_ViewBinding(UserListFragment target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field description if the id is missing or the view has
    // the wrong type, so the layout must contain all six views.
    target.autoSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'autoSwipeRefreshLayout'", AutoSwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.grant_list, "field 'recyclerView'", RecyclerView.class);
    target.tvGrantTip = Utils.findRequiredViewAsType(source, R.id.grant_tip, "field 'tvGrantTip'", TextView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.layout_empty, "field 'emptyView'");
    target.layoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserListFragment target = this.target;
    // A second unbind throws. Clearing target first drops this object's reference to the fragment
    // before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autoSwipeRefreshLayout = null;
    target.recyclerView = null;
    target.tvGrantTip = null;
    target.emptyView = null;
    target.layoutContent = null;
    target.tvEmpty = null;
  }
}
