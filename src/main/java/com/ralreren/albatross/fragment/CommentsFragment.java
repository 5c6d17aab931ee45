/*
 * Shows and edits the comment thread of one topic through the Cyan SDK, inside a pull-to-refresh
 * list with nested replies. onCreateView reads its settings from saved state and then arguments,
 * styles the views and calls loadTopic; once the topic resolves, its callback fetches the count
 * and first page, installs the refresh listener and binds the posting box. Reply taps record the
 * target adapter in replyTarget, which addComment consumes when a post returns. Both adapters fill
 * the shared nicknameMap that reply rows read to name whom a reply addresses, while
 * supportedCommentIds remembers likes made in this fragment instance.
 */
package com.ralreren.albatross.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.match.MatchDetailActivity;
import com.ralreren.albatross.custom.adapter.BaseListAdapter2;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.custom.view.ResizeLayout;
import com.ralreren.albatross.services.CommentService;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.login.UserUtils;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The inflated root view is cached in a field and reused across view recreation, so most setup in
 * onCreateView runs only once per fragment instance.
 */
public class CommentsFragment extends BaseFragmentV1 {

    private String TAG = "CommentsFragment";
    /**
     * These keys are read from both the arguments and the saved-state bundle, and written back by
     * onSaveInstanceState under the same names.
     */
    public static final String EXTRA_COMMENT_ID = "extra_comment_id";
    public static final String EXTRA_HAS_COMMENT_COUNT = "extra_has_commment_count";
    public static final String EXTRA_HIDE_COMMENT = "extra_hide_commment";
    public static final String EXTRA_COMMENT_CATEGORY = "extra_comment_catogory";
    public static final String EXTRA_BG_COLOR = "extra_bg_color";

    private OnVisibilityChangedListener visibilityListener;
    private View rootView;
    /**
     * Stays -1 until loadTopic succeeds; page loads, posting and like requests all use this
     * resolved numeric id rather than commentId.
     */
    private long topicId = -1;
    /**
     * External identifier handed to the SDK for topic resolution and count queries; while it is
     * empty, loadTopic does nothing.
     */
    private String commentId = "";
    private boolean hasCommentCount = false;
    private boolean hideComment = false;
    /**
     * Only "news_comment" and "race_comment" are compared anywhere: news toggles the list header
     * together with the list, race keeps the header hidden.
     */
    private String commentCategory = "news_comment";
    private PullToRefreshListView commentList;
    /**
     * Replaced by each page response; for pull-up loads it holds only the latest page, not
     * everything shown in the list.
     */
    private List<Comment> comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    /**
     * Set by a reply tap and cleared by addComment once the posted reply has been placed in that
     * adapter.
     */
    private ReplyAdapter replyTarget; // 当前正在回复的
    private View publishCommentContainer;
    private View publishCommentView;
    private ResizeLayout toolbarPostContainer;
    private TextView commentCountView;
    /**
     * Maps comment_id to trimmed nickname; both adapters add to it and it is never cleared, so
     * names from earlier pages and reloads stay resolvable.
     */
    private Map<Long, String> nicknameMap = new HashMap<>();
    /**
     * Ids liked during this fragment instance only; it is held in memory, so the filled icon does
     * not survive a new fragment.
     */
    private HashSet<Long> supportedCommentIds = new HashSet<>();
    private View emptyView;
    /**
     * Set when a context menu opens on comment text and read by onContextItemSelected for the copy
     * action.
     */
    private View selectedView;
    private boolean useBlackBackground = false;
    private View commentCountContainer;
    private ImageView commentButton;
    private ImageView finishButton;
    private RelativeLayout commentListHeader;
    private TextView commentCountInHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating and wiring only when rootView is null means a recreated view returns the same
        // tree; onDestroyView detaches it from its old parent so it can be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.comments_list, null);
            bindViews(rootView);
            emptyView = inflater.inflate(R.layout.comments_emptyview, null);
            // Saved state is applied first and the arguments second, each argument lookup
            // defaulting to the current value, so an absent argument keeps the saved one. Example:
            // saved hideComment true and no such argument leaves it true.
            if (savedInstanceState != null) {
                commentId = savedInstanceState.getString(EXTRA_COMMENT_ID);
                hasCommentCount = savedInstanceState.getBoolean(EXTRA_HAS_COMMENT_COUNT, false);
                hideComment = savedInstanceState.getBoolean(EXTRA_HIDE_COMMENT, false);
                commentCategory = savedInstanceState.getString(EXTRA_COMMENT_CATEGORY, "news_comment");
                useBlackBackground = savedInstanceState.getBoolean(EXTRA_BG_COLOR, false);
            }
            if (getArguments() != null) {
                commentId = getArguments().getString(EXTRA_COMMENT_ID, commentId);
                hasCommentCount = getArguments().getBoolean(EXTRA_HAS_COMMENT_COUNT, hasCommentCount);
                hideComment = getArguments().getBoolean(EXTRA_HIDE_COMMENT, hideComment);
                commentCategory = getArguments().getString(EXTRA_COMMENT_CATEGORY, commentCategory);
                useBlackBackground = getArguments().getBoolean(EXTRA_BG_COLOR, useBlackBackground);
            }
            // Black mode recolors the publish bar and, when the layout has them, the comment
            // background and divider.
            if (useBlackBackground) {
                publishCommentView.setBackgroundColor(getResources().getColor(R.color.black));

                View v = rootView.findViewById(R.id.layout_comment_bg);
                if (v != null) {
                    v.setBackgroundColor(getResources().getColor(R.color.black));
                }

                View divider = rootView.findViewById(R.id.view_divider_comment);
                if (divider != null) {
                    divider.setBackgroundColor(getResources().getColor(R.color.black));
                }
            }

