/*
 * A view that overlays the player with membership prompts: a center panel shown when the preview
 * has finished and a bottom bar shown during the preview. Each has portrait and landscape layouts,
 * but only one layout is inflated at a time. The parent sets the video id, type, stream name and
 * preview length, then calls showCenterMemberTip or showBottomMemberTip. switchOrientation
 * re-inflates the layout and restores whichever prompt was visible, using the flags that those
 * methods leave behind. Clicks on the open-membership, login and back buttons go to the
 * PlayerButtonClickListener, together with whether the center prompt was showing.
 */
package com.ralreren.airjordanplayer.ui.member;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreren.airjordanplayer.ui.AppInterfaceService;
import com.ralreren.airjordanplayer.ui.PlayerViewController;
import com.ralreren.airjordanplayer.ui.R;

public class MemberAuthenView extends RelativeLayout implements View.OnClickListener {
    /**
     * Receives every button tap from onClick; while it is null, taps are ignored.
     */
    PlayerViewController.PlayerButtonClickListener mPlayerButtonClickListener;
    // 开通会员、登录
    private TextView mCenterOpenMemberPortrait, mCenterLoginPortrait,
            mBottomOpenMemberPortrait, mBottomLoginPortrait,
            mPreviewTipTextViewL, mPreviewTipTextViewP, mBottomLoginLandscape,
            mCentermOpenMemberLandscape, mCentermLoginLandscape, mBottomOpenMemberLandscape, mBeenMemberTextViewL, mBeenMemberTextViewP;

    //提示文字
    private TextView mCenterTipsPortrait, mCenterTipsLandscape;
    /**
     * Both orientation sets of views stay in their fields after a switch, so only the set matching
     * mIsPortrait is current; the other still points at views already removed from this layout.
     */
    private LinearLayout mPlayerLoginContainerCenterLayoutL, mPlayerLoginContainerBottomLayoutL,
            mPlayerLoginContainerCenterLayoutP, mPlayerLoginContainerBottomLayoutP, mAuthenBottomContainerLandscape;
    private RelativeLayout mRootViewPortrait, mRootViewLandscape, mAuthenCenterContainerPortrait, mAuthenBottomContainerPortrait, mAuthenCenterContainerLandscape;
    private ImageView mButtonBackPortrait, mButtonBackLanscape;


    /**
     * Used for string lookups, dp conversion and, through its application context, for inflating
     * layouts.
     */
    private Context mContext;
    //是否显示底部的会员引导
    private boolean mIsBootomContainerVisible = false;

    /**
     * Chooses which set of views every show and hide method touches, so it must match the layout
     * that init last inflated.
     */
    private boolean mIsPortrait;
    private String mPreViewTipsString;
    private String mPortriatOpenMenberTipsString;
    private String mLandScapeOpenMenberTipsString;
    private String mStreamName;

    /**
     * Length text built by setPreviewTips, shown after mPreViewTipsString on the bottom bar; it
     * stays empty until setPreviewTime is called.
     */
    private String mCurrentPreviewTips = "";
    /**
     * Remembers whether the bottom bar showed the stream-name text, so switchOrientation can
     * rebuild the same text.
     */
    private boolean mIsShowVIPStreamTips = false;


    private int mPreviewTime = 0;
    // 预览提示 隐藏秒计数
    private int mPrevewTispShowSec = 0;
    // 预览提示 隐藏 10秒
    public static final int PREVIEW_TIPS_SHOW_SEC = 10;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the view, so the
     * ticks run on the UI thread.
     */
    private Handler mHandlerPreview = new Handler();

    /**
     * Ticks once a second while the bottom tip is shown. The tip hides when the count passes
     * PREVIEW_TIPS_SHOW_SEC, so at about 11 seconds: tick 11 makes the count 11, which is greater
     * than 10. The count is also reset when the tip is shown while hidden; showing it again while it
     * is still visible continues the earlier count.
     */
    Runnable mRunable = new Runnable() {
        // Runs on mHandlerPreview. Each pass either reschedules itself once or ends the cycle, so
        // at most one tick is pending at a time.
        @Override
        public void run() {
            mPrevewTispShowSec = mPrevewTispShowSec + 1;

            if (mPrevewTispShowSec > MemberAuthenView.PREVIEW_TIPS_SHOW_SEC) {
                // Hides the bar and clears mIsShowVIPStreamTips, because it passes false for both
                // arguments.
                showBottomMemberTip(false, false);
                mIsBootomContainerVisible = false;
                mPrevewTispShowSec = 0;
            } else {
                mHandlerPreview.postDelayed(mRunable, 1000);
            }

        }
    };
    /**
     * Set by showCenterMemberTip and cleared by hideCenterMemberTip. switchOrientation reads it to
     * restore the center panel, and click callbacks receive it.
     */
    boolean mIsMemberTipInCenter = false;

