/*
 * Binds PersonalMedalActivity's view fields and back button to views found in a source view, and
 * clears them again on unbind. The constructor looks up each required view by id and type and
 * stores it in the activity, then attaches a click listener to the back button that calls
 * onClickProcess. unbind nulls the same fields and removes that listener. A second unbind throws,
 * because the target is cleared on the first.
 */
package com.ralreren.albatross.activity.personal.medal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;

public class PersonalMedalActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind. A null value means bindings were already cleared.
   */
  private PersonalMedalActivity target;

  /**
   * Kept so unbind can remove the listener set on the back button.
   */
  private View backView;

  @UiThread
  public PersonalMedalActivity_ViewBinding(final PersonalMedalActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the source view, or if the view is not of the
    // requested class.
    target.layoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'layoutEmpty'", RelativeLayout.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
    target.layoutDetail = Utils.findRequiredViewAsType(source, R.id.layout_detail, "field 'layoutDetail'", RelativeLayout.class);
    target.imgMainMedal = Utils.findRequiredViewAsType(source, R.id.img_main_medal, "field 'imgMainMedal'", SimpleDraweeView.class);
    target.layoutMainDetail = Utils.findRequiredViewAsType(source, R.id.layout_main_detail, "field 'layoutMainDetail'", LinearLayout.class);
    target.txtMedalTip = Utils.findRequiredViewAsType(source, R.id.text_medal_tip, "field 'txtMedalTip'", TextView.class);
    target.autoSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'autoSwipeRefreshLayout'", AutoSwipeRefreshLayout.class);
    target.historyList = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'historyList'", RecyclerView.class);
    target.emptyTextTip = Utils.findRequiredViewAsType(source, R.id.empty_text_tip, "field 'emptyTextTip'", TextView.class);
    target.emptyImage2 = Utils.findRequiredViewAsType(source, R.id.empty_image_2, "field 'emptyImage2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClickProcess'");
    backView = view;
    // The debouncing listener drops a click that follows another too closely, so a double tap does
    // not run onClickProcess twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProcess(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalMedalActivity target = this.target;
    // The target is cleared first, so any later call fails here instead of touching a released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbind.
    target.layoutEmpty = null;
    target.emptyText = null;
    target.layoutDetail = null;
    target.imgMainMedal = null;
    target.layoutMainDetail = null;
    target.txtMedalTip = null;
    target.autoSwipeRefreshLayout = null;
    target.historyList = null;
    target.emptyTextTip = null;
    target.emptyImage2 = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
