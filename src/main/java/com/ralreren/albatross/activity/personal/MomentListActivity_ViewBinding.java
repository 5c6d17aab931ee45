/*
 * Binds MomentListActivity's header views by resource id into its fields, and clears those fields
 * again on unbind. The constructor looks up each id under the given source view. Fields of a
 * concrete type are fetched with a type check, while plain View fields only have to exist. unbind
 * can run once; it nulls its target reference first, so a second call throws.
 */
package com.ralreren.albatross.activity.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;

public class MomentListActivity_ViewBinding implements Unbinder {
  private MomentListActivity target;

  @UiThread
  public MomentListActivity_ViewBinding(MomentListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field description when the id is missing or the
    // view has a different type, so a layout change shows up when the views are bound.
    target.ivHeaderBg = Utils.findRequiredViewAsType(source, R.id.header_background, "field 'ivHeaderBg'", SimpleDraweeView.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", SimpleDraweeView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
    target.tvSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tvSignature'", TextView.class);
    target.tvFansCount = Utils.findRequiredViewAsType(source, R.id.tv_fans_count, "field 'tvFansCount'", TextView.class);
    target.tvFollowsCount = Utils.findRequiredViewAsType(source, R.id.tv_follow_count, "field 'tvFollowsCount'", TextView.class);
    target.tvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'tvFollow'", TextView.class);
    target.layoutFollowed = Utils.findRequiredViewAsType(source, R.id.layout_followed, "field 'layoutFollowed'", LinearLayout.class);
    // These two fields are plain Views, so the lookup only requires the id to exist, with no type
    // check.
    target.viewGone = Utils.findRequiredView(source, R.id.view_location_gone, "field 'viewGone'");
    target.headerCoverView = Utils.findRequiredView(source, R.id.header_cover_view, "field 'headerCoverView'");
    target.ivMedal = Utils.findRequiredViewAsType(source, R.id.iv_medal, "field 'ivMedal'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MomentListActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHeaderBg = null;
    target.ivHeader = null;
    target.tvNickName = null;
    target.tvSignature = null;
    target.tvFansCount = null;
    target.tvFollowsCount = null;
    target.tvFollow = null;
    target.layoutFollowed = null;
    target.viewGone = null;
    target.headerCoverView = null;
    target.ivMedal = null;
  }
}
