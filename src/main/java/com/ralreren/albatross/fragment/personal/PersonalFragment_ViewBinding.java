/*
 * Connects PersonalFragment to its inflated layout the way ButterKnife does. The constructor looks
 * up each required id, assigns the fragment's @BindView fields, and sets a
 * DebouncingOnClickListener that forwards to clickLayout for each of the 17 clickable ids. It
 * keeps its own reference to each clickable view so that unbind can remove the listeners later.
 * unbind clears the fragment's fields and may be called only once.
 */
package com.ralreren.albatross.fragment.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

public class PersonalFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null so a second unbind can be detected.
   */
  private PersonalFragment target;

  /**
   * One field per clickable view; each one is used only by unbind, to remove the listener and drop
   * the reference.
   */
  private View momentCountView;

  private View fansCountView;

  private View followCountView;

  private View rssLayoutView;

  private View medalLayoutView;

  private View challengerLayoutView;

  private View quizLayoutView;

  private View coinsLayoutView;

  private View mallLayoutView;

  private View settingLayoutView;

  private View signatureIconView;

  private View editUnderWriteView;

  private View loginStatusView;

  private View nickNameView;

  private View signatureTextView;

  private View loginStatusLayoutView;

  private View headerLayoutView;

  /**
   * Must run on the UI thread after the layout has been inflated. Any missing id or wrong view
   * type throws, with the quoted field or method name in the message.
   */
  @UiThread
  public PersonalFragment_ViewBinding(final PersonalFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent; castView then checks that the view is the type
    // declared on the fragment field.
    view = Utils.findRequiredView(source, R.id.moment_count, "field 'tvMomentCount' and method 'clickLayout'");
    target.tvMomentCount = Utils.castView(view, R.id.moment_count, "field 'tvMomentCount'", TextView.class);
    momentCountView = view;
    // The debouncing listener ignores a second tap that arrives before the main thread has
    // re-enabled clicks after the first one, so one tap cannot start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_count, "field 'tvFollowCount' and method 'clickLayout'");
    target.tvFollowCount = Utils.castView(view, R.id.follow_count, "field 'tvFollowCount'", TextView.class);
    followCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fans_count, "field 'tvFansCount' and method 'clickLayout'");
    target.tvFansCount = Utils.castView(view, R.id.fans_count, "field 'tvFansCount'", TextView.class);
    fansCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_rss, "field 'layoutRss' and method 'clickLayout'");
    target.layoutRss = Utils.castView(view, R.id.layout_rss, "field 'layoutRss'", RelativeLayout.class);
    rssLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_medal, "field 'layoutMedal' and method 'clickLayout'");
    target.layoutMedal = Utils.castView(view, R.id.layout_medal, "field 'layoutMedal'", RelativeLayout.class);
    medalLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_challenger, "field 'layoutChallenger' and method 'clickLayout'");
    target.layoutChallenger = Utils.castView(view, R.id.layout_challenger, "field 'layoutChallenger'", RelativeLayout.class);
    challengerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_quiz, "field 'layoutQuiz' and method 'clickLayout'");
    target.layoutQuiz = Utils.castView(view, R.id.layout_quiz, "field 'layoutQuiz'", RelativeLayout.class);
    quizLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_coins, "field 'layoutCoins' and method 'clickLayout'");
    target.layoutCoins = Utils.castView(view, R.id.layout_coins, "field 'layoutCoins'", RelativeLayout.class);
    coinsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mall, "field 'layoutMall' and method 'clickLayout'");
    target.layoutMall = Utils.castView(view, R.id.layout_mall, "field 'layoutMall'", RelativeLayout.class);
    mallLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting, "field 'layoutSetting' and method 'clickLayout'");
    target.layoutSetting = Utils.castView(view, R.id.layout_setting, "field 'layoutSetting'", RelativeLayout.class);
    settingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    // The avatar is only assigned to a field; taps on it are not handled here, and the
    // layout_header id near the end of the constructor handles them.
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'ivHeader'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.iv_signature, "field 'ivSignature' and method 'clickLayout'");
    target.ivSignature = Utils.castView(view, R.id.iv_signature, "field 'ivSignature'", ImageView.class);
    signatureIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_underwrite, "field 'ivEditUnderWrite' and method 'clickLayout'");
    target.ivEditUnderWrite = Utils.castView(view, R.id.edit_underwrite, "field 'ivEditUnderWrite'", ImageView.class);
    editUnderWriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_status, "field 'tvNoLogin' and method 'clickLayout'");
    target.tvNoLogin = Utils.castView(view, R.id.login_status, "field 'tvNoLogin'", TextView.class);
    loginStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.nick_name, "field 'tvNickName' and method 'clickLayout'");
    target.tvNickName = Utils.castView(view, R.id.nick_name, "field 'tvNickName'", TextView.class);
    nickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    // The layout_login_info view goes into the fragment field named layoutSignature, with no click
    // listener.
    target.layoutSignature = Utils.findRequiredViewAsType(source, R.id.layout_login_info, "field 'layoutSignature'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_signature, "field 'tvSignature' and method 'clickLayout'");
    target.tvSignature = Utils.castView(view, R.id.tv_signature, "field 'tvSignature'", TextView.class);
    signatureTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_login_status, "field 'layoutLoginStatus' and method 'clickLayout'");
    target.layoutLoginStatus = Utils.castView(view, R.id.layout_login_status, "field 'layoutLoginStatus'", RelativeLayout.class);
    loginStatusLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
    // The relation row and the medal image are assigned to fields only, with no listener.
    target.layoutUserRelative = Utils.findRequiredViewAsType(source, R.id.layout_user_relative, "field 'layoutUserRelative'", LinearLayout.class);
    target.imgMedal = Utils.findRequiredViewAsType(source, R.id.medal, "field 'imgMedal'", SimpleDraweeView.class);
    // layout_header has only a click listener, with no field on the fragment, so its message names
    // only the method.
    view = Utils.findRequiredView(source, R.id.layout_header, "method 'clickLayout'");
    headerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickLayout(clickedView);
      }
    });
  }

  /**
   * Reverses the constructor. It nulls the target first, so a repeated call throws
   * IllegalStateException instead of clearing the fields twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    PersonalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field on the fragment; fragment code that runs after this point sees null
    // views.
    target.tvMomentCount = null;
    target.tvFollowCount = null;
    target.tvFansCount = null;
    target.layoutRss = null;
    target.layoutMedal = null;
    target.layoutChallenger = null;
    target.layoutQuiz = null;
    target.layoutCoins = null;
    target.layoutMall = null;
    target.layoutSetting = null;
    target.ivHeader = null;
    target.ivSignature = null;
    target.ivEditUnderWrite = null;
    target.tvNoLogin = null;
    target.tvNickName = null;
    target.layoutSignature = null;
    target.tvSignature = null;
    target.layoutLoginStatus = null;
    target.layoutUserRelative = null;
    target.imgMedal = null;

    // Removes each listener before dropping the reference, so the views no longer point back to
    // the fragment through target.clickLayout.
    momentCountView.setOnClickListener(null);
    momentCountView = null;
    followCountView.setOnClickListener(null);
    followCountView = null;
    fansCountView.setOnClickListener(null);
    fansCountView = null;
    rssLayoutView.setOnClickListener(null);
    rssLayoutView = null;
    medalLayoutView.setOnClickListener(null);
    medalLayoutView = null;
    challengerLayoutView.setOnClickListener(null);
    challengerLayoutView = null;
    quizLayoutView.setOnClickListener(null);
    quizLayoutView = null;
    coinsLayoutView.setOnClickListener(null);
    coinsLayoutView = null;
    mallLayoutView.setOnClickListener(null);
    mallLayoutView = null;
    settingLayoutView.setOnClickListener(null);
    settingLayoutView = null;
    signatureIconView.setOnClickListener(null);
    signatureIconView = null;
    editUnderWriteView.setOnClickListener(null);
    editUnderWriteView = null;
    loginStatusView.setOnClickListener(null);
    loginStatusView = null;
    nickNameView.setOnClickListener(null);
    nickNameView = null;
    signatureTextView.setOnClickListener(null);
    signatureTextView = null;
    loginStatusLayoutView.setOnClickListener(null);
    loginStatusLayoutView = null;
    headerLayoutView.setOnClickListener(null);
    headerLayoutView = null;
  }
}