    public void setVid(String mVid) {
        this.vid = mVid;
    }

    private String vid;

    public void setVedioType(String mVedioType) {
        this.vedioType = mVedioType;
    }

    private String vedioType;

    public void setStreamName(String mStreamName) {
        this.mStreamName = mStreamName;
    }

    /**
     * Stores the preview length in seconds and rebuilds the tip text right away. Call it before
     * showBottomMemberTip so the bar shows the new length.
     */
    public void setPreviewTime(int mPreviewTime) {
        this.mPreviewTime = mPreviewTime;
        setPreviewTips();
    }

    /**
     * Shows minutes only when the preview lasts at least a minute, and the remainder is dropped.
     * For 150 seconds, min is 2 and the text is "2分钟". For 45 seconds, min is 0 and the text is
     * "45秒". For 0 it is "0秒".
     */
    private void setPreviewTips() {
        int min = mPreviewTime / 60;
        int sec = mPreviewTime % 60;
        if (min < 1) {
            mCurrentPreviewTips = sec + "秒";
        } else {
            mCurrentPreviewTips = min + "分钟";
        }

    }

    public void setPlayerButtonClickListener(PlayerViewController.PlayerButtonClickListener playerButtonClickListener) {
        this.mPlayerButtonClickListener = playerButtonClickListener;
    }

    public void setIsLogin(boolean isLogin) {
        this.mIsUserLogin = isLogin;
    }

    /**
     * Inflation happens through switchOrientation with the negated isPortrait, so mIsPortrait ends
     * up holding that negated value. On a new view both tip flags are false, so no show method
     * runs before the three tip strings below are loaded.
     */
    public MemberAuthenView(Context context, boolean isPortrait, boolean isLogin) {
        super(context);
        this.mContext = context;
        this.mIsPortrait = isPortrait;
        this.mIsUserLogin = isLogin;
        switchOrientation(!mIsPortrait);
        mPortriatOpenMenberTipsString = getResources().getString(R.string.member_authen_tips_conent);
        mLandScapeOpenMenberTipsString = getResources().getString(R.string.player_tips_menber_authen);
        mPreViewTipsString = getResources().getString(R.string.player_tips_limited_time);
    }

