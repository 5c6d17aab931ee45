/*
 * Binds MedalListActivity's view fields to their layout ids and wires the task view's clicks to
 * onClickProcess; unbind undoes both. The constructor looks up each required view in source. If a
 * view is missing or has the wrong type, it fails with the quoted field name. unbind clears the
 * activity's fields and the click listener, and it may run only once.
 */
package com.ralreren.albatross.activity.medal.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.viewpager.ClipViewPager;

public class MedalListActivity_ViewBinding implements Unbinder {
  private MedalListActivity target;

  private View taskView;

  @UiThread
  public MedalListActivity_ViewBinding(final MedalListActivity target, View source) {
    this.target = target;

    // Each lookup must find its view, so the layout has to contain every one of these ids.
    target.viewPagerHeader = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPagerHeader'", ClipViewPager.class);
    target.layoutPager = Utils.findRequiredViewAsType(source, R.id.page_container, "field 'layoutPager'", RelativeLayout.class);
    target.imgBack = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.tvPersonalMedal = Utils.findRequiredViewAsType(source, R.id.personal_medal, "field 'tvPersonalMedal'", TextView.class);
    target.viewPagerContent = Utils.findRequiredViewAsType(source, R.id.view_pager_user, "field 'viewPagerContent'", ViewPager.class);
    // The task view is kept in taskView so that unbind can remove its click listener.
    View view = Utils.findRequiredView(source, R.id.tv_task, "field 'tvTask' and method 'onClickProcess'");
    target.tvTask = Utils.castView(view, R.id.tv_task, "field 'tvTask'", TextView.class);
    taskView = view;
    // The debouncing listener drops a second click that arrives before the main thread has
    // re-enabled clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickProcess(v);
      }
    });
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedalListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPagerHeader = null;
    target.layoutPager = null;
    target.imgBack = null;
    target.tvPersonalMedal = null;
    target.viewPagerContent = null;
    target.tvTask = null;
    target.coverImage = null;

    // Removing the listener drops its reference to the activity held through target.
    taskView.setOnClickListener(null);
    taskView = null;
  }
}