            // With the count shown, tapping its container flips the list between visible and gone
            // through setListVisibility, which also notifies the listener.
            if (hasCommentCount) {
                commentCountContainer.setVisibility(View.VISIBLE);
                commentCountContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentList.getVisibility() == View.VISIBLE) {
                            setListVisibility(View.GONE);
                        } else {
                            setListVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                commentCountContainer.setVisibility(View.GONE);
            }

            // Sets the initial list visibility; the header follows the list only for the news
            // category.
            if (hideComment == true) {
                commentList.setVisibility(View.GONE);
                if (commentCategory.equals("news_comment")) {
                    commentListHeader.setVisibility(View.GONE);
                }
            } else {
                commentList.setVisibility(View.VISIBLE);
                if (commentCategory.equals("news_comment")) {
                    commentListHeader.setVisibility(View.VISIBLE);
                }
            }

            // Starts with both pull directions; loadData narrows this to pull-down only when a
            // page comes back short.
            commentList.setMode(PullToRefreshBase.Mode.BOTH);

            // For races the header is hidden here whatever hideComment chose above; for other
            // categories the comment button hides the list.
            if (commentCategory.equals("race_comment")) {
                commentListHeader.setVisibility(View.GONE);
            } else {
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setListVisibility(View.GONE);
                    }
                });
            }

            Log.i(TAG, "mCommentId=" + commentId);
            // Runs only on first creation; later recreations keep the already loaded list.
            loadTopic(commentId);
        }
        return rootView;
    }

    /**
     * Null or empty ids are ignored; otherwise the topic is resolved again. The success path
     * touches the list view, so the views must already be bound.
     */
    public void setCommentId(String commentId) {
        if (commentId == null || commentId.length() <= 0) {
            return;
        }
        this.commentId = commentId;
        loadTopic(this.commentId);
    }

    /**
     * Returns early on an empty argument, then resolves the topic through CommentService using the
     * commentId field. Failures are ignored, leaving topicId at -1 and the list unpopulated.
     */
    private void loadTopic(final String topic_id) {
        if (StringUtil.isEmpty(topic_id)) {
            return;
        }
        CommentService.loadComments(getActivity(), commentId, "", "", new CyanRequestListener<TopicLoadResp>() {

            @Override
            public void onRequestFailed(CyanException e) {

            }

            @Override
            public void onRequestSucceeded(TopicLoadResp response) {
                handleTopicLoaded(response);
            }

            // Stores the numeric topic id first because every later call depends on it; the
            // getActivity check skips all UI work when the fragment has been detached before the
            // response arrived.
            public void handleTopicLoaded(TopicLoadResp resp) {
                topicId = resp.topic_id;
                Log.i(TAG, "topicId=" + topicId);
                if (getActivity() != null) {
                    refreshCommentCount();
                    loadData(false);
                    // Pull-down reloads from the first page and refreshes the count; pull-up
                    // appends the next page.
                    commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            loadData(false);
                            //评论总数
                            refreshCommentCount();

                            // This extra count request only logs its result, and only when hosted
                            // by MatchDetailActivity.
                            CyanSdk.getInstance(getActivity()).getCommentCount(commentId, "", 0,
                                    new CyanRequestListener<TopicCountResp>() {

                                        @Override
                                        public void onRequestFailed(CyanException e) {
                                        }

                                        @Override
                                        public void onRequestSucceeded(TopicCountResp response) {
                                            handleCommentCount(response);
                                        }

                                        public void handleCommentCount(TopicCountResp resp) {
                                            if (getActivity() instanceof MatchDetailActivity) {
                                                if (getActivity() != null) {
                                                    Log.i(TAG, "请求成功getTopicId，mCommentId＝" + commentId + ",count=" + resp.count);
                                                }
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            loadData(true);
                        }
                    });
                    // Binds the input box to the resolved topic; on a successful post the input is
                    // hidden, the comment is inserted locally and the count refreshed, without a
                    // full reload.
                    CommentService.bindCommentBox(getActivity(), publishCommentContainer, toolbarPostContainer, topicId,
                            new CommentService.CommentCallback() {
                                @Override
                                public void onCommentPosted(final Comment comment, final CommentService.CommentType commentType) {
                                    hidePostWindow();
                                    addComment(comment, commentType);
                                    refreshCommentCount();
                                    if (!hasCommentCount) {
                                        if ("race_comment".equals(CommentsFragment.this.commentCategory)) {
                                            CyanSdk.getInstance(getActivity()).getCommentCount(commentId, "", 0,
                                                    new CyanRequestListener<TopicCountResp>() {

                                                        @Override
                                                        public void onRequestFailed(CyanException e) {
                                                        }

                                                        @Override
                                                        public void onRequestSucceeded(TopicCountResp response) {
                                                            handleRaceCount(response);
                                                        }

                                                        public void handleRaceCount(TopicCountResp resp) {
                                                            String count;
                                                            if (resp.count >= 10000) {
                                                                count = (resp.count / 10000) + getString(R.string.ten_thousands);
                                                            } else {
                                                                count = resp.count + "";
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                    if (commentType == CommentService.CommentType.COMMENT_TYPE_REPLY) {
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Must run before anything else in onCreateView because every view field is assigned here; the
     * finish button closes the input without posting.
     */
    private void bindViews(View rootView) {
        commentList = (PullToRefreshListView) rootView.findViewById(R.id.comment_list);
        commentButton = (ImageView) rootView.findViewById(R.id.comment_bt);
        commentListHeader = (RelativeLayout) rootView.findViewById(R.id.comment_list_header);
        commentCountInHeader = (TextView) rootView.findViewById(R.id.comment_count_in_header);
        commentCountContainer = rootView.findViewById(R.id.comment_count_container);
        commentCountView = (TextView) rootView.findViewById(R.id.comment_count);
        publishCommentContainer = rootView.findViewById(R.id.publish_comment_container);
        publishCommentView = rootView.findViewById(R.id.publish_comment);
        toolbarPostContainer = (ResizeLayout) rootView.findViewById(R.id.comments_toolbar_post_container);

        finishButton = (ImageView) rootView.findViewById(R.id.finish_comment);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePostWindow();
            }
        });
    }

    /**
     * Only the five configuration values are saved; topicId and loaded comments are not, so a
     * restored fragment resolves the topic and loads the list again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_COMMENT_ID, commentId);
        outState.putBoolean(EXTRA_HAS_COMMENT_COUNT, hasCommentCount);
        outState.putBoolean(EXTRA_HIDE_COMMENT, hideComment);
        outState.putString(EXTRA_COMMENT_CATEGORY, commentCategory);
        outState.putBoolean(EXTRA_BG_COLOR, useBlackBackground);
    }

    /**
     * 加载评论
     */
    private void loadData(boolean isRefreshHead) {


        // True means a pull-up: it asks for page getPageIndex()+1, or page 1 with no adapter yet.
        // Example: an adapter at index 2 requests page 3.
        if (isRefreshHead) {
            int page = 0;
            if (commentAdapter != null) {
                page = commentAdapter.getPageIndex();
            }
            Log.i(TAG, "请求loadData,topicid=" + topicId);
            CyanSdk.getInstance(getActivity()).getTopicComments(topicId, CyanSdk.config.comment.pagesize, page + 1, CyanSdk.config.ui.style,
                    CyanSdk.config.ui.order, CyanSdk.config.ui.depth, CyanSdk.config.ui.sub_size,
                    new CommentService.CommentRequestListener<TopicCommentsResp>() {
                        @Override
                        public void onSuccess(TopicCommentsResp response) {
                            // Completing the refresh first stops the spinner on every outcome,
                            // including empty pages.
                            commentList.onRefreshComplete();
                            Log.i(TAG, "comments_data" + response.comments);
                            comments = response.comments;
                            // A null page becomes an empty list so the size check and the adapter
                            // calls below still work.
                            if (comments == null) {
                                comments = new LinkedList<Comment>();
                            }
                            // The page is appended to the existing adapter; when no adapter exists
                            // yet the page is not shown.
                            if (commentAdapter != null) {
                                commentAdapter.addItems(comments);
                            }
                            // A page shorter than pagesize is taken as the last one, and pull-up
                            // is turned off. Example: pagesize 30 with 12 returned disables
                            // loading more until a full reload returns a full page again.
                            if (comments.size() < CyanSdk.config.comment.pagesize) {
                                commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }

                        @Override
                        public void onError(CyanException e) {
                            commentList.onRefreshComplete();
                        }
                    });
        } else {
            // Full reload: it requests page 0 and builds a new adapter, replacing whatever the
            // list held before.
            CyanSdk.getInstance(getActivity()).getTopicComments(topicId, CyanSdk.config.comment.pagesize, 0, CyanSdk.config.ui.style,
                    CyanSdk.config.ui.order, CyanSdk.config.ui.depth, CyanSdk.config.ui.sub_size,
                    new CommentService.CommentRequestListener<TopicCommentsResp>() {
                        @Override
                        public void onSuccess(TopicCommentsResp response) {
                            commentList.onRefreshComplete();
                            comments = response.comments;
                            Log.i(TAG, "下拉刷新topicId=" + topicId + ",commentList=" + String.valueOf(comments));
                            if (comments == null) {
                                comments = new LinkedList<Comment>();
                            }
                            // Constructing the adapter registers every nickname of this page into
                            // nicknameMap.
                            commentAdapter = new CommentAdapter(getActivity(), comments);
                            commentList.setAdapter(commentAdapter);
                            commentList.setEmptyView(emptyView);
                            // A full page re-enables pull-up, which an earlier short page may have
                            // switched off.
                            if (comments.size() < CyanSdk.config.comment.pagesize) {
                                commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                commentList.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }

                        @Override
                        public void onError(CyanException e) {
                            commentList.onRefreshComplete();
                        }
                    });
        }
    }

    /**
     * A reply goes into the nested adapter that was tapped, then replyTarget is cleared so the
     * next post is not attached there too; the outer adapter is notified so rows rebind. Top-level
     * comments go to position 0. With no target recorded, the reply is not shown until a reload.
     */
    private void addComment(final Comment comment, final CommentService.CommentType ct) {
        if (ct == CommentService.CommentType.COMMENT_TYPE_REPLY) {
            if (replyTarget != null) {
                replyTarget.addItem(comment);
                replyTarget = null;
            }
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }

        } else {
            if (commentAdapter != null) {
                commentAdapter.insertItem(0, comment);
            }
        }
    }

    /**
     * Pushes the app's logged-in user to the Cyan SDK as its account; a logged-out user is sent to
     * the login screen instead.
     */
    private void syncAccountInfo() {
        if (UserUtils.isLogin(getActivity())) {
            AccountInfo account = new AccountInfo();
            account.isv_refer_id = UserUtils.getUserId(getContext());
            account.img_url = UserUtils.getAvatarUrl(getContext());
            account.nickname = NetworkUtils2.trimNickname(UserUtils.getNickname(getContext()));
            CyanSdk.getInstance(getActivity()).setAccountInfo(account, accountCallback);
        } else {
            ActivityNavigator.goToLogin(getActivity());
        }
    }

    /**
     * On success the flag stops later reply taps from syncing again; on error it stays false, so
     * the next reply tap retries.
     */
    private CallBack accountCallback = new CallBack() {

        @Override
        public void success() {
            UserUtils.loginCheckEnabled = true;
        }

        @Override
        public void error(CyanException e) {
        }
    };

    /**
     * Hides the keyboard and the input toolbar. Any exception, such as getView returning null
     * after the view is gone, is logged and swallowed, so callers need no checks.
     */
    public void hidePostWindow() {
        try {
            View edit_comment = getView().findViewById(R.id.edit_comment);
            CommentService.hideKeyboard(getActivity(), edit_comment);
            toolbarPostContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            LogOut.i(TAG, "hidePostWindow::Exception::" + e.getMessage());
        }

    }

    /**
     * Clearing focus on pause keeps the input from holding focus when the fragment comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        getView().findViewById(R.id.edit_comment).clearFocus();
    }

    /**
     * Detaching the cached root from its parent lets the next onCreateView return it into a new
     * container, since Android rejects adding a view that still has a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    /**
     * Rotating to landscape closes the input window; portrait leaves it as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                hidePostWindow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private long minuteMillis = 1000 * 60;
    private long hourMillis = minuteMillis * 60;
    private long dayMillis = hourMillis * 24;

    /**
     * Top-level comment rows; the constructor and addItems register nicknames before the base
     * adapter holds the items, so replies can name these authors.
     */
    private class CommentAdapter extends BaseListAdapter2<Comment> {
        CommentAdapter(final Context context, final List<Comment> comments) {
            super(context, comments);
            for (final Comment c : comments) {
                nicknameMap.put(c.comment_id, NetworkUtils2.trimNickname(c.passport.nickname));
            }
        }

        @Override
        public void addItems(List<Comment> comments) {
            for (final Comment c : comments) {
                nicknameMap.put(c.comment_id, NetworkUtils2.trimNickname(c.passport.nickname));
            }
            super.addItems(comments);
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.comments_list_item;
        }

        /**
         * Each bind builds a fresh ReplyAdapter for the row's nested replies, so recycled rows
         * never show another comment's replies; the nested list is hidden when there are none.
         */
        @Override
        protected void bindView(final View view, int position) {
            final Comment comment = getItem(position);
            final long commentId = comment.comment_id;
            final ListView replyListView;
            replyListView = (ListView) ViewHolderUtils.findView(view, R.id.replyList);
            final ReplyAdapter replyAdapter = new ReplyAdapter(getContext(), comment.comments, comment.comment_id);
            replyListView.setAdapter(replyAdapter);
            if (comment.comments != null && comment.comments.size() > 0) {
                replyListView.setVisibility(View.VISIBLE);
            } else {
                replyListView.setVisibility(View.GONE);
            }
            final ImageView userImage = (ImageView) ViewHolderUtils.findView(view, R.id.user_img);
            userImage.setImageURI(Uri.parse(comment.passport.img_url));
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment != null && comment.passport != null) {
                        ActivityNavigator.goToUserMoments(getActivity(), String.valueOf(comment.passport.isv_refer_id));
                    }
                }
            });
            TextView nickNameView = (TextView) ViewHolderUtils.findView(view, R.id.nickname);
            nickNameView.setText(NetworkUtils2.trimNickname(comment.passport.nickname));
            LogUtils.debug("nickname:" + comment.passport.nickname + " 裁剪过为：" + NetworkUtils2.trimNickname(comment.passport.nickname));

            // Reply tap: it requires login, syncs the account once, records this row's nested
            // adapter as replyTarget and opens the input by clicking the publish view. The reply
            // id is this top-level comment's id.
            ImageView replyImage = (ImageView) ViewHolderUtils.findView(view, R.id.reply);
            replyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserUtils.isLogin(getActivity())) {
                        ActivityNavigator.goToLogin(getActivity());
                    } else {
                        if (!UserUtils.loginCheckEnabled) {
                            syncAccountInfo();
                        }
                        replyTarget = (ReplyAdapter) replyListView.getAdapter();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                publishCommentView.performClick();
                            }
                        });
                        CommentService.setReplyId(commentId);

                    }
                }
            });
            TextView timeView = (TextView) ViewHolderUtils.findView(view, R.id.create_time);
            Log.i("comment", "" + comment.create_time);
            // create_time is taken as epoch milliseconds, formatted as a full date-time and then
            // passed to formatPostTime with a date pattern for display.
            String date = DateUtils2.formatFullDateTime(new Date(comment.create_time));
            timeView.setText(DateUtils2.formatPostTime(date, "yyyy-MM-dd"));
            TextView contentView = (TextView) ViewHolderUtils.findView(view, R.id.comment_content);
            contentView.setText(comment.content);
            // Long-press on the text records which view opened the menu so the copy item knows
            // what to copy.
            contentView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    MenuInflater inflater = getActivity().getMenuInflater();
                    inflater.inflate(R.menu.comment_list_menu, menu);
                    selectedView = v;
                }
            });
            final TextView supportCountView = (TextView) ViewHolderUtils.findView(view, R.id.supportCount);
            supportCountView.setText("" + comment.support_count);

            final ImageView supportImage = (ImageView) ViewHolderUtils.findView(view,
                    R.id.supportImage);
            // Shows the filled icon only for comments liked in this instance whose count is above
            // zero; everything else shows the outline.
            if (supportedCommentIds.contains(commentId) && comment.support_count > 0) {
                supportImage.setImageResource(R.mipmap.match_ic_favourite_press);
            } else {
                supportImage.setImageResource(R.mipmap.match_ic_favourite_nor);
            }
            supportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // On success the local count is incremented and the icon filled without
                        // reloading; request failures are ignored, and a CyanException thrown
                        // synchronously is printed.
                        CyanSdk.getInstance(getActivity()).commentAction(topicId, comment.comment_id, CyanSdk.CommentActionType.DING,
                                new CyanRequestListener() {
                                    @Override
                                    public void onRequestFailed(CyanException e) {

                                    }

                                    @Override
                                    public void onRequestSucceeded(Object response) {
                                        comment.support_count++;
                                        supportCountView.setText("" + comment.support_count);
                                        supportImage.setImageResource(R.mipmap.match_ic_favourite_press);
                                        supportedCommentIds.add(commentId);
                                    }
                                });
                    } catch (CyanException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Nested reply rows of one top-level comment; parentId is that comment's id and decides
     * whether a reply addresses the parent directly.
     */
    private class ReplyAdapter extends BaseListAdapter2<Comment> {
        public long parentId = 0;

        ReplyAdapter(final Context context, final List<Comment> comments, long parentCommentId) {
            super(context, comments);
            parentId = parentCommentId;
            for (final Comment c : comments) {
                nicknameMap.put(c.comment_id, NetworkUtils2.trimNickname(c.passport.nickname));
            }

        }

        @Override
        public void addItems(List<Comment> replies) {
            for (final Comment c : replies) {
                nicknameMap.put(c.comment_id, NetworkUtils2.trimNickname(c.passport.nickname));
            }
            super.addItems(replies);
        }

        //添加评论
        @Override
        public void addItem(Comment comment) {
            // Registering the new reply's nickname lets later replies to it show whom they answer.
            nicknameMap.put(comment.comment_id, NetworkUtils2.trimNickname(comment.passport.nickname));
            super.addItem(comment);
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.comments_reply_list_item;
        }

        @Override
        protected void bindView(final View view, int position) {
            final Comment comment = getItem(position);
            // Tapping a reply starts a reply to that reply: the same nested adapter becomes the
            // target while the reply id is this reply's id, so the new post lands in this list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserUtils.isLogin(getActivity())) {
                        ActivityNavigator.goToLogin(getActivity());
                        return;
                    } else {
                        if (!UserUtils.loginCheckEnabled) {
                            syncAccountInfo();
                        }
                        replyTarget = ReplyAdapter.this;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                publishCommentView.performClick();
                            }
                        });
                        CommentService.setReplyId(comment.comment_id);
                    }
                }
            });

            String nickName = NetworkUtils2.trimNickname(comment.passport.nickname);
            String _nickName = nickName;
            // Direct replies (reply_id 0 or the parent's id) render as "nick:content"; others
            // insert the reply label and the target's nickname, or fall back to "nick:content"
            // when that name is unknown. Example: "Ann" replying "hi" to the parent gives
            // "Ann:hi".
            if (comment.reply_id == 0 || comment.reply_id == parentId) {
                _nickName += ":" + comment.content;
            } else {
                int len = 0;
                // A missing map entry makes get return null, the resulting exception is caught and
                // len stays 0, which drops the label and target name.
                try {
                    len = nicknameMap.get(comment.reply_id).toString().length();
                } catch (Exception e) {

                }
                if (len != 0) {
                    _nickName += getString(R.string.reply);
                    _nickName += nicknameMap.get(comment.reply_id).toString();
                }
                _nickName += ":" + comment.content;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(_nickName);

            // Span offsets walk the text pieces in the order they were appended. Example with a
            // two-character label, "Ann" replying "hi" to "Bo": text length 10, nickname [0,3),
            // label [3,5), target [5,7), colon [7,8), content [8,10).
            int start = 0;
            int end = NetworkUtils2.trimNickname(comment.passport.nickname).length();
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#834ba5"));
            builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
            // Direct reply: only the colon follows the nickname, so it takes the single character
            // at [end,end+1).
            if (comment.reply_id == 0 || comment.reply_id == parentId) {
                start += 1;
                end += 1;
                ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#834ba5"));
                builder.setSpan(blackSpan, start - 1, start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // The target nickname length is looked up again the same way so the spans match
                // the text built above.
                int l = 0;
                try {
                    l = nicknameMap.get(comment.reply_id).toString().length();
                } catch (Exception e) {

                }
                if (l != 0) {
                    // the two-character reply label between both nicknames
                    start += 2;
                    end += 2;
                    ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
                    builder.setSpan(blackSpan, start - 2, start,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    end += l;
                    redSpan = new ForegroundColorSpan(Color.parseColor("#834ba5"));
                    builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = end;
                }

                start += 1;
                end += 1;
                ForegroundColorSpan colonSpan = new ForegroundColorSpan(Color.parseColor("#834ba5"));
                builder.setSpan(colonSpan, start - 1, start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The content span is measured back from the final end, so it always covers the last
            // content.length() characters.
            end += comment.content.length();
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
            builder.setSpan(blackSpan, end - comment.content.length(), end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ((TextView) ViewHolderUtils.findView(view, R.id.reply_content)).setText(builder);
        }

    }

    /**
     * Copy puts the selected view's text on the clipboard and shows a toast only when reading it
     * back matches; empty text is skipped, and the base method is called for every item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.copy:
                if (selectedView != null && selectedView instanceof TextView) {
                    String content = "" + ((TextView) selectedView).getText();
                    if (!StringUtil.isEmpty(content)) {
                        ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clip != null) {
                            clip.setText(content);
                            if (clip.getText().equals(content)) {
                                Toast.makeText(getActivity(), R.string.content_has_been_copied, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Receives the View visibility constant each time setListVisibility runs while the fragment is
     * added.
     */
    public interface OnVisibilityChangedListener {
        public void onVisibilityChanged(int visibility);
    }

    public void setVisibilityListener(OnVisibilityChangedListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Does nothing unless the fragment is added; the header follows only for news, and the
     * listener is told even when the list view is missing.
     */
    public void setListVisibility(int visible) {
        if (isAdded()) {
            if (commentList != null) {
                commentList.setVisibility(visible);
            }
            if (commentCategory.equals("news_comment")) {
                if (commentListHeader != null) {
                    commentListHeader.setVisibility(visible);
                }
            }
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visible);
            }
        }
    }

    /**
     * False whenever the fragment is not added or the list has not been bound.
     */
    public boolean isListVisible() {
        return isAdded() && commentList != null && commentList.getVisibility() == View.VISIBLE;
    }

    //刷新评论总数
    private void refreshCommentCount() {
        // Requests the count only when the count view's own visibility flag is VISIBLE, then
        // writes it plainly and in brackets into the header. Example: 42 shows "42" and "(42)".
        if (CyanSdk.getInstance(getActivity()) != null) {
            if (commentCountView.getVisibility() == View.VISIBLE) {
                CyanSdk.getInstance(getActivity()).getCommentCount(commentId, "", 0,
                        new CyanRequestListener<TopicCountResp>() {

                            @Override
                            public void onRequestFailed(CyanException e) {

                            }

                            @Override
                            public void onRequestSucceeded(TopicCountResp response) {
                                handleCommentCount(response);
                            }

                            public void handleCommentCount(TopicCountResp resp) {
                                commentCountView.setText(String.valueOf(resp.count));
                                commentCountInHeader.setText("(" + String.valueOf(resp.count) + ")");
                            }
                        });
            }
        }
    }
}