    /**
     * Inflating with this as the root attaches the layout to this view and returns this view, so
     * both root fields refer to this MemberAuthenView. removeAllViews on the other root therefore
     * clears the previous layout before the new one is added.
     */
    public void init(boolean isPortraitLayout) {
        Log.w("TL", "init()");
        this.mIsPortrait = isPortraitLayout;
        if (mIsPortrait) {
            if (mRootViewLandscape != null) {
                mRootViewLandscape.removeAllViews();
            }

            // Inflated views are looked up and given click listeners right away; later show
            // methods dereference them without null checks.
            mRootViewPortrait = (RelativeLayout) LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.player_member_authen_container_portrait, this);
            mRootViewPortrait.setVisibility(View.VISIBLE);
            mAuthenCenterContainerPortrait = (RelativeLayout) mRootViewPortrait.findViewById(R.id.player_layout_member_authen_center_container_p);
            mAuthenBottomContainerPortrait = (RelativeLayout) mRootViewPortrait.findViewById(R.id.player_layout_member_authen_bottom_container_p);
            mPlayerLoginContainerBottomLayoutP = (LinearLayout) mRootViewPortrait.findViewById(R.id.player_login_container_bottom_layout_p);
            mPlayerLoginContainerCenterLayoutP = (LinearLayout) mRootViewPortrait.findViewById(R.id.player_login_container_center_layout_p);
            mCenterTipsPortrait = (TextView) mRootViewPortrait.findViewById(R.id.player_vip_tips_content_down_p);
            mCenterOpenMemberPortrait = (TextView) mRootViewPortrait.findViewById(R.id.player_become_vip_member_p);
            mBottomOpenMemberPortrait = (TextView) mRootViewPortrait.findViewById(R.id.player_become_vip_member_bottom_p);
            mCenterLoginPortrait = (TextView) mRootViewPortrait.findViewById(R.id.player_vip_member_login_p);
            mBottomLoginPortrait = (TextView) mRootViewPortrait.findViewById(R.id.player_vip_member_login_bottom_p);
            mPreviewTipTextViewP = (TextView) mRootViewPortrait.findViewById(R.id.player_login_container_bottom_tv_p);
            mBeenMemberTextViewP = (TextView) mRootViewPortrait.findViewById(R.id.player_been_member_tv_p);
            mCenterOpenMemberPortrait.setOnClickListener(this);
            mBottomOpenMemberPortrait.setOnClickListener(this);
            mCenterLoginPortrait.setOnClickListener(this);
            mBottomLoginPortrait.setOnClickListener(this);
            mButtonBackPortrait = (ImageView) mRootViewPortrait.findViewById(R.id.player_btn_back_member_p);
            mButtonBackPortrait.setOnClickListener(this);
        } else {
            if (mRootViewPortrait != null) {
                mRootViewPortrait.removeAllViews();
            }
            mRootViewLandscape = (RelativeLayout) LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.player_member_authen_container_landscap, this);
            mRootViewLandscape.setVisibility(View.VISIBLE);
            mAuthenCenterContainerLandscape = (RelativeLayout) mRootViewLandscape.findViewById(R.id.player_layout_member_authen_center_container_l);
            mAuthenBottomContainerLandscape = (LinearLayout) mRootViewLandscape.findViewById(R.id.player_layout_member_bootom_container_l);
            mCenterTipsLandscape = (TextView) mRootViewLandscape.findViewById(R.id.player_vip_tips_content_down_l);
            mCentermOpenMemberLandscape = (TextView) mRootViewLandscape.findViewById(R.id.player_become_vip_member_l);
            mBottomOpenMemberLandscape = (TextView) mRootViewLandscape.findViewById(R.id.player_become_vip_member_bottom_l);
            mCentermLoginLandscape = (TextView) mRootViewLandscape.findViewById(R.id.player_vip_member_login_l);
            mBottomLoginLandscape = (TextView) mRootViewLandscape.findViewById(R.id.player_vip_member_login_bottom_l);
            mPlayerLoginContainerBottomLayoutL = (LinearLayout) mRootViewLandscape.findViewById(R.id.player_login_container_bottom_layout_l);
            mPlayerLoginContainerCenterLayoutL = (LinearLayout) mRootViewLandscape.findViewById(R.id.player_login_container_center_layout_l);
            mPreviewTipTextViewL = (TextView) mRootViewLandscape.findViewById(R.id.player_textview_limited_time_tip_l);
            mBeenMemberTextViewL = (TextView) mRootViewLandscape.findViewById(R.id.player_been_member_tv_l);
            mCentermLoginLandscape.setOnClickListener(this);
            mBottomLoginLandscape.setOnClickListener(this);
            mCentermOpenMemberLandscape.setOnClickListener(this);
            mBottomOpenMemberLandscape.setOnClickListener(this);
            mButtonBackLanscape = (ImageView) mRootViewLandscape.findViewById(R.id.player_btn_back_member_l);
            mButtonBackLanscape.setOnClickListener(this);
        }
    }

    /**
     * init runs first so the view fields point at the new layout before any tip is re-shown. The
     * bottom bar takes precedence over the center panel. When neither was visible, only the fresh
     * layout is left, in whatever state its XML gives.
     */
    public void switchOrientation(boolean isPortraitLayout) {
        mIsPortrait = isPortraitLayout;
        init(mIsPortrait);
        Log.w("TL", "switchOrientation()");
        if (mIsBootomContainerVisible) {
            hideCenterMemberTip();
            showBottomMemberTip(true, mIsShowVIPStreamTips);
        } else if (mIsMemberTipInCenter) {
            hideBottomMemberTip();
            // Passes the saved mIsPreviewFinished. If it was false, showCenterMemberTip changes no
            // views, and the center panel stays as the new layout inflates it.
            showCenterMemberTip(true,mIsPreviewFinished);
        }

    }

    /**
     * Null checks allow calls before either layout has been inflated. The flag is cleared first,
     * so switchOrientation will not restore the center panel.
     */
    public void hideCenterMemberTip() {
        mIsMemberTipInCenter = false;
        if (mAuthenCenterContainerPortrait != null) {
            mAuthenCenterContainerPortrait.setVisibility(View.GONE);
        }
        if (mPlayerLoginContainerCenterLayoutP != null) {
            mPlayerLoginContainerCenterLayoutP.setVisibility(View.GONE);
        }

        if (mAuthenCenterContainerLandscape != null) {
            mAuthenCenterContainerLandscape.setVisibility(View.GONE);
        }
    }

    /**
     * Removing the pending tick stops the auto-hide timer along with the bar.
     */
    public void hideBottomMemberTip() {
        mHandlerPreview.removeCallbacks(mRunable);

        if (mAuthenBottomContainerPortrait != null) {
            mAuthenBottomContainerPortrait.setVisibility(View.GONE);
            mIsBootomContainerVisible = false;
        }
        if (mPlayerLoginContainerBottomLayoutP != null) {
            // INVISIBLE rather than GONE keeps the space of the login row in the layout.
            mPlayerLoginContainerBottomLayoutP.setVisibility(View.INVISIBLE);
        }
        if (mAuthenBottomContainerLandscape != null) {
            mAuthenBottomContainerLandscape.setVisibility(View.GONE);
            mIsBootomContainerVisible = false;
        }
        if (mPlayerLoginContainerBottomLayoutL != null) {
            mPlayerLoginContainerBottomLayoutL.setVisibility(View.INVISIBLE);
        }

    }



    /**
     * Requires init to have run for the current orientation, because the views are used without
     * null checks. isShow false hides the whole overlay root, not only the bar.
     */
    public void showBottomMemberTip(boolean isShow , boolean isPpStream) {

        //先把中间的提示关掉
        if (isShow) {
            hideCenterMemberTip();
        }
        mIsShowVIPStreamTips = isPpStream;
        // Marks that a preview is allowed whenever the bottom bar is shown or hidden through this
        // method.
        mIsCanPreview = true;
        if (mIsPortrait) {
            mRootViewPortrait.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mAuthenBottomContainerPortrait.setVisibility(isShow ? View.VISIBLE : View.GONE);
            // Login state comes from AppInterfaceService at call time, not from mIsUserLogin, so
            // the login row appears only for logged-out users.
            showBottomLoginLayout(!AppInterfaceService.mAppServicesImpl.isLogin());
            if (isPpStream) {
                // The stream-name text is built here, even though showCenterMemberTip is the
                // method that supplies a default name when none is set.
                mPreviewTipTextViewP.setText(mStreamName + mContext.getString(R.string.member_authen_tips_conent));
            } else {
                mPreviewTipTextViewP.setText(mPreViewTipsString + mCurrentPreviewTips);
            }

        } else {
            mRootViewLandscape.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mAuthenBottomContainerLandscape.setVisibility(isShow ? View.VISIBLE : View.GONE);
            showBottomLoginLayout(!AppInterfaceService.mAppServicesImpl.isLogin());
            if (isPpStream) {
                mPreviewTipTextViewL.setText(mStreamName + mContext.getString(R.string.member_authen_tips_conent));
            } else {
                mPreviewTipTextViewL.setText(mPreViewTipsString + mCurrentPreviewTips);
            }
        }
        // Clears any pending tick before a new one is posted, so repeated calls never run two
        // timers.
        mHandlerPreview.removeCallbacks(mRunable);
        if (isShow) {
            // The count restarts only when the bar was hidden. A repeat show while it is visible
            // keeps the earlier count, so the bar still hides on the first schedule.
            if (!mIsBootomContainerVisible) {
                mPrevewTispShowSec = 0;
            }
            mIsBootomContainerVisible = true;
            mHandlerPreview.postDelayed(mRunable, 1000);
        } else {
            mIsBootomContainerVisible = false;
        }

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 14dp at density
     * 3.0 gives 42.0 + 0.5 = 42.5, which becomes 42.
     */
    public int dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * In portrait, the already-member text is always hidden. In landscape, it is shown and hidden
     * together with the login row. The left padding also differs, 14dp in portrait and 4dp in
     * landscape.
     */
    private void showBottomLoginLayout(boolean isShow) {
        if (mIsPortrait) {
            mBeenMemberTextViewP.setVisibility(View.GONE);
            mPlayerLoginContainerBottomLayoutP.setPadding(dp2Px(mContext, 14), 0, 0, 0);
            mPlayerLoginContainerBottomLayoutP.setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else {
            mBeenMemberTextViewL.setVisibility( isShow? View.VISIBLE : View.GONE);
            mPlayerLoginContainerBottomLayoutL.setPadding(dp2Px(mContext, 4), 0, 0, 0);
            mPlayerLoginContainerBottomLayoutL.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toggles the preview text and the bottom open-membership button together, for the current
     * orientation only.
     */
    private void showBottomOpenMemBerLayout(boolean isShow, boolean isPpStream) {
        if (mIsPortrait) {
            mPreviewTipTextViewP.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mBottomOpenMemberPortrait.setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else {
            mPreviewTipTextViewL.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mBottomOpenMemberLandscape.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    boolean mIsUserLogin = false;
    /**
     * Saved by showCenterMemberTip so switchOrientation can pass the same value back when it
     * restores the center panel.
     */
    boolean mIsPreviewFinished = false;
    boolean mIsCanPreview = false;

    /**
     * Only acts when isShowPreviewFinished is true; otherwise it just hides the bottom tip when
     * isShow is set and records the flag. mIsMemberTipInCenter follows isShow here, and
     * hideCenterMemberTip also clears it.
     */
    public void showCenterMemberTip(boolean isShow, boolean isShowPreviewFinished) {
        Log.w("TL", "showCenterMemberTip,isShowPreviewFinished:" + isShowPreviewFinished);
        if (isShow) {
            hideBottomMemberTip();
        }
        mIsPreviewFinished = isShowPreviewFinished;

        // Fills in a default stream name so that later bottom-bar text never begins with a missing
        // name.
        if (TextUtils.isEmpty(mStreamName)) {
            mStreamName = mContext.getString(R.string.player_tips_default_stream_name);
        }

        if (mIsPortrait) {

            if (isShowPreviewFinished) {
                mIsMemberTipInCenter = isShow;
                mRootViewPortrait.setVisibility(isShow ? View.VISIBLE : View.GONE);
                mCenterTipsPortrait.setText(R.string.player_tips_pre_watch_completed);
                mAuthenCenterContainerPortrait.setVisibility(isShow ? View.VISIBLE : View.GONE);
                // The login row depends only on the current login state, even when isShow is false
                // and the panel is being hidden.
                mPlayerLoginContainerCenterLayoutP.setVisibility(AppInterfaceService.mAppServicesImpl.isLogin() ? View.GONE : View.VISIBLE);
                mButtonBackPortrait.setVisibility(isShow ? View.VISIBLE : View.GONE);

            }
        } else {
            if (isShowPreviewFinished) {
                mIsMemberTipInCenter = isShow;
                mRootViewLandscape.setVisibility(isShow ? View.VISIBLE : View.GONE);
                mCenterTipsLandscape.setText(R.string.player_tips_pre_watch_completed);
                mAuthenCenterContainerLandscape.setVisibility(isShow ? View.VISIBLE : View.GONE);
                mPlayerLoginContainerCenterLayoutL.setVisibility(AppInterfaceService.mAppServicesImpl.isLogin() ? View.GONE : View.VISIBLE);
                mButtonBackLanscape.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The portrait and landscape versions of each button share one branch, so both
        // orientations fire the same callback.
        int viewID = v.getId();
        // library R.id values are not constants, so no switch here
        if (viewID == R.id.player_become_vip_member_p
                || viewID == R.id.player_become_vip_member_bottom_p
                || viewID == R.id.player_become_vip_member_l
                || viewID == R.id.player_become_vip_member_bottom_l) {
            if (mPlayerButtonClickListener != null) {
                // Passes mIsMemberTipInCenter, so the listener can tell a tap on the center panel
                // from a tap on the bottom bar.
                mPlayerButtonClickListener.onBecomeVipUserClick(mIsMemberTipInCenter, vid,vedioType);
                Log.w("TL", "BecomeVipUserClic");
            }
        } else if (viewID == R.id.player_vip_member_login_p
                || viewID == R.id.player_vip_member_login_bottom_p
                || viewID == R.id.player_vip_member_login_l
                || viewID == R.id.player_vip_member_login_bottom_l) {
            if (mPlayerButtonClickListener != null) {
                mPlayerButtonClickListener.onUserLoginClick(mIsMemberTipInCenter, vid,vedioType);
                Log.w("", "");
            }
        } else if (viewID == R.id.player_btn_back_member_p
                || viewID == R.id.player_btn_back_member_l) {
            if (mPlayerButtonClickListener != null) {
                Log.w("TL", "onBackClic");
                // Back carries no extra data, unlike the other two callbacks.
                mPlayerButtonClickListener.onBackClick();
            }
        }
    }
}
