/*
 * Binds the five view fields of PersonalChallengerActivity by looking up each id in the given root
 * view, and clears them again on unbind. Utils.findRequiredViewAsType fails when a view is missing
 * or has the wrong type, and its message names the field.
 */
package com.ralreren.albatross.activity.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;

public class PersonalChallengerActivity_ViewBinding implements Unbinder {
  private PersonalChallengerActivity target;

  @UiThread
  public PersonalChallengerActivity_ViewBinding(PersonalChallengerActivity target, View source) {
    this.target = target;

    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", ImageView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
    target.layoutEmptyView = Utils.findRequiredViewAsType(source, R.id.layout_empty_view, "field 'layoutEmptyView'", RelativeLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", AutoSwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalChallengerActivity target = this.target;
    // unbind may run only once; a second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the activity's view fields read as null, so code that runs later must check
    // them, as onFinished in the activity does for the refresh layout.
    target.emptyImage = null;
    target.emptyText = null;
    target.layoutEmptyView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
