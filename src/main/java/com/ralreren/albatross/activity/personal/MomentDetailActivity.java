/*
 * Shows one community moment, loaded by its id from the intent, with its likes and paged comments
 * in a single RecyclerView. A pull-to-refresh chains the requests: loadMoment fetches the moment
 * and builds a header view for its type, then loadLikes fetches the first page of likers, then
 * loadComments fetches the next page of comments, each started from the previous request's
 * onFinished. Likes, follows, comments, replies and deletions are sent over HTTP and written back
 * into the moment, the header and the comment adapter's data. The fields targetCommentId,
 * isReplying, replyCommentPosition, replyPosition and pendingScroll link a comment tap, the
 * keyboard layout listener, the handler messages and the later post or delete callbacks. Leaving
 * through back or the left title button hands the like count, list position and up to six comments
 * to the caller through setResult.
 */
package com.ralreren.albatross.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.App;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.activity.event.OperatedEventActivity;
import com.ralreren.albatross.adapter.personal.MomentCommentAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.custom.dialog.QuizPasswordDialog;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.community.ChallengeItem;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.CommunityReply;
import com.ralreren.albatross.entity.community.LikeBean;
import com.ralreren.albatross.entity.community.Share;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.entity.personal.CommentEntity;
import com.ralreren.albatross.entity.personal.MomentDetailBean;
import com.ralreren.albatross.entity.quiz.PasswordCache;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.entity.user.BriefUserBean;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.ClipboardHelper;
import com.ralreren.albatross.utils.CloudUrlUtils;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.LocalCache;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

/**
 * Acts as the refresh listener for the swipe layout, the global-layout listener on the root view
 * (used to detect the soft keyboard), and the load-more listener of the comment adapter; all three
 * are registered in initListeners and initCommentAdapter.
 */
public class MomentDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ViewTreeObserver.OnGlobalLayoutListener, BaseQuickAdapter.RequestLoadMoreListener {
    private String momentId;
    /**
     * Row index in the caller's list, taken from the "pos" extra with -1 when absent; it is sent
     * back unchanged in every result intent so the caller can update that row.
     */
    private int listPosition = -1;
    /**
     * Text set from outside through setCopyText and placed on the clipboard when the context
     * menu's copy item is chosen.
     */
    private String copyText;
    /**
     * While this dialog exists and is showing, onGlobalLayout skips keyboard detection so the
     * dialog's own input does not toggle the comment bar.
     */
    private QuizPasswordDialog passwordDialog;
    private LocalCache passwordCache;
    private AutoSwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first detail response with code 1; most click handlers and
     * refreshLikeCount read it without their own load check.
     */
    private MomentDetailBean moment;
    /**
     * Built once by bindMomentHeader; once it exists, loadMoment skips the detail request and only
     * reloads likes and comments.
     */
    private View headerView;
    /**
     * Set from the likes response total and changed by one on each optimistic like toggle; shown
     * in the bottom bar and returned to the caller.
     */
    private int likeCount; // 点赞数
    /**
     * Likers from the last likes page (up to 20), reused by the "+N" view when it opens the full
     * liker list.
     */
    private List<LikeBean> likeList = new ArrayList<>(); // 点赞列表
    private MomentCommentAdapter commentAdapter;
    private RelativeLayout likeLayoutRoot;
    private TextView likeCountView, likeTotalView, commentCountView;
    private Drawable likedDrawable, unlikedDrawable;
    private RelativeLayout commentHeaderLayout;
    private LinearLayout likesContainer;
    /**
     * Set while a like or unlike request is in flight so a second tap cannot flip the state again
     * before the first answer arrives.
     */
    private boolean likeInProgress = false;
    /**
     * Set after a follow request succeeds on this screen; updateFollowButton then keeps the "已关注"
     * label visible instead of hiding it.
     */
    private boolean followChanged = false;
    /**
     * hasNext of the last successful comment page; onLoadMoreRequested reads it to decide between
     * another request and loadMoreEnd.
     */
    private boolean hasMoreComments;
    /**
     * Zero-based page to request next; onRefresh resets it to 0, and it only advances after a
     * non-empty page arrives while the header exists.
     */
    private int commentPage = 0;
    /**
     * Server total from the first comment page, then adjusted locally when a top-level comment is
     * added or deleted.
     */
    private int commentTotal; // 评论总数
    /**
     * Measured height of the comment input bar, used with the keyboard height to compute how far
     * to scroll a replied comment.
     */
    private int commentInputHeight;
    private RelativeLayout rootLayout;
    /**
     * Both measured in onGlobalLayout: rootHeight is the root view height, keyboardHeight the
     * hidden part of the window minus the navigation bar.
     */
    private int keyboardHeight, rootHeight;
    private RelativeLayout commentInLayout;
    private LinearLayout commentPostLayout;
    private EditText commentEdit;

    private ImageView finishCommentButton;

    private TextView postCommentButton;
    /**
     * 回复的评论ID
     */
    private String targetCommentId;
    private RelativeLayout challengeLayout;
    private TextView challengeTitleView;
    private boolean showKeyboardOnStart; // 点击评论按钮进入该页面时显示评论框及键盘
    private boolean pendingScroll = false; // 待滚动

    private int oldCommentY; // 回复时的Y坐标，用于定位
    /**
     * Last known keyboard state; onGlobalLayout acts only when the measured state differs from
     * this, so repeated layouts do not repeat the show or hide handling.
     */
    private boolean keyboardShown = false;
    /**
     * Handler messages: 1 scrolls the list by arg1 pixels for a reply, 2 scrolls to the first
     * comment after a top-level post, 3 closes the screen, 4 hides the keyboard. Messages 1 and 2
     * act only if pendingScroll is still set, and clear it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is the offset computed in onGlobalLayout that moves the tapped comment's
                // bottom edge just above the input bar; the extra targetCommentId check drops the
                // scroll if reply mode was left in between.
                case 1:
                    if (pendingScroll && StringUtil.isNotEmpty(targetCommentId)) {
                        recyclerView.smoothScrollBy(0, msg.arg1);
                        pendingScroll = false;
                    }
                    break;
                // Position 1 is the first row after the header view once the header is added to
                // the adapter, so this brings the newest comment into view.
                case 2:
                    if (pendingScroll) {
                        pendingScroll = false;
                        recyclerView.smoothScrollToPosition(1);
                    }
                    break;
                // Sent with a 2000 ms delay after the moment-does-not-exist toast so the user can
                // read it before the screen closes.
                case 3:
                    finish();
                    break;
                case 4: //隐藏键盘
                    // Uses the post button's window token; sent 50 ms after onResume as a second
                    // attempt after the direct hideKeyboard call there.
                    InputMethodManager imm = (InputMethodManager) getSystemService
                            (INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(postCommentButton.getWindowToken(), 0);
                    break;
            }
        }
    };
    /**
     * True only when the tapped comment belongs to another user; postComment's success branch
     * reads it to choose between appending a reply and inserting a new top-level comment.
     */
    private boolean isReplying;
    /**
     * 回复时被点击的评论位置
     */
    private int replyCommentPosition;
    /**
     * Index of the tapped reply inside its parent's reply list; deleteComment treats a negative
     * value as a tap on the top-level comment itself.
     */
    private int replyPosition;
    /**
     * Created once and reused; the isShowing check in onCommentReply stops a second tap from
     * reconfiguring an open dialog.
     */
    private ConfirmDialog deleteDialog;

    /**
     * Back runs onLeftClick first, which builds the result intent and finishes, before the default
     * key handling runs.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            onLeftClick();
        }
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Reads the moment id, open-keyboard flag and list position from the intent. Bounds are set on
     * the like drawables because refreshLikeCount uses setCompoundDrawables, which draws with the
     * drawable's own bounds rather than its intrinsic size.
     */
    @Override
    public void handleArguments( Bundle arguments ) {
        passwordCache = LocalCache.get( App.instance );
        momentId = getIntent().getStringExtra( "momentId" );
        showKeyboardOnStart = getIntent().getBooleanExtra( "isShowKeyboard", false );
        listPosition = getIntent().getIntExtra( "pos", -1 );
        unlikedDrawable = ContextCompat.getDrawable( this, R.mipmap.community_ic_like_nor );
        likedDrawable = ContextCompat.getDrawable( this, R.mipmap.community_ic_like_pre );
        likedDrawable.setBounds( 0, 0, likedDrawable.getMinimumWidth(), likedDrawable.getMinimumHeight() );
        unlikedDrawable.setBounds( 0, 0, unlikedDrawable.getMinimumWidth(), unlikedDrawable.getMinimumHeight() );
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_moment_detail;
    }

    /**
     * likeTotalView here is the bottom-bar like button in the activity layout; the header later
     * has its own view with the same id, looked up from headerView into likeCountView.
     */
    @Override
    public void initViews() {
        rootLayout = (RelativeLayout) findViewById( R.id.layout_root );
        swipeLayout = (AutoSwipeRefreshLayout) findViewById( R.id.swipe_layout );
        recyclerView = (RecyclerView) findViewById( R.id.recycler_view_moment_detail );
        commentInLayout = (RelativeLayout) findViewById( R.id.layout_comment_in );
        commentPostLayout = (LinearLayout) findViewById( R.id.layout_comment_post );
        likeTotalView = (TextView) findViewById( R.id.tv_like_total );
        commentEdit = (EditText) findViewById( R.id.edit_comment );
        finishCommentButton = (ImageView) findViewById( R.id.finish_comment );
        postCommentButton = (TextView) findViewById( R.id.post_comment );
        challengeLayout = (RelativeLayout) findViewById( R.id.layout_challenge );
        challengeTitleView = (TextView) findViewById( R.id.tv_challenge );
    }

    /**
     * Sets up the adapter before the first refresh so the load callbacks always have an adapter to
     * fill; autoRefresh starts the load chain through onRefresh.
     */
    @Override
    public void initData2( LayoutInflater inflater ) {
        setMiddleText( "详情" );
        setRightDrawable( ContextCompat.getDrawable( this, R.drawable.ic_share ) );
        initCommentAdapter();
        swipeLayout.setColorSchemeResources( R.color.swipe_refresh );
        swipeLayout.autoRefresh();
    }


    /**
     * moment is passed as is, so a share tapped before the detail request finishes passes null to
     * the share launcher.
     */
    @Override
    protected void onRightClick() {
        AnalyticsUtil.trackEvent( "app::moment_detail::share_entry" );
        ShareLauncher.shareMoment( this, moment );
    }

    /**
     * Returns likeCount, the number of loaded top-level comments (not commentTotal), the list
     * position, the like flag, and at most six comments. Each top-level comment contributes its
     * replies from last to first, then itself. Example: c1 with replies r1,r2 and c2 with q1..q4
     * gives r2, r1, c1, q4, q3, q2, and the loop stops at six.
     */
    @Override
    protected void onLeftClick() {

        if ( commentAdapter.getData() != null ) {

            Intent intent = new Intent();
            intent.putExtra( "likeCount", likeCount );
            intent.putExtra( "count", commentAdapter.getData().size() );
            intent.putExtra( "pos", listPosition );

            intent.putExtra( "isLiked", moment != null ? moment.isLogined_user_like() : false );
            // The list extra is only added when at least one comment is loaded, so callers see no
            // "commentList" extra for an empty thread.
            if ( commentAdapter.getData() != null && commentAdapter.getData().size() > 0 ) {
                ArrayList<CommentEntity> tempList = new ArrayList<>();

                for ( CommentEntity commentEntity : commentAdapter.getData() ) {
                    if (commentEntity.getReplys() != null && commentEntity.getReplys().size() > 0) {
                        // Walks the replies from the end so the newest-appended replies are taken
                        // first when space runs short.
                        for (int i = commentEntity.getReplys().size() - 1; i >= 0; i--) {
                            if (tempList.size() < 6) {
                                tempList.add(commentEntity.getReplys().get(i));
                            } else {
                                break;
                            }
                        }
                    }

                    if (tempList.size() < 6) {
                        tempList.add(commentEntity);
                    } else {
                        break;
                    }
                }
                intent.putParcelableArrayListExtra("commentList", tempList);
            }
            LogOut.debug("MomentDetailActivity,count=" + commentAdapter.getData().size() + ",pos=" + listPosition);
            // Result is set only when the adapter has data; finish runs in every case.
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    /**
     * Maps likes to their source users in order; a null or empty list gives an empty list, never
     * null.
     */
    private ArrayList<BriefUserBean> collectLikeUsers( List<LikeBean> likes ) {
        ArrayList<BriefUserBean> userBeans = new ArrayList<>();
        if ( likes != null && likes.size() > 0 ) {
            for ( LikeBean likeBean : likes ) {
                userBeans.add( likeBean.getSourceUser() );
            }
        }
        return userBeans;
    }

    /**
     * Clears the two like drawables and drops pending reply-scroll messages; other queued messages
     * such as the delayed close are not removed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        likedDrawable = null;
        unlikedDrawable = null;
        if ( handler != null ) {
            handler.removeMessages( 1 );
        }
    }

    /**
     * The root view's global-layout listener is how the keyboard is detected; clicks on the bottom
     * bar, like button, input buttons and challenge banner all go to onClick below.
     */
    @Override
    public void initListeners() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener( this );
        swipeLayout.setOnRefreshListener( this );
        commentInLayout.setOnClickListener( this );
        likeTotalView.setOnClickListener( this );
        finishCommentButton.setOnClickListener( this );
        postCommentButton.setOnClickListener( this );
        challengeLayout.setOnClickListener( this );
        commentEdit.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

            }

            @Override
            public void afterTextChanged( Editable editable ) {
                // Only warns once the trimmed text reaches 120 characters; it does not cut the
                // text, so each further edit at or past that length shows the toast again.
                if (commentEdit != null && !TextUtils.isEmpty(commentEdit.getText()) && commentEdit.getText().toString().trim().length() >= 120) {
                    ToastUtils.showToast(MomentDetailActivity.this, getString(R.string.comment_max_length));
                }
            }
        } );
    }


    /**
     * Rapid repeated taps are dropped by the fast-click check before any branch runs; unknown ids
     * fall through to the base class.
     */
    @Override
    public void onClick( View v ) {
        if ( NetworkUtils2.isFastClick( this ) ) {
            return;
        }
        switch ( v.getId() ) {
            // The banner is only made visible by loadMoment when the moment has a challenge item,
            // so moment is loaded by the time it can be tapped.
            case R.id.layout_challenge:
                ChallengeItem item = moment.getChallenge_item();
                if ( item != null ) {
                    ActivityNavigator.goToTeachingChallenge( this, item.getChallenge_id(), null,item.getChallenge_type() );
                }
                AnalyticsUtil.trackEvent( " app::moment_detail::challenge_entry_action" );
                break;
            case R.id.layout_comment_in:
                AnalyticsUtil.trackEvent( "app::moment_detail::comment" );
                //恢复默认显示内容
                if ( UserUtils.isLoginOrPrompt( this, true ) ) {
                    // Resets to plain comment mode: clearing targetCommentId and isReplying makes
                    // postComment send a top-level comment and makes keyboard hiding scroll to the
                    // first comment.
                    targetCommentId = "";
                    commentEdit.requestFocus();
                    commentEdit.setHint( "我来评论..." );
                    isReplying = false;
                    commentInLayout.setVisibility( View.GONE );
                    commentPostLayout.setVisibility( View.VISIBLE );
                    KeyboardUtil.showKeyboard( App.instance, commentEdit );
                }
                break;
            case R.id.tv_like_total:
                AnalyticsUtil.trackEvent( "app::moment_detail::like" );
                toggleLike();
                break;
            // Clearing pendingScroll first stops the keyboard-hide handling in onGlobalLayout from
            // scrolling the list when the keyboard goes away.
            case R.id.finish_comment:
                commentEdit.clearFocus();
                pendingScroll = false; // 点击评论完成按钮，不再滚动
                commentPostLayout.setVisibility( View.GONE );
                commentInLayout.setVisibility( View.VISIBLE );
                KeyboardUtil.hideKeyboard( this );
                break;
            case R.id.post_comment:
                AnalyticsUtil.trackEvent( "app::moment_detail::comment" );
                postComment();
                break;
            default:
                super.onClick( v );
        }
    }

    /**
     * Created once; the header view is added later, by showLikes or loadComments, only after
     * bindMomentHeader has built it.
     */
    private void initCommentAdapter() {
        if ( commentAdapter == null ) {
            commentAdapter = new MomentCommentAdapter();
            recyclerView.setLayoutManager( new LinearLayoutManager( this ) );
            commentAdapter.setLoadMoreView( new CustomLoadMoreView() );
            commentAdapter.setOnLoadMoreListener( this );
            recyclerView.setAdapter( commentAdapter );
        }
    }

    /**
     * Once the header exists a refresh only reloads likes and then comments; the moment itself,
     * and so its header, is fetched only the first time. The callback's success flag is set in
     * handleResponse and read in onFinished, which runs after either success or error.
     */
    private void loadMoment() {
        if ( headerView != null ) {
            loadLikes( false );
        } else {
            HttpUtils.request( ApiUrls.momentDetailUrlPrefix + momentId, new Callback.CommonCallback() {
                        boolean success = false;

                        @Override
                        public void onSuccess( Object result ) {
                            handleResponse( (String) result );
                        }

                        public void handleResponse( String result ) {
                            HttpRespObjectEntity<MomentDetailBean> beanObj = GsonUtils.fromJson2( result, new TypeToken<HttpRespObjectEntity<MomentDetailBean>>() {}.getType() );
                            // moment is replaced whenever the code is 1, even if data is null, in
                            // which case success stays false and the failure path runs.
                            if ( beanObj != null && beanObj.getCode() == 1 && ( moment = beanObj.getData() ) != null ) {
                                success = true;
                                ChallengeItem item = moment.getChallenge_item();
                                if ( item != null ) {
                                    challengeLayout.setVisibility( View.VISIBLE );
                                    // Ratio of screen width to 12 dp in pixels; the value is not
                                    // read anywhere below.
                                    int widthAdapt = (int) ( DeviceUtils.getScreenWidth( MomentDetailActivity.this ) / ( DensityUtils.dpToPxFloat( MomentDetailActivity.this, 12f ) * 1.0f ) );
                                    // Status 1 shows the challenge title with "已结束"; any other
                                    // status shows the invitation text.
                                    if ( item.getChallenge_status() == 1 ) {
                                        challengeTitleView.setText( "【" + moment.getChallenge_item().getChallenge_title() + "】" + "已结束" );
                                    } else {
                                        challengeTitleView.setText( "我在【" + moment.getChallenge_item().getChallenge_title() + "】挑战赛，你敢来吗？" );
                                    }
                                } else {
                                    challengeLayout.setVisibility( View.GONE );
                                }
                            }
                        }

                        @Override
                        public void onError( Throwable ex, boolean isOnCallback ) {
                        }

                        @Override
                        public void onCancelled( CancelledException cex ) {
                        }

                        // Order matters: stop the spinner, open the comment input if asked, set
                        // the bottom like button, build the header, then start loadLikes(false),
                        // which itself chains into loadComments.
                        @Override
                        public void onFinished() {
                            swipeLayout.setRefreshing( false );
                            if ( success ) {
                                // Opening the input goes through performClick so the comment-entry
                                // branch of onClick sets up the top-level comment mode the same
                                // way a user tap would.
                                if ( showKeyboardOnStart && UserUtils.isLoginOrPrompt( MomentDetailActivity.this, true ) ) {
                                    commentInLayout.performClick();
                                }
                                refreshLikeCount();
                                bindMomentHeader();
                                loadLikes( false );
                            } else {
                                // The close is scheduled only when handleNetworkError returns
                                // true; otherwise the screen stays open with whatever it already
                                // shows.
                                if ( NetworkUtils3.handleNetworkError( MomentDetailActivity.this ) ) {
                                    //动态不存在时提示并延迟关闭页面
                                    ToastUtils.showToast( MomentDetailActivity.this, getString( R.string.moment_does_not_exist ) );
                                    Message message = Message.obtain();
                                    message.what = 3;
                                    handler.sendMessageDelayed( message, 2000 );
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Builds the header only once, choosing a layout from the moment type and, for shares, the
     * shared content type. A type not listed here leaves headerView null, so the author, like and
     * comment sections are never bound and header-dependent steps elsewhere are skipped. Inflating
     * against the list's parent with attachToRoot false gives the header proper layout params
     * without attaching it.
     */
    private void bindMomentHeader() {
        if ( headerView == null ) {
            LayoutInflater inflater = LayoutInflater.from( this );
            switch ( moment.getType() ) {
                case "TEXT_IMAGE":
                    headerView = inflater.inflate( R.layout.activity_moment_detail_header_text_image, (ViewGroup) recyclerView.getParent(), false );
                    TextView text_image_Text_view = (TextView) headerView.findViewById( R.id.content );
                    LinearLayout linearLayout = (LinearLayout) headerView.findViewById( R.id.linear_layout_image );
                    // Topic tags in the message are turned into colored links by linkifyTopics; an
                    // empty message hides the text view.
                    if ( StringUtil.isNotEmpty( moment.getMessage() ) ) {
                        text_image_Text_view.setVisibility( View.VISIBLE );
                        text_image_Text_view.setText( StringUtil.linkifyTopics( this, R.color.community_item_topic, moment.getMessage(), moment.getRelation_topics(), text_image_Text_view ) );
                    } else {
                        text_image_Text_view.setVisibility( View.GONE );
                    }
                    if ( moment.getThumbnail_images() != null && moment.getThumbnail_images().size() > 0 ) {
                        // All URIs are collected before the views are built so each image's click
                        // listener can open the full gallery at its own index.
                        List<String> imgUriList = new ArrayList<>();
                        for ( ThumbnailImageBean thumbnailImage : moment.getThumbnail_images() ) {
                            imgUriList.add( thumbnailImage.getThumbnailBaseUri() );
                        }
                        linearLayout.setVisibility( View.VISIBLE );
                        linearLayout.removeAllViews();
                        // Each image fills the screen width minus 28 dp; ratio is declared outside
                        // the loop, so an image with height 0 reuses the ratio of the previous
                        // image, or 1.0 for the first.
                        int width = DeviceUtils.getScreenWidth( this ) - DensityUtils.dpToPx( this, 28f );
                        float ratio = 1.0f;
                        for ( int i = 0; i < moment.getThumbnail_images().size(); i++ ) {
                            ThumbnailImageBean thumbnailImage = moment.getThumbnail_images().get( i );
                            if ( thumbnailImage != null ) {
                                View temView = LayoutInflater.from( this ).inflate( R.layout.activity_moment_detail_image_item, null );
                                SimpleDraweeView iv_image_item = (SimpleDraweeView) temView.findViewById( R.id.iv_image_item );
                                if ( thumbnailImage.getHeight() != 0 ) {
                                    ratio = thumbnailImage.getWidth() / ( 1.0f * thumbnailImage.getHeight() );
                                }
                                // 高度不超过宽度的4倍
                                int height = Math.min( (int) ( width / ratio ), width * 4 );
                                iv_image_item.setLayoutParams( new LinearLayout.LayoutParams( width, height ) );
                                ImageLoader2.getInstance().display( this,
                                        new ImageConfig.Builder()
                                                .setUrl( thumbnailImage.getThumbnailBaseUri() )
                                                .setSize( width, height ).setDraweeView( iv_image_item )
                                                .build() );
                                temView.setOnClickListener( new ImageClickListener( imgUriList, i ) );
                                linearLayout.addView( temView );
                            }
                        }
                    }
                    break;
                // Uses the same layout as TEXT_IMAGE but binds only the text; the image container
                // keeps its layout default.
                case "TEXT":
                    headerView = inflater.inflate( R.layout.activity_moment_detail_header_text_image, (ViewGroup) recyclerView.getParent(), false );
                    TextView textView = (TextView) headerView.findViewById( R.id.content );
                    textView.setVisibility( StringUtil.isEmpty( moment.getMessage() ) ? View.GONE : View.VISIBLE );
                    textView.setText( StringUtil.linkifyTopics( this, R.color.community_item_topic, moment.getMessage(), moment.getRelation_topics(), textView ) );
                    break;
                case "SHORTVIDEO":
                    headerView = inflater.inflate( R.layout.activity_moment_detail_header_short_video, (ViewGroup) recyclerView.getParent(), false );
                    SimpleDraweeView iv_video = (SimpleDraweeView) headerView.findViewById( R.id.iv_video );
                    TextView sv_video_content = (TextView) headerView.findViewById( R.id.content );
                    sv_video_content.setVisibility( View.VISIBLE );
                    RelativeLayout layout_video = (RelativeLayout) headerView.findViewById( R.id.layout_video );
                    sv_video_content.setVisibility( StringUtil.isNotEmpty( moment.getMessage() ) ? View.VISIBLE : View.GONE );
                    if ( StringUtil.isNotEmpty( moment.getMessage() ) ) {
                        sv_video_content.setText( StringUtil.linkifyTopics( this, R.color.community_item_topic, moment.getMessage(), moment.getRelation_topics(), sv_video_content ) );
                    }
                    if ( moment.getThumbnail_images() != null && moment.getThumbnail_images().size() > 0 ) {
                        // Sizes the cover from the first thumbnail. Landscape keeps the full width
                        // and scales the height: width 1000 and 1920x1080 gives height 562.
                        // Otherwise the height becomes the width and the width is scaled: 720x1280
                        // gives height 1000 and width 562.
                        int width = DeviceUtils.getScreenWidth( this ) - DensityUtils.dpToPx( this, 28f );
                        int height;
                        float ratio = 0.0f;
                        ThumbnailImageBean thumbnailImage = moment.getThumbnail_images().get( 0 );
                        if ( thumbnailImage.getHeight() != 0 ) {
                            ratio = thumbnailImage.getWidth() / ( 1.0f * thumbnailImage.getHeight() );
                        }
                        if ( thumbnailImage.getWidth() > thumbnailImage.getHeight() ) {
                            height = (int) ( width / ratio );
                        } else {
                            height = width;
                            width = (int) ( width * ratio );
                        }
                        iv_video.setLayoutParams( new RelativeLayout.LayoutParams( width, height ) );
                        iv_video.setImageURI( moment.getThumbnail_images().get( 0 ).getThumbnailBaseUri() );
                    }

                    // The play URL is built from the moment's bucket and object names at tap time
                    // rather than from the thumbnail URI.
                    layout_video.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            ActivityNavigator.goToVideoPlayer( MomentDetailActivity.this, true, CloudUrlUtils.buildUrl( moment.getBucket_name(), moment.getObject_name() ) );
                        }
                    } );
                    break;
                case "SHARING":
                    Share share = moment.getShared_item();
                    if ( share != null ) {
                        // These six content types share the news-style header; each is routed to
                        // its own screen in the click listener below.
                        switch ( share.getContent_type() ) {
                            case "NEWS":
                            case "IMAGESET":
                            case "LIFESHOW":
                            case "SHARE_MOMENT":
                            case "H5SHARE_MATCH":
                            case "CHALLENGE_ROUND":
                                headerView = inflater.inflate( R.layout.activity_moment_detail_header_news, (ViewGroup) recyclerView.getParent(), false );
                                SimpleDraweeView iv_news = (SimpleDraweeView) headerView.findViewById( R.id.iv_news );
                                TextView textView_News = (TextView) headerView.findViewById( R.id.tv_news );
                                TextView textView_NewsContent = (TextView) headerView.findViewById( R.id.content );
                                RelativeLayout layoutNews = (RelativeLayout) headerView.findViewById( R.id.layout_news );
                                // Shared moments go through the image loader at 52x52 with the app
                                // icon resource passed as the fallback; the other types set the
                                // URI directly.
                                if ( "SHARE_MOMENT".equals( share.getContent_type() ) ) {
                                    ImageLoader2.getInstance().display( this, new ImageConfig.Builder()
                                                    .setUrl( share.getThumbnail_image_uri() )
                                                    .setSize( 52, 52 )
                                                    .setDraweeView( iv_news )
                                                    .setResourceId( R.drawable.icon )
                                                    .build()
                                    );
                                } else {
                                    iv_news.setImageURI( share.getThumbnail_image_uri() );
                                }
                                textView_News.setText( share.getName() );
                                layoutNews.setOnClickListener( new View.OnClickListener() {
                                    @Override
                                    public void onClick( View v ) {
                                        switch ( share.getContent_type() ) {
                                            case "NEWS":
                                                ActivityNavigator.goToNewsDetail( MomentDetailActivity.this, share.getContent_id(), share.getTeaching_tag() );
                                                break;
                                            case "IMAGESET":
                                                ActivityNavigator.goToImageSet( MomentDetailActivity.this, share.getContent_id() );
                                                break;
                                            case "LIFESHOW":
                                                Intent intent = new Intent( MomentDetailActivity.this, OperatedEventActivity.class );
                                                intent.putExtra( "activityID", share.getContent_id() );
                                                intent.putExtra( "activityType", share.getContent_type() );
                                                startActivity( intent );
                                                break;
                                            case "SHARE_MOMENT":
                                                ActivityNavigator.goToMomentDetails( MomentDetailActivity.this, share.getContent_id() );
                                                break;
                                            case "H5SHARE_MATCH":
                                                ActivityNavigator.goToWebView( MomentDetailActivity.this, share.getName(), share.getContent_url() );
                                                break;
                                            case "CHALLENGE_ROUND":
                                                ActivityNavigator.goToTeachingChallenge( MomentDetailActivity.this,share.getContent_id(),null,share.getContent_type() );
                                                break;
                                        }
                                    }
                                } );
                                textView_NewsContent.setVisibility( View.VISIBLE );
                                // An empty moment message is replaced by the default share title
                                // for display only; moment itself is not changed here.
                                textView_NewsContent.setText( StringUtil.isNotEmpty( moment.getMessage() ) ? moment.getMessage() : getString( R.string.default_share_title ) );
                                break;
                            case "MATCH":
                            case "TEACHING":
                                headerView = inflater.inflate( R.layout.activity_moment_detail_header_match,
                                        (ViewGroup) recyclerView.getParent(), false );
                                SimpleDraweeView iv_match = (SimpleDraweeView) headerView.findViewById(
                                        R.id.iv_match );
                                TextView tv_match_date = (TextView) headerView.findViewById( R.id.tv_match_date );
                                TextView tv_match_name = (TextView) headerView.findViewById( R.id.tv_match_name );
                                TextView tv_match_content = (TextView) headerView.findViewById( R.id.content );
                                String imgMatchUri = share.getThumbnail_image_uri();
                                iv_match.setImageURI( imgMatchUri );
                                tv_match_name.setText( share.getName() );
                                // Unlike the other share types, an empty message is written back
                                // into moment, so later reads of moment.getMessage() see the
                                // generated text, for example "精彩至极!我在看X,快来和我一起看~" when the shared
                                // name is X.
                                if ( StringUtil.isEmpty( moment.getMessage() ) ) {
                                    if ( StringUtil.isNotEmpty( share.getName() ) ) {
                                        moment.setMessage( String.format( "精彩至极!我在看%s,快来和我一起看~", share.getName() ) );
                                    } else {
                                        moment.setMessage( getString( R.string.default_share_title ) );
                                    }
                                }
                                // Only the image opens the target; MATCH goes to the match screen
                                // and every other type in this branch goes to the teaching screen.
                                iv_match.setOnClickListener( new View.OnClickListener() {
                                    @Override
                                    public void onClick( View v ) {
                                        if ( "MATCH".equals( share.getContent_type() ) ) {
                                            ActivityNavigator.goToMatch( MomentDetailActivity.this, share.getContent_id() );
                                        } else {
                                            ActivityNavigator.goToTeaching( MomentDetailActivity.this, share.getContent_id() );
                                        }
                                    }
                                } );
                                //赛事分享的详细
                                tv_match_content.setVisibility( View.VISIBLE );
                                tv_match_content.setText( moment.getMessage() );
                                tv_match_date.setText( DateUtils2.formatTimeAgo( moment.getPublish_time() ) );
                                break;
                            case "QUIZZES":
                                headerView = inflater.inflate( R.layout.activity_moment_detail_header_quizzes, ( ViewGroup ) recyclerView.getParent(), false );
                                SimpleDraweeView iv_quizz = ( SimpleDraweeView ) headerView.findViewById( R.id.iv_quiz );
                                TextView textView_quizz = ( TextView ) headerView.findViewById( R.id.tv_quiz );
                                TextView textView_quizz_content = ( TextView ) headerView.findViewById( R.id.content );
                                RelativeLayout layoutnewss = ( RelativeLayout ) headerView.findViewById( R.id.layout_quiz );
                                String imgUri = share.getThumbnail_image_uri();
                                iv_quizz.setImageURI( imgUri );
                                textView_quizz.setText( share.getName() );
                                // Tapping a shared quiz first loads it, since whether a password
                                // prompt is needed depends on the quiz data and the local password
                                // cache.
                                layoutnewss.setOnClickListener( new View.OnClickListener() {
                                    @Override
                                    public void onClick( View v ) {
                                        if ( NetworkUtils2.isFastClick( MomentDetailActivity.this ) ) {
                                            return;
                                        } else {
                                            loadQuiz( share.getContent_id() );
                                        }
                                    }
                                } );
                                textView_quizz_content.setVisibility( View.VISIBLE );
                                textView_quizz_content.setText( StringUtil.isNotEmpty( moment.getMessage() ) ? moment.getMessage() : getString( R.string.default_share_quiz_title ) );
                                break;
                        }
                    }
                    break;
            }
            // The parts below are common to every header layout and rely on each layout containing
            // these ids.
            if ( headerView != null ) {
                commentHeaderLayout = (RelativeLayout) headerView.findViewById( R.id.layout_comment_header );
                likeLayoutRoot = (RelativeLayout) headerView.findViewById( R.id.layout_like_root );
                likeCountView = (TextView) headerView.findViewById( R.id.tv_like_total );
                likesContainer = (LinearLayout) headerView.findViewById( R.id.ll_like );

                // Without an author the avatar, name, click-through and medal keep their layout
                // defaults.
                if ( moment.getAuthor() != null ) {
                    SimpleDraweeView image = (SimpleDraweeView) headerView.findViewById( R.id.header );
                    image.setImageURI( moment.getAuthor().getAvatarUri() );
                    ( (TextView) headerView.findViewById( R.id.name ) ).setText( moment.getAuthor().getNickname() );
                    image.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            ActivityNavigator.goToUserMoments( MomentDetailActivity.this, moment.getAuthor().getUserId() );
                        }
                    } );
                    SimpleDraweeView mImageViewLevelIcon = (SimpleDraweeView) headerView.findViewById( R.id.iv_medal );
                    if ( moment.getAuthor().getMedal() != null ) {
                        mImageViewLevelIcon.setVisibility( View.VISIBLE );
                        ImageLoader2.getInstance().display( this, new ImageConfig.Builder()
                                .setDraweeView( mImageViewLevelIcon )
                                .setSquareSize( DensityUtils.dpToPx( this, 12f ) )
                                .setUrl( moment.getAuthor().getMedal().getThumbnailBaseUri() )
                                .build() );
                    } else {
                        mImageViewLevelIcon.setVisibility( View.GONE );
                    }

                }
                ( (TextView) headerView.findViewById( R.id.date ) ).setText( DateUtils2.formatTimeAgo( moment.getPublish_time() ) );
                TextView tv_location = (TextView) headerView.findViewById( R.id.tv_location );
                tv_location.setVisibility( moment.getLocation() != null && StringUtil.isNotEmpty( moment.getLocation().getLocation_name() ) ? View.VISIBLE : View.GONE );
                if ( moment.getLocation() != null && StringUtil.isNotEmpty( moment.getLocation().getLocation_name() ) ) {
                    tv_location.setText( moment.getLocation().getLocation_name() );
                }
                // For the logged-in user's own moment the label becomes a red "删除" and the click
                // opens the delete confirmation; for anyone else it opens the report screen with
                // the moment id and the author id, or an empty id when the author is missing.
                TextView tv_report = (TextView) headerView.findViewById( R.id.tv_report );
                if ( moment.getAuthor() != null && moment.getAuthor().getUserId() != null && moment.getAuthor().getUserId().equals( UserCenterPrefs.getInstance( this ).getUserId() ) ) {
                    tv_report.setText( "删除" );
                    tv_report.setTextColor( getResources().getColor( R.color.red ) );
                }
                tv_report.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        String touid = moment.getAuthor() == null ? "" : moment.getAuthor().getUserId();
                        if ( moment.getAuthor() != null && moment.getAuthor().getUserId() != null && moment.getAuthor().getUserId().equals( UserCenterPrefs.getInstance( MomentDetailActivity.this ).getUserId() ) ) {
                            confirmDeleteMoment();
                            AnalyticsUtil.trackEvent( "app::moment_detail::delete" );
                        } else {
                            ActivityNavigator.goToReport( MomentDetailActivity.this, momentId, touid );
                        }
                    }
                } );
                updateFollowButton();
            }
        }
    }

    /**
     * Hides the button first, then shows it only for an author other than the logged-in user. A
     * followed author shows "已关注" with no click action, visible only if the follow happened on
     * this screen; an unfollowed author shows "关注Ta", which starts followAuthor. Needs headerView
     * to exist.
     */
    private void updateFollowButton() {
        TextView follow = (TextView) headerView.findViewById( R.id.tv_follow );
        follow.setVisibility( View.GONE );

        if ( moment.getAuthor() != null && !TextUtils.isEmpty( moment.getAuthor().getUserId() ) && !moment.getAuthor().getUserId().equals( UserCenterPrefs.getInstance( this ).getUserId() ) ) {
            if ( moment.getAuthor().isFollow() ) {
                follow.setVisibility( followChanged ? View.VISIBLE : View.GONE );
                follow.setText( "已关注" );
                ColorStateList colorStateList = getResources().getColorStateList( R.color.community_item_unfollow );
                if ( colorStateList != null ) {
                    follow.setTextColor( colorStateList );
                }

                follow.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable( this, R.mipmap.community_image_right_nor ), null, null, null );
                follow.setBackgroundResource( 0 );

                follow.setOnClickListener( null );
            } else {
                follow.setText( "关注Ta" );

                ColorStateList colorStateList = getResources().getColorStateList( R.color.color_community_item_follow );
                if ( colorStateList != null ) {
                    follow.setTextColor( colorStateList );
                }

                follow.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
                follow.setBackgroundResource( R.drawable.community_item_follow );

                follow.setVisibility( View.VISIBLE );
                follow.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View mView ) {
                        followAuthor();
                    }
                } );
            }
        }
    }

    /**
     * Sends the follow request only after a login check. On code 1 the author's relation value is
     * flipped within its pair, -1 with 0 and 1 with 2; any other value is left as is.
     * followChanged is then set before rebinding the button so the confirmation label stays
     * visible.
     */
    private void followAuthor() {
        if ( moment != null && moment.getAuthor() != null ) {
            if ( UserUtils.isLoginOrPrompt( this, true ) ) {
                HttpUtils.request( HttpMethod.POST, ApiUrls.followUrlPrefix + moment.getAuthor().getUserId(), null, new Callback.CommonCallback() {
                    @Override
                    public void onSuccess( Object o ) {
                        handleResponse( (String) o );
                    }

                    public void handleResponse( String s ) {
                        LogOut.debug( "doFollow::" + s );
                        HttpRespObjectEntity entity = StringUtil.isNotEmpty( s ) ? (HttpRespObjectEntity) GsonUtils.fromJson2( s, new TypeToken<HttpRespObjectEntity>() {}.getType() ) : null;
                        if ( entity != null && entity.getCode() == 1 ) {
                            // 切换与当前登录用户的关注关系
                            switch ( moment.getAuthor().getRelation_with_logined_user() ) {
                                case -1:
                                    moment.getAuthor().setRelation_with_logined_user( 0 );
                                    break;
                                case 0:
                                    moment.getAuthor().setRelation_with_logined_user( -1 );
                                    break;
                                case 1:
                                    moment.getAuthor().setRelation_with_logined_user( 2 );
                                    break;
                                case 2:
                                    moment.getAuthor().setRelation_with_logined_user( 1 );
                                    break;
                            }
                            followChanged = true;
                            updateFollowButton();
                        }
                    }

                    @Override
                    public void onError( Throwable throwable, boolean b ) {
                        NetworkUtils3.handleNetworkError( MomentDetailActivity.this );
                    }

                    @Override
                    public void onCancelled( CancelledException e ) {

                    }

                    @Override
                    public void onFinished() {

                    }
                } );
            }
        }
    }

    /**
     * Always fetches page 0, 20 likers, newest first. With recursive false it is part of the
     * refresh chain and continues into loadComments when done; with true, as after a like toggle,
     * it only refreshes the like section. On any failure the like section is hidden.
     */
    private void loadLikes( final boolean recursive ) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put( "page", String.valueOf( 0 ) );
        params.put( "size", String.valueOf( 20 ) );
        params.put( "sort", "DESC" );

        HttpUtils.request( String.format( ApiUrls.momentFavoritesFormat, momentId ), params, new Callback.CommonCallback() {
            boolean success = false;

            @Override
            public void onSuccess( Object o ) {
                handleResponse( (String) o );
            }

            public void handleResponse( String resp ) {
                HttpRespObjectEntity respObjectEntity = GsonUtils.fromJson2( resp, new TypeToken<HttpRespObjectEntity<CommonEntity<LikeBean>>>() {}.getType() );
                if ( respObjectEntity != null && respObjectEntity.getCode() == 1 && respObjectEntity.getData() != null ) {
                    success = true;
                    // The total, not the size of the returned page, becomes likeCount;
                    // refreshLikeCount reads moment's like flag, hence the null check.
                    likeCount = ( (CommonEntity) respObjectEntity.getData() ).getTotal();
                    if ( moment != null ) {
                        refreshLikeCount();
                    }
                    likeList = ( (CommonEntity) respObjectEntity.getData() ).getContent();
                    showLikes( likeList, likeCount );
                }
            }

            @Override
            public void onError( Throwable throwable, boolean b ) {

            }

            @Override
            public void onCancelled( CancelledException e ) {

            }

            @Override
            public void onFinished() {
                if ( !success ) {
                    if ( headerView != null ) {
                        likeLayoutRoot.setVisibility( View.GONE );
                    }
                }
                if ( !recursive ) {
                    loadComments();
                }
            }
        } );
    }

    /**
     * With up to six likers the avatars sit on the count's row with 14 dp gaps; with more they
     * move to a row below with 20 dp gaps. In that case the first six are shown plus a "+N" view,
     * N being likeCount minus 6 capped at 99, when more than seven likers were loaded. Example:
     * total 30 shows "+24", total 150 shows "+99"; exactly seven likers shows all seven avatars
     * and no counter.
     */
    private void showLikes( List<LikeBean> mLikeList, int likeCount ) {
        likeLayoutRoot.setVisibility( ( mLikeList != null && mLikeList.size() > 0 ) ? View.VISIBLE : View.GONE );
        if ( headerView != null && likeCount > 0 && mLikeList != null && mLikeList.size() > 0 ) {
            LinearLayout likesCountLayout = (LinearLayout) headerView.findViewById( R.id.layout_likes_count );
            RelativeLayout.LayoutParams likesCountParam = null;
            RelativeLayout.LayoutParams likesParams = null;
            likesCountParam = (RelativeLayout.LayoutParams) likesCountLayout.getLayoutParams();
            likeCountView.setText( String.format( "共%d人赞", likeCount ) );
            // Cleared first because this runs again after each like toggle, which would otherwise
            // append a second set of avatars.
            likesContainer.removeAllViews();
            LogUtils.debug( "子view个数：" + likesContainer.getChildCount() );
            if ( mLikeList.size() <= 6 ) {
                likesParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                likesParams.addRule( RelativeLayout.RIGHT_OF, R.id.layout_likes_count );
                likesParams.addRule( RelativeLayout.CENTER_VERTICAL );
                likesParams.bottomMargin = DensityUtils.dpToPx( this, 14f );
                likesContainer.setLayoutParams( likesParams );
                ArrayList<BriefUserBean> userBriefBeen = collectLikeUsers( mLikeList );
                for ( int i = 0; i < userBriefBeen.size(); i++ ) {
                    View likes = createLikerView( userBriefBeen.get( i ).getAvatarUri(), userBriefBeen.get( i ).getUserId(), 14 );
                    likesContainer.addView( likes );
                }
            } else {
                likesParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                likesParams.addRule( RelativeLayout.BELOW, R.id.layout_likes_count );
                likesParams.topMargin = DensityUtils.dpToPx( this, 14f );
                likesParams.bottomMargin = DensityUtils.dpToPx( this, 19f );
                likesParams.leftMargin = DensityUtils.dpToPx( this, 14f );
                likesParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
                likesParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
                likesContainer.setLayoutParams( likesParams );
                likesContainer.setOrientation( LinearLayout.HORIZONTAL );
                ArrayList<BriefUserBean> meList = collectLikeUsers( mLikeList.size() > 7 ? mLikeList.subList( 0, 6 ) : mLikeList );
                for ( int i = 0; i < meList.size(); i++ ) {
                    View likes = createLikerView( meList.get( i ).getAvatarUri(), meList.get( i ).getUserId(), 20 );
                    likesContainer.addView( likes );
                }
                if ( mLikeList.size() > 7 ) {
                    View moreLikes = createMoreLikesView( "+" + Math.min( likeCount - 6, 99 ) );
                    likesContainer.addView( moreLikes );
                }
            }
            // Adds the header as soon as likes are shown so the moment appears before the comment
            // request completes; the count check prevents a second copy.
            if ( headerView != null && commentAdapter.getHeaderLayoutCount() == 0 ) {
                commentAdapter.addHeaderView( headerView );
            }
        }
    }

    /**
     * A 29 dp text badge; tapping it opens the user list with the likers loaded so far, at most
     * 20, not the full like total.
     */
    private View createMoreLikesView( String likesCount ) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( DensityUtils.dpToPx( this, 29f ), DensityUtils.dpToPx( this, 29f ) );
        TextView tv_more = new TextView( this );
        tv_more.setLayoutParams( layoutParams );
        tv_more.setBackgroundDrawable( ContextCompat.getDrawable( this, R.drawable.activity_moment_detail_liker_more_shape ) );
        tv_more.setTextSize( 10f );
        tv_more.setTextColor( Color.parseColor( "#7d5198" ) );
        tv_more.setText( likesCount );
        tv_more.setGravity( Gravity.CENTER );
        tv_more.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                ActivityNavigator.goToUserList( MomentDetailActivity.this, 1, momentId, collectLikeUsers( likeList ), 0 );
            }
        } );
        return tv_more;
    }

    /**
     * A 29 dp avatar rounded to a circle, with the given right margin in dp, that opens the
     * liker's moments when tapped.
     */
    private View createLikerView( String avatarUri, final String userId, int marginRight ) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( DensityUtils.dpToPx( this, 29f ), DensityUtils.dpToPx( this, 29f ) );
        layoutParams.rightMargin = DensityUtils.dpToPx( this, marginRight );
        SimpleDraweeView imageView = new SimpleDraweeView( this );
        imageView.setLayoutParams( layoutParams );
        ImageLoader2.getInstance().display( this, new ImageConfig.Builder()
                .setUrl( avatarUri )
                .setSquareSize( DensityUtils.dpToPx( this, 29f ) )
                .setDraweeView( imageView )
                .build() );

        imageView.getHierarchy().setRoundingParams( RoundingParams.asCircle() );
        imageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                ActivityNavigator.goToUserMoments( MomentDetailActivity.this, userId );
            }
        } );
        return imageView;
    }

    /**
     * Requests page commentPage with 20 items. A response only counts when it has at least one
     * comment, so an empty first page hides the comment header. Page 0 replaces the adapter data
     * and sets the total; later pages are appended. commentPage advances only when headerView
     * exists, since the data is only bound in that case.
     */
    private void loadComments() {
        Map<String, String> params = new HashMap<>();
        params.put( "page", String.valueOf( commentPage ) );
        params.put( "size", String.valueOf( 20 ) );
        HttpUtils.request( String.format( ApiUrls.momentRepliesFormat, momentId ), params, new Callback.CommonCallback() {
            boolean success = false;

            @Override
            public void onSuccess( Object o ) {
                handleResponse( (String) o );
            }

            public void handleResponse( String resp ) {
                HttpRespObjectEntity<CommonEntity<CommentEntity>> respObject = GsonUtils.fromJson2( resp, new TypeToken<HttpRespObjectEntity<CommonEntity<CommentEntity>>>() {}.getType() );
                if ( respObject != null && respObject.getCode() == 1 && respObject.getData() != null && respObject.getData().getContentSize() > 0 ) {
                    hasMoreComments = respObject.getData().getHasNext();
                    success = true;
                    if ( headerView != null ) {
                        if ( commentPage == 0 ) {
                            commentCountView = (TextView) headerView.findViewById( R.id.tv_comment_count );
                            commentTotal = respObject.getData().getTotal();
                            commentCountView.setText( String.format( "共%d条", respObject.getData().getTotal() ) );
                            commentAdapter.setNewData( respObject.getData().getContent() );
                        } else {
                            commentAdapter.addData( respObject.getData().getContent() );
                        }
                        commentPage++;
                    }
                }
            }

            @Override
            public void onError( Throwable throwable, boolean b ) {
            }

            @Override
            public void onCancelled( CancelledException e ) {
            }

            // Runs on success or failure: stops the spinner, re-enables pull-to-refresh (disabled
            // during load-more), sets the comment header's visibility, adds the header view if not
            // yet added, and ends the adapter's loading state.
            @Override
            public void onFinished() {
                swipeLayout.setRefreshing( false );
                swipeLayout.setEnabled( true );
                if ( headerView != null ) {
                    commentHeaderLayout.setVisibility( success ? View.VISIBLE : View.GONE );
                }

                if ( headerView != null && commentAdapter.getHeaderLayoutCount() == 0 ) {
                    commentAdapter.addHeaderView( headerView );
                }
                commentAdapter.loadMoreComplete();
            }
        } );
    }

    /**
     * Updates the bottom bar like button only; moment must be non-null because the icon depends on
     * its like flag.
     */
    private void refreshLikeCount() {
        likeTotalView.setText( String.valueOf( likeCount ) );
        likeTotalView.setCompoundDrawables( null, moment.isLogined_user_like() ? likedDrawable : unlikedDrawable, null, null );
    }

    /**
     * Optimistic toggle: the flag and count change before the request, then PATCH is sent when the
     * new state is liked and DELETE when unliked. Example: 5 likes, not liked, tap gives liked and
     * 6 with PATCH; if the request fails onFinished flips back to unliked and 5. On success the
     * likes list and total are reloaded without reloading comments.
     */
    public void toggleLike() {
        if ( moment == null || headerView == null || !UserUtils.isLoginOrPrompt( this, true ) ) {
            return;
        }
        if ( likeInProgress ) {
            return;
        }
        moment.setLogined_user_like( !moment.isLogined_user_like() );
        likeCount = moment.isLogined_user_like() ? likeCount + 1 : likeCount - 1;
        refreshLikeCount();
        likeInProgress = true;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put( "uuid", String.valueOf( DeviceUtils.generateUuid() ) );
        params.put( "user_id", UserCenterPrefs.getInstance( this ).getUserId() );
        String api = ApiUrls.momentLikeUrlPrefix + momentId + ApiUrls.favoritesPath;
        HttpUtils.request( !moment.isLogined_user_like() ? HttpMethod.DELETE : HttpMethod.PATCH, api, params, new Callback.CommonCallback() {
            boolean success = false;

            @Override
            public void onSuccess( Object o ) {
                handleResponse( (String) o );
            }

            public void handleResponse( String resp ) {
                HttpRespObjectEntity<CommunityEntity> entity = GsonUtils.fromJson2( resp, new TypeToken<HttpRespObjectEntity<CommunityEntity>>() {}.getType() );
                if ( entity != null ) {
                    if ( 1 == entity.getCode() ) {
                        success = true;
                    }
                }
            }

            @Override
            public void onError( Throwable throwable, boolean b ) {
                NetworkUtils3.handleNetworkError( MomentDetailActivity.this );
            }

            @Override
            public void onCancelled( CancelledException e ) {
            }

            @Override
            public void onFinished() {
                if ( !success ) {
                    moment.setLogined_user_like( !moment.isLogined_user_like() );
                    likeCount = moment.isLogined_user_like() ? likeCount + 1 : likeCount - 1;
                    refreshLikeCount();
                } else {
                    // The recursive flag stops loadLikes from also reloading the comment list
                    // after a like.
                    loadLikes( true );
                }
                likeInProgress = false;
            }
        } );
    }

    /**
     * Resetting to page 0 makes the next comment response replace the list instead of appending to
     * it.
     */
    @Override
    public void onRefresh() {
        commentPage = 0;
        loadMoment();
    }

    /**
     * Pull-to-refresh is disabled while a page loads so a refresh cannot reset commentPage
     * mid-request; loadComments re-enables it when it finishes, or it is re-enabled here when
     * nothing is left.
     */
    @Override
    public void onLoadMoreRequested() {
        swipeLayout.setEnabled( false );
        recyclerView.postDelayed( new Runnable() {
            @Override
            public void run() {
                if ( hasMoreComments ) {
                    loadComments();
                } else {
                    commentAdapter.loadMoreEnd();
                    swipeLayout.setEnabled( true );
                }
            }
        }, 100 );
    }

    // 点击回复
    public void onCommentReply(View anchor, CommentEntity comment, int position, int pos) {
        // Handles a tap on a comment or reply after a login check. Own comments open the delete
        // dialog, with position and pos kept for deleteComment. Another user's comment enters
        // reply mode: hint "回复name:", pendingScroll and isReplying set, the anchor's bottom screen
        // Y recorded and the keyboard toggled. Any other tap leaves plain comment mode with an
        // empty targetCommentId.
        boolean isReplied = false;

        if (!UserUtils.isLoginOrPrompt( this, true )) {
            return;
        }
        LogOut.debug("评论位置：" + position + ",回复位置=" + pos);
        commentEdit.setHint( "我来评论......" );
        targetCommentId = "";
        replyCommentPosition = position;
        replyPosition = pos;
        isReplying = false;

        if (comment != null) {
            // Without a comment id and an author id the tap stays in plain comment mode, since
            // there is nothing to reply to or delete.
            if (StringUtil.isNotEmpty(comment.getId()) && comment.getSource_user() != null && StringUtil.isNotEmpty(comment.getSource_user().getUserId())) {
                targetCommentId = comment.getId();
                if (UserCenterPrefs.getInstance(this).getUserId().equals(comment.getSource_user().getUserId())) {
                    if (deleteDialog == null) {
                        deleteDialog = new ConfirmDialog(this);
                    }
                    if (!deleteDialog.isShowing()) {
                        deleteDialog.setTitle(getString(R.string.dialog_moment_delete_title));
                        deleteDialog.setContent(getString(R.string.dialog_moment_delete_comment));
                        // The confirm handler reads targetCommentId when the user confirms, not
                        // when the dialog is built.
                        deleteDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                deleteComment(targetCommentId);
                                deleteDialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        deleteDialog.show();
                    }
                } else {
                    pendingScroll = true;
                    isReplying = true;
                    commentEdit.setHint("回复" + comment.getSource_user().getNickname() + ":");
                    isReplied = true;
                }
            }
            if (anchor != null && isReplied ) {
                // Example: root height 2000, anchor bottom at 1500, keyboard 800 and input bar 300
                // later give a scroll of 800 + 300 - 500 = 600, which puts the anchor's bottom at
                // 900, right above the input bar.
                oldCommentY = getViewScreenY(anchor) + anchor.getHeight();
                KeyboardUtil.toggleKeyboard( App.instance);
                LogOut.debug("oldHeight=" + oldCommentY);
            }
        }
    }

    // 提交评论
    private void postComment() {
        // Needs a login and non-blank text; the trimmed text is what is sent. The reply carries
        // targetCommentId only when one is set, which is what makes it a reply rather than a
        // top-level comment. A separate uuid is generated for the query parameters and for the
        // JSON body.
        if ( !UserUtils.isLoginOrPrompt( this, true ) ) {
            return;
        }

        if (commentEdit == null || !StringUtil.isNotEmpty( commentEdit.getText().toString().trim() )) {
            ToastUtils.showToast(this, "写点儿什么吧");
            return;
        }

        CommunityReply reply = new CommunityReply();
        reply.setContent(commentEdit.getText().toString().trim());
        reply.setMomentID(momentId);
        reply.setUuid(DeviceUtils.generateUuid());
        reply.setUserID(UserCenterPrefs.getInstance(this).getUserId());

        if (StringUtil.isNotEmpty(targetCommentId)) {
            reply.setTargetCommentID(targetCommentId);
        }

        Map<String, String> params = new HashMap<>();
        params.put("uuid", String.valueOf(DeviceUtils.generateUuid()));
        params.put("user_id", String.valueOf(UserCenterPrefs.getInstance(this).getUserId()));
        HttpUtils.request( ApiUrls.momentUpdateUrlPrefix + momentId + ApiUrls.repliesPath, params, GsonUtils.toJson2(reply),
                new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse( (String ) o );
            }
            public void handleResponse(String resp) {
                HttpRespObjectEntity<CommentEntity> entity = GsonUtils.fromJson2( resp, new TypeToken<HttpRespObjectEntity<CommentEntity>>() {}.getType() );
                if (entity != null && entity.getCode() == 1 && entity.getData() != null) {
                    // A reply is appended to the parent's reply list at replyCommentPosition and
                    // the comment count stays the same; a top-level comment is inserted at index 0
                    // and commentTotal is increased before the header count is updated.
                    if (isReplying) {
                        if (commentAdapter != null && commentAdapter.getData() != null) {
                            CommentEntity commentEntity = commentAdapter.getData().get( replyCommentPosition );
                            if (commentEntity != null) {
                                if (commentEntity.getReplys() != null && commentEntity.getReplys().size() > 0) {
                                    commentAdapter.getData().get( replyCommentPosition ).getReplys().add( entity.getData() );
                                } else {
                                    List<CommentEntity> replys = new ArrayList<>();
                                    replys.add(entity.getData());
                                    commentEntity.setReplys(replys);
                                    commentAdapter.getData().get(replyCommentPosition).setReplys(replys);
                                }
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    } else { // 将新评论显示出来
                        commentAdapter.add( 0, entity.getData() );
                        commentAdapter.notifyDataSetChanged();
                        updateCommentCount(++commentTotal);
                    }

                    // The text is cleared only after the server accepts the comment, so a failed
                    // post keeps what was typed.
                    commentEdit.setText("");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                NetworkUtils3.handleNetworkError( MomentDetailActivity.this );
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            // Runs on success or failure: setting pendingScroll lets the keyboard-hide handling in
            // onGlobalLayout scroll to the first comment when targetCommentId is empty.
            @Override
            public void onFinished() {
                pendingScroll = true;
                KeyboardUtil.hideKeyboard( MomentDetailActivity.this );
            }
        } );
    }

    /**
     * Looks the header views up lazily because this can run before loadComments has found them;
     * needs headerView to exist, and hides the comment header when the count reaches 0.
     */
    private void updateCommentCount(int count) {
        if ( commentCountView == null ) {
            commentCountView = (TextView) headerView.findViewById( R.id.tv_comment_count );
        }
        commentCountView.setText( String.format( "共%d条", count ) );
        if (commentHeaderLayout == null) {
            commentHeaderLayout = (RelativeLayout) headerView.findViewById( R.id.layout_comment_header);
        }
        commentHeaderLayout.setVisibility( count > 0 ? View.VISIBLE : View.GONE );
    }

    /**
     * Uses replyCommentPosition and replyPosition stored by the tap that opened the dialog. A
     * non-negative replyPosition removes that reply from its parent and leaves the count alone;
     * otherwise the top-level comment is removed and commentTotal drops by one, not below 0.
     */
    private void deleteComment(String commentId) {
        if (!StringUtil.isNotEmpty(commentId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", UserUtils.getUserId(this));
        HttpUtils.request(HttpMethod.DELETE,ApiUrls.momentUpdateUrlPrefix + momentId + ApiUrls.repliesPath + "/" + commentId, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse( (String) o );

            }
            public void handleResponse(String resp) {
                HttpRespObjectEntity entity = GsonUtils.fromJson2( resp, new TypeToken<HttpRespObjectEntity>() {}.getType() );
                if (entity != null && entity.getCode() == 1 && commentAdapter != null && commentAdapter.getData() != null ) {
                    CommentEntity parent = commentAdapter.getData().get( replyCommentPosition );
                    if (parent != null) {
                        if (replyPosition >= 0) {
                            List<CommentEntity> replys = parent.getReplys();

                            if (replys == null || replys.get(replyPosition) == null) {
                                return;
                            }
                            commentAdapter.getData().get( replyCommentPosition ).getReplys().remove( replyPosition );
                            commentAdapter.notifyDataSetChanged();
                        } else { // 评论
                            commentAdapter.remove( replyCommentPosition );
                            commentAdapter.notifyDataSetChanged();
                            updateCommentCount(commentTotal > 0 ? --commentTotal : 0);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Deletion only happens through the confirm button; cancel does nothing.
     */
    public void confirmDeleteMoment() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.dialog_moment_delete_message));
        dialog.setOkText(getString(R.string.confirm));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                deleteMoment();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * On code 1 the result carries the list position and isDelete so the caller can drop the row,
     * then the screen closes; any other code shows a retry toast and stays open.
     */
    private void deleteMoment() {
        HttpUtils.request( HttpMethod.DELETE,ApiUrls.momentDetailUrlPrefix + momentId, null,
                new Callback.CommonCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse( (String ) o );
                    }
                    public void handleResponse(String resp) {
                        HttpRespObjectEntity entity = GsonUtils.fromJson2( resp, new TypeToken<HttpRespObjectEntity>() {}.getType() );
                        if ( entity == null || entity.getCode() != 1 ) {
                            ToastUtils.showToast( MomentDetailActivity.this, "删除失败,请重试" );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("pos", listPosition);
                        intent.putExtra("isDelete", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        if ( NetworkUtils3.handleNetworkError( MomentDetailActivity.this ) ) {
                            ToastUtils.showToast( MomentDetailActivity.this, "删除失败,请重试" );
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                } );
    }

    /**
     * Returns the view's top edge in screen coordinates, or 0 for a null view because the array is
     * left unfilled.
     */
    private int getViewScreenY(View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return location[1];
    }

    public void setCopyText( String copyText ) {
        this.copyText = copyText;
    }

    /**
     * The copied toast is only shown when reading the clipboard back returns the same text.
     */
    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.copy:
                if ( StringUtil.isNotEmpty( copyText ) ) {
                    ClipboardHelper.copyText( this, copyText );
                    if ( ClipboardHelper.getText( this ) != null && ClipboardHelper.getText( this ).equals( copyText ) ) {
                        ToastUtils.showToast( this, R.string.content_has_been_copied );
                    }
                }
                break;
        }
        return super.onContextItemSelected( item );
    }

    /**
     * When returning with a loaded moment and no refresh running, re-fetches the author to update
     * the follow relation, rebinds the follow button and sets a result with the position and
     * author. onLeftClick sets its own result later, replacing this one. The keyboard is hidden
     * immediately and again 50 ms later through message 4.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!swipeLayout.isRefreshing() && moment != null && moment.getAuthor() != null) {
            // 刷新作者与当前用户的关注关系
            HttpUtils.request( ApiUrls.usersUrlPrefix + moment.getAuthor().getUserId(), (Map) null, new Callback.CommonCallback() {
                @Override
                public void onSuccess( Object o ) {
                    handleResponse( (String) o );
                }

                public void handleResponse( String resp ) {
                    if ( StringUtil.isNotEmpty( resp ) ) {
                        HttpRespObjectEntity<UserBean> userInfo = GsonUtils.fromJson2( resp, new TypeToken<HttpRespObjectEntity<UserBean>>() {}.getType() );
                        if ( userInfo != null && userInfo.getCode() == 1 && userInfo.getData() != null ) {
                            moment.getAuthor().setRelation_with_logined_user( userInfo.getData().getRelation_with_logined_user() );
                            Intent intent = new Intent();
                            intent.putExtra( "pos", listPosition );
                            intent.putExtra( "userInfo", moment.getAuthor() );
                            setResult( Activity.RESULT_OK, intent );
                            updateFollowButton();
                        }
                    }
                }

                @Override
                public void onError( Throwable throwable, boolean b ) {
                }

                @Override
                public void onCancelled( CancelledException e ) {

                }

                @Override
                public void onFinished() {
                }
            } );
        }
        KeyboardUtil.hideKeyboard( MomentDetailActivity.this );
        handler.sendEmptyMessageDelayed( 4, 50 );
    }

    /**
     * Skipped while the quiz password dialog is showing, or while it exists and the user is logged
     * out. Keyboard height is the root height minus the visible frame height, minus the navigation
     * bar when larger than it; above a third of the root height counts as shown. Example: root
     * 2000, frame 0 to 1100, bar 100 gives 900 - 100 = 800, over 666, so shown.
     */
    @Override
    public void onGlobalLayout() {
        if ( passwordDialog == null || ( !passwordDialog.isShowing() && UserCenterPrefs.getInstance( MomentDetailActivity.this ).isLoggedIn() ) ) {
            Rect r = new Rect();
            recyclerView.getWindowVisibleDisplayFrame( r );
            rootHeight = recyclerView.getRootView().getHeight();
            int nNavigationBarHeight = NetworkUtils2.getNavigationBarHeight( this );
            keyboardHeight = rootHeight - ( r.bottom - r.top );
            if ( keyboardHeight > nNavigationBarHeight ) {
                keyboardHeight = keyboardHeight - nNavigationBarHeight;
            }
            if ( !keyboardShown && keyboardHeight > rootHeight / 3 ) {
                keyboardShown = true;
                commentEdit.requestFocus();
                commentPostLayout.setVisibility( View.VISIBLE );
                commentInLayout.setVisibility( View.GONE );
                // The bar has just been made visible and may not be measured yet, so a zero height
                // falls back to 101 dp.
                commentInputHeight = commentPostLayout.getHeight();
                if ( commentInputHeight <= 0 ) {
                    commentInputHeight = DensityUtils.dpToPx( this, 101f );
                }
                // Only a reply scrolls here, by the offset that places the tapped comment's bottom
                // above the keyboard and input bar.
                if ( StringUtil.isNotEmpty( targetCommentId ) ) {
                    handler.sendMessage( handler.obtainMessage( 1, keyboardHeight + commentInputHeight - ( rootHeight - oldCommentY ), 0 ) );
                }
            } else if ( keyboardShown && keyboardHeight <= rootHeight / 3 ) {
                keyboardShown = false;
                if ( StringUtil.isEmpty( targetCommentId ) ) {
                    handler.sendEmptyMessage( 2 );
                } else {
                    commentEdit.clearFocus();
                }
                keyboardShown = false;
                commentPostLayout.setVisibility( View.GONE );
                commentInLayout.setVisibility( View.VISIBLE );
            }
        }
    }

    /**
     * Keeps the last non-empty text seen, from the cache first and then from the network. If the
     * request errors the cached text is opened, or a missing-quiz toast is shown; otherwise
     * onFinished opens the result. The errored flag stops onFinished, which runs after onError,
     * from opening the quiz a second time.
     */
    public void loadQuiz( final String quizID ) {
        Map<String, String> params = new HashMap<>();
        params.put( "user_id", UserUtils.getUserId( this ) );
        HttpUtils.request( ApiUrls.quizUrlPrefix + quizID, params, new Callback.CacheCallback() {

            private boolean errored = false;
            private String result = null;

            @Override
            public boolean onCache( final Object object ) {
                return storeCache( (String) object );
            }

            public boolean storeCache( final String response ) {
                if ( response != null && !TextUtils.isEmpty( response ) ) {
                    result = response;
                }
                return false;
            }

            @Override
            public void onSuccess( final Object object ) {
                storeResponse( (String) object );
            }

            public void storeResponse( final String response ) {
                if ( response != null && !TextUtils.isEmpty( response ) ) {
                    result = response;
                }
            }

            @Override
            public void onError( final Throwable throwable, final boolean isOnCallback ) {
                errored = true;
                if ( result != null ) {
                    openQuiz( result );
                } else {
                    ToastUtils.showToast( MomentDetailActivity.this, "此竞猜已不存在" );
                }
            }

            @Override
            public void onCancelled( final CancelledException cex ) {
            }

            @Override
            public void onFinished() {
                if ( !errored && result != null ) {
                    openQuiz( result );
                }
            }
        } );
    }

    /**
     * A password is asked for only when the quiz needs one, the user has not bet on it and is not
     * its banker; a matching cached password skips the prompt. Responses without code 1 or data do
     * nothing.
     */
    private void openQuiz( String response ) {
        HttpRespObjectEntity<Quiz> entity = GsonUtils.fromJson2( response, new TypeToken<HttpRespObjectEntity<Quiz>>() {}.getType() );
        if ( entity != null && entity.getCode() == 1 ) {
            Quiz quiz = entity.getData();
            if ( quiz != null ) {
                if ( quiz.isPasscodeRequired() &&
                        !quiz.isLoginUserIsBet() &&
                        !( quiz.getBanker() != null && UserUtils.getUserId( this ).equals( quiz.getBanker().getUserId() ) )
                        ) {
                    if ( !isPasswordCached( quiz ) ) {
                        showPasswordDialog( quiz );
                    } else {
                        ActivityNavigator.goToQuizDetail( MomentDetailActivity.this, quiz.getId() );
                    }
                } else {
                    ActivityNavigator.goToQuizDetail( MomentDetailActivity.this, quiz.getId() );
                }
            }
        }
    }

    /**
     * Looks up the cached password first under the quiz id joined with the user id, then under the
     * quiz id alone; it counts only if non-empty and equal to the quiz's current passcode.
     */
    private boolean isPasswordCached( Quiz quiz ) {
        PasswordCache cache = GsonUtils.fromJson2( passwordCache.getString( quiz.getId() + UserUtils.getUserId( MomentDetailActivity.this ) ), new TypeToken<PasswordCache>() {}.getType() );
        boolean isPasswordCached;
        if ( cache != null ) {
            String password = cache.getPassword();
            isPasswordCached = !TextUtils.isEmpty( password ) && quiz.getPasscode().equals( password );
        } else {
            cache = GsonUtils.fromJson2( passwordCache.getString( String.valueOf( quiz.getId() ) ), new TypeToken<PasswordCache>() {}.getType() );
            if ( cache != null ) {
                String password = cache.getPassword();
                isPasswordCached = !TextUtils.isEmpty( password ) && quiz.getPasscode().equals( password );
            } else {
                isPasswordCached = false;
            }
        }
        return isPasswordCached;
    }

    /**
     * The verifier compares the input with the passcode; on a match it closes the dialog, stores
     * the passcode under the quiz id joined with the user id so isPasswordCached finds it next
     * time, and opens the quiz. The boolean return tells the dialog whether the input matched.
     */
    public void showPasswordDialog( final Quiz quiz ) {
        final String passcode = quiz.getPasscode();
        LogUtils.info( "~~~openPasswordDialog" );
        passwordDialog = new QuizPasswordDialog.Builder( this )
                .setCancelable( true ).setTitle( "房间已加锁" )
                .setVerifier( new QuizPasswordDialog.PasswordVerifier() {
                    @Override
                    public boolean verify( final String password ) {
                        if ( passcode.equals( password ) ) {
                            passwordDialog.dismiss();
                            PasswordCache cache = new PasswordCache();
                            cache.setQuizID( quiz.getId() );
                            cache.setPassword( passcode );
                            passwordCache.put( quiz.getId() + UserUtils.getUserId( MomentDetailActivity.this ), GsonUtils.toJson2( cache ) );
                            ActivityNavigator.goToQuizDetail( MomentDetailActivity.this, quiz.getId() );
                        }
                        return passcode.equals( password );
                    }
                } ).setCancelListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        passwordDialog.dismiss();
                    }
                } ).build();
        passwordDialog.show();
    }

    /**
     * Holds the shared URI list and this image's index so a tap opens the photo preview at that
     * image.
     */
    private class ImageClickListener implements View.OnClickListener {
        private int position;
        private List<String> imgUriList;

        private ImageClickListener( List<String> imgUriList, int position ) {
            this.position = position;
            this.imgUriList = imgUriList;
        }

        @Override
        public void onClick( View v ) {
            ActivityNavigator.goToPhotoPreviewAt( MomentDetailActivity.this, imgUriList, position );
        }
    }
}
