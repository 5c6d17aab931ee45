/*
 * Shows and edits the comment thread of one topic through the CyanSdk client that CommentService
 * supplies. onCreateView reads its settings from saved state and arguments, sets which parts are
 * visible, creates the CommentService and calls loadTopic. loadTopic turns the string commentId
 * into a numeric topicId, then loads the count and the first page and wires pull-to-refresh and
 * the publish panel. Both adapters write to a shared nicknames map that reply rows read, and
 * pendingReplyAdapter carries the tapped reply list until the published reply comes back. The host
 * can toggle the list with setListVisibility and hear about it through VisibilityListener.
 */
package com.ralreren.albatross.news;

import android.content.Context;
import android.content.Intent;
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
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.mine.LoginActivity;
import com.ralreren.albatross.activity.race.RaceDetailActivity;
import com.ralreren.albatross.custom.adapter.BaseListAdapter;
import com.ralreren.albatross.custom.view.ResizeLayout;
import com.ralreren.albatross.fragment.BaseFragmentV1;
import com.ralreren.albatross.services.CommentService;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ViewFinder;
import com.ralreren.albatross.utils.user.UserUtils;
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

public class CommentsFragment extends BaseFragmentV1 {

    private String TAG = "CommentsFragment";
    /**
     * Stays -1 until the topic response arrives; loadComments and the support action send this
     * value, so they only make sense after handleTopicLoaded has run.
     */
    private long topicId = -1;
    /**
     * String key of the topic. While it is null or empty, loadTopic does nothing, so no comments
     * are fetched.
     */
    private String commentId = "";
    private CommentService commentService;
    private CyanSdk cyanSdk;
    /**
     * hasCommentCount shows the clickable count bar; hideComment starts with the list collapsed.
     * Both are saved in onSaveInstanceState so they survive recreation.
     */
    private boolean hasCommentCount = false, hideComment = false;
    private PullToRefreshListView commentList;
    private List<Comment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private View emptyView;
    private TextView commentCount, commentCountInHeader;
    private ImageView commentButton;
    private RelativeLayout commentListHeader;
    private View rootView;
    private View commentCountContainer;
    /**
     * Compared against "news_comment" and "race_comment"; the category decides whether the list
     * header is shown and whether the comment button collapses the list.
     */
    private String commentCategory = "news_comment";
    /**
     * Set by a reply tap to the reply list under the tapped comment; appendComment adds the
     * published reply to it and then clears it.
     */
    private ReplyAdapter pendingReplyAdapter;
    private View publishCommentContainer;
    private View publishCommentView;
    private ResizeLayout postContainer;
    /**
     * The comment TextView whose context menu was opened last; onContextItemSelected copies its
     * text.
     */
    private View longClickedView;
    private VisibilityListener visibilityListener;

    /**
     * Maps a comment id to its author's nickname and is filled by both adapters, so a reply row
     * can name the comment it answers. It is never cleared, so entries from earlier pages stay
     * available.
     */
    private Map<Long, String> nicknames = new HashMap<>();
    /**
     * Held only in memory and not saved with the instance state. It marks comments this fragment
     * has already supported, so rebinding a row keeps the pressed icon.
     */
    private HashSet<Long> supportedCommentIds = new HashSet<>();

    /**
     * On success it sets the global UserUtils.cyanLoggedIn flag, so later reply taps skip
     * ensureAccountInfo. An error leaves the flag false, so the next tap tries again.
     */
    private CallBack accountCallback = new CallBack() {

        @Override
        public void success() {
            UserUtils.cyanLoggedIn = true;
        }

        @Override
        public void error(CyanException err) {

        }
    };


    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private long minuteMillis = 60 * 1000, hourMillis = 60 * minuteMillis, dayMillis = 24 * hourMillis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The inflated tree is kept in rootView and reused when the view is created again, so the
        // settings and the first load below run once per fragment instance. onDestroyView detaches
        // the tree so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.comments_list, null);

            initViews(rootView);

            emptyView = inflater.inflate(R.layout.comments_emptyview, null);
            if (savedInstanceState != null) {
                commentId = savedInstanceState.getString("extra_comment_id");
                hasCommentCount = savedInstanceState.getBoolean("extra_has_commment_count", false);
                hideComment = savedInstanceState.getBoolean("extra_hide_commment", false);
                commentCategory = savedInstanceState.getString("extra_comment_catogory", "news_comment");
            }
            // Arguments are read after saved state, so a key present in both takes the argument's
            // value; a key missing from the arguments keeps the restored value.
            if (getArguments() != null) {
                commentId = getArguments().getString("extra_comment_id", commentId);
                hasCommentCount = getArguments().getBoolean("extra_has_commment_count", hasCommentCount);
                hideComment = getArguments().getBoolean("extra_hide_commment", hideComment);
                commentCategory = getArguments().getString("extra_comment_catogory", commentCategory);
            }


            // With the count bar shown, tapping it toggles the list through setListVisibility, so
            // the host listener also hears about it.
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

            // The header is tied to the list only for "news_comment". The race category hides the
            // header below in every case.
            if (hideComment) {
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

            // For "race_comment" the comment button gets no click handler; for other categories
            // the button collapses the list.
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

            // Has to exist before loadTopic, which returns early while commentService is null.
            commentService = new CommentService(getActivity());
            loadTopic(commentId);
        }

        return rootView;
    }

    /**
     * Lets the host switch topics after creation. A null or empty id is ignored, and before
     * onCreateView the id is only stored, because loadTopic returns early until the service
     * exists.
     */
    public void setCommentId(String commentId) {
        if (commentId != null && commentId.length() > 0) {
            this.commentId = commentId;
            loadTopic(commentId);
        }
    }

    /**
     * Asks the service to resolve the string id to a topic, then does all SDK setup in the success
     * handler. A failed request leaves topicId at -1 and the list empty, with no retry.
     */
    private void loadTopic(String commentId) {
        if (commentService == null) {
            return;
        }
        if (commentId == null || commentId.length() <= 0) {
            return;
        }

        commentService.loadTopic(getActivity(), this.commentId, "", "",
                new CyanRequestListener() {

                    @Override
                    public void onRequestSucceeded(Object response) {
                        TopicLoadResp resp = (TopicLoadResp) response;
                        handleTopicLoaded(resp);
                    }

                    @Override
                    public void onRequestFailed(CyanException error) {

                    }

                    // The order matters: cyanSdk has to be set before refreshCommentCount and
                    // loadComments, which both use it. The whole setup is skipped if the fragment
                    // has lost its activity while the request was running.
                    public void handleTopicLoaded(TopicLoadResp resp) {
                        topicId = resp.topic_id;
                        Log.i(TAG, "topicId=" + topicId);

                        if (getActivity() != null) {
                            cyanSdk = commentService.getCyanSdk(getActivity());


                            refreshCommentCount();
                            loadComments(false);

                            // Pulling down reloads page 0 and refreshes the count; pulling up
                            // appends the next page.
                            commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                                @Override
                                public void onPullDownToRefresh(
                                        PullToRefreshBase<ListView> refreshView) {
                                    loadComments(false);
                                    refreshCommentCount();
                                    // This second count request only writes a log line when the
                                    // host is a RaceDetailActivity; the displayed count comes from
                                    // refreshCommentCount.
                                    cyanSdk.getCommentCount(CommentsFragment.this.commentId, "", 0,
                                            new CyanRequestListener() {

                                                @Override
                                                public void onRequestSucceeded(
                                                        Object response) {
                                                    TopicCountResp resp = (TopicCountResp) response;
                                                    handleCountResponse(resp);
                                                }

                                                @Override
                                                public void onRequestFailed(
                                                        CyanException error) {

                                                }

                                                public void handleCountResponse(
                                                        TopicCountResp resp) {
                                                    if (getActivity() instanceof RaceDetailActivity && (getActivity() != null)) {
                                                        Log.i(TAG, "请求成功getTopicId，mCommentId＝" + CommentsFragment.this.commentId + ",count=" + resp.count);
                                                    }
                                                }
                                            });
                                }

                                @Override
                                public void onPullUpToRefresh(
                                        PullToRefreshBase<ListView> refreshView) {
                                    loadComments(true);
                                }
                            });

                            // The publish panel posts to topicId. Its callback inserts the new
                            // comment locally and reloads the count instead of reloading the page.
                            commentService.initPublishPanel(getActivity(), publishCommentContainer, postContainer, topicId,
                                    new CommentService.CommentListener() {

                                        @Override
                                        public void onCommentPublished(Comment comment,
                                                    CommentService.CommentType type) {
                                            appendComment(comment, type);
                                            refreshCommentCount();
                                            if (!hasCommentCount && "race_comment".equals(commentCategory)) {
                                                CommentService service = new CommentService(getActivity());
                                                service.getCyanSdk(getActivity()).getCommentCount(CommentsFragment.this.commentId, "", 0, new CyanRequestListener() {

                                                    @Override
                                                    public void onRequestSucceeded(Object response) {
                                                        TopicCountResp resp = (TopicCountResp) response;
                                                        handleCountResponse(resp);
                                                    }

                                                    @Override
                                                    public void onRequestFailed(CyanException error) {

                                                    }

                                                    public void handleCountResponse(TopicCountResp resp) {

                                                        String count = "";
                                                        if (resp.count >= 10000) {
                                                            count = resp.count / 10000 + getString(R.string.ten_thousands);
                                                        } else {
                                                            count = "" + resp.count;
                                                        }

                                                    }
                                                });
                                            }

                                            if (type == CommentService.CommentType.COMMENT_TYPE_REPLY) {
                                            }
                                        }
                                    });
                        }

                    }
                });

    }

    /**
     * Looks up the views that the rest of the fragment uses; it must run before any visibility
     * setup in onCreateView.
     */
    private void initViews(View parent) {
        commentList = (PullToRefreshListView) parent.findViewById(R.id.comment_list);
        commentButton = (ImageView) parent.findViewById(R.id.comment_bt);
        commentListHeader = (RelativeLayout) parent.findViewById(R.id.comment_list_header);
        commentCountInHeader = (TextView) parent.findViewById(R.id.comment_count_in_header);
        commentCountContainer = parent.findViewById(R.id.comment_count_container);
        commentCount = (TextView) parent.findViewById(R.id.comment_count);
        publishCommentContainer = parent.findViewById(R.id.publish_comment_container);
        publishCommentView = parent.findViewById(R.id.publish_comment);
        postContainer = (ResizeLayout) parent.findViewById(R.id.comments_toolbar_post_container);
    }

    /**
     * Uses the same keys onCreateView reads back, so collapsed state, category and topic survive
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_comment_id", commentId);
        outState.putBoolean("extra_has_commment_count", hasCommentCount);
        outState.putBoolean("extra_hide_commment", hideComment);
        outState.putString("extra_comment_catogory", commentCategory);
    }

    /**
     * append=false fetches page 0 and replaces the adapter; append=true fetches the page after the
     * adapter's current one and adds to it. Both paths end the refresh animation, including on
     * error.
     */
    private void loadComments(boolean append) {
        if (append) {
            Log.i(TAG, "请求loadData,topicid=" + topicId);
            // Example: if the adapter reports current page 2, page 3 is requested. Without an
            // adapter it asks for page 1.
            cyanSdk.getTopicComments(topicId, CyanSdk.config.comment.pagesize,
                    (adapter != null ? adapter.getCurrentPage() : 0) + 1,
                    CyanSdk.config.ui.style, CyanSdk.config.ui.order,
                    CyanSdk.config.ui.depth, CyanSdk.config.ui.sub_size,
                    new CommentService.ResultCallback<TopicCommentsResp>() {

                        @Override
                        public void onSuccess(TopicCommentsResp resp) {
                            commentList.onRefreshComplete();
                            Log.i(TAG, "comments_data" + resp.comments);
                            // comments now holds only this page, not the whole list; the adapter
                            // keeps the accumulated rows. A null result becomes an empty list, so
                            // size() below is safe.
                            comments = resp.comments;
                            if (comments == null) {
                                comments = new LinkedList<Comment>();
                            }
                            if (adapter != null) {
                                adapter.addItems(comments);
                            }
                            // A page shorter than pagesize means there is nothing more to load, so
                            // pull-up is turned off by allowing only pull-down. Example: pagesize
                            // 30 and 12 results switch the mode; exactly 30 keep it.
                            if (comments.size() < CyanSdk.config.comment.pagesize) {
                                commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                        }

                        @Override
                        public void onError(CyanException err) {
                            commentList.onRefreshComplete();
                        }
                    });

        } else {

            cyanSdk.getTopicComments(topicId, CyanSdk.config.comment.pagesize, 0,
                    CyanSdk.config.ui.style, CyanSdk.config.ui.order,
                    CyanSdk.config.ui.depth, CyanSdk.config.ui.sub_size,
                    new CommentService.ResultCallback<TopicCommentsResp>() {

                        @Override
                        public void onSuccess(TopicCommentsResp resp) {
                            commentList.onRefreshComplete();

                            comments = resp.comments;
                            Log.i(TAG, "下拉刷新topicId=" + topicId + ",commentList=" + comments);

                            if (comments == null) {
                                comments = new LinkedList<Comment>();
                            }

                            // A fresh adapter on each full reload drops earlier pages and restarts
                            // its page count, which the append path uses as its page number.
                            adapter = new CommentAdapter(getActivity(), comments);
                            commentList.setAdapter(adapter);
                            commentList.setEmptyView(emptyView);

                            // 评论个数少于列表个数，设置下拉启动方式
                            if (comments.size() < CyanSdk.config.comment.pagesize) {
                                commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }

                        @Override
                        public void onError(CyanException err) {
                            commentList.onRefreshComplete();
                        }
                    });
        }
    }

    /**
     * Replies go into the reply list the user tapped; new top-level comments go to the top of the
     * main list. If no reply list is pending, the reply is not shown locally until the next
     * reload.
     */
    private void appendComment(Comment comment, CommentService.CommentType type) {
        if (type == CommentService.CommentType.COMMENT_TYPE_REPLY) {
            if (pendingReplyAdapter != null) {
                pendingReplyAdapter.addItem(comment);
                // Cleared after one use, so a later top-level comment or an untargeted reply
                // cannot go into an old reply list.
                pendingReplyAdapter = null;
            }

            if (adapter != null) {
                // Rebinding the outer rows lets the reply list under each comment be rebuilt.
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                adapter.insertItem(0, comment);
            }
        }
    }

    /**
     * Without an app login it opens LoginActivity. Otherwise it sends the user's id, avatar and
     * nickname to the SDK, and the result comes back through accountCallback.
     */
    private void ensureAccountInfo() {
        if (!UserUtils.isLogin(getActivity())) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.isv_refer_id = UserUtils.getUserId(getContext());
            accountInfo.img_url = UserUtils.getAvatarUrl(getContext());
            accountInfo.nickname = UserUtils.getNickname(getContext());

            cyanSdk.setAccountInfo(accountInfo, accountCallback);
        }

    }

    /**
     * Shows the replies nested under one top-level comment. Every item it gets is recorded in
     * nicknames, so replies to replies can name their target.
     */
    private class ReplyAdapter extends BaseListAdapter<Comment> {

        /**
         * Id of the top-level comment that owns this list. A reply whose reply_id equals it
         * answers the top-level comment itself, so no reply prefix is shown.
         */
        public long parentCommentId = 0;

        ReplyAdapter(Context context, List<Comment> data, long pCommentId) {
            super(context, data);
            this.parentCommentId = pCommentId;
            if (data != null) {
                for (Comment comment : data) {
                    nicknames.put(comment.comment_id, comment.passport.nickname);
                }
            }
        }

        @Override
        public void addItems(List<Comment> data) {
            for (Comment comment : data) {
                nicknames.put(comment.comment_id, comment.passport.nickname);
            }
            super.addItems(data);
        }

        @Override
        public void addItem(Comment data) {
            nicknames.put(data.comment_id, data.passport.nickname);
            super.addItem(data);
        }

        @Override
        protected int getItemLayoutId(int type) {
            return R.layout.comments_reply_list_item;
        }

        /**
         * A tap on a reply row starts a reply to that reply; the row text is nickname, an optional
         * reply label with the target's name, a colon and the content, each range coloured
         * separately.
         */
        @Override
        protected void bindView(View view, int position) {
            final Comment comment = (Comment) getItem(position);
            TextView replyContent = (TextView) ViewFinder.find(view, R.id.reply_content);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!UserUtils.isLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        if (!UserUtils.cyanLoggedIn) {
                            ensureAccountInfo();
                        }

                        AccountInfo account = cyanSdk.getAccountInfo();
                        // Compares the logged-in SDK account with the reply's author, so the user
                        // cannot reply to their own reply.
                        if (account.isv_refer_id.equals(comment.passport.isv_refer_id)) {
                            // 不能给自己回复
                            return;
                        }
                        // Stored so that appendComment puts the published reply into this same
                        // list.
                        pendingReplyAdapter = ReplyAdapter.this;

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Clicking the publish view opens the editor for the reply.
                                publishCommentView.performClick();
                            }
                        });

                        commentService.setReplyCommentId(comment.comment_id);
                    }
                }
            });

            String text = comment.passport.nickname;
            // reply_id 0 or the parent's id gives "nick:content". Any other id gives "nick" plus
            // the reply label plus the target's nickname, then ":content".
            if (comment.reply_id == 0 || comment.reply_id == parentCommentId) {
                text += ":" + comment.content;
            } else {
                int length = 0;
                // A reply_id missing from nicknames makes get return null, and the exception is
                // swallowed, so length stays 0 and the reply label and name are left out.
                try {
                    length = nicknames.get(comment.reply_id).toString().length();
                } catch (Exception e) {
                }

                if (length != 0) {
                    text += getString(R.string.reply);
                    text += nicknames.get(comment.reply_id).toString();
                }
                text += ":" + comment.content;
            }

            // Span offsets follow the text built above. Example with nickname "Ann", target "Bob"
            // and content "hi": "Ann" at 0–3 grey, label at 3–5, "Bob" at 5–8 grey, ":" at 8–9,
            // "hi" at 9–11 dark.
            SpannableStringBuilder textSpanny = new SpannableStringBuilder(text);

            int start = 0, end = comment.passport.nickname.length();
            textSpanny.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (comment.reply_id != 0 && comment.reply_id != parentCommentId) {
                // The offsets take the reply label to be exactly two characters; a label of
                // another length shifts every later colour range.
                start = end + 2;
                int length = 0;
                try {
                    length = nicknames.get(comment.reply_id).toString().length();
                } catch (Exception e) {
                }

                if (length != 0) {
                    textSpanny.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start - 2, start,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    end = start + length;
                    textSpanny.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), end - length, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // When the target name was unknown, end is still the nickname's length, so the
                // colon is coloured at the right place, as in "Ann:hi" with ":" at 3–4.
                textSpanny.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                end += 1;

            } else {
                textSpanny.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                end += 1;
            }

            // The content is coloured from just after the colon to the end of the text.
            textSpanny.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), end, end + comment.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            replyContent.setText(textSpanny);
        }
    }

    /**
     * Main list of top-level comments. Each row holds its own nested reply list, a reply button,
     * the time, copyable content and a support button.
     */
    private class CommentAdapter extends BaseListAdapter<Comment> {

        CommentAdapter(Context context, List<Comment> data) {
            super(context, data);
            for (Comment cmt : data) {
                nicknames.put(cmt.comment_id, cmt.passport.nickname);
            }
        }

        @Override
        public void addItems(List<Comment> data) {
            for (Comment cmt : data) {
                nicknames.put(cmt.comment_id, cmt.passport.nickname);
            }
            super.addItems(data);
        }

        @Override
        protected int getItemLayoutId(int type) {
            return R.layout.comments_list_item;
        }

        @Override
        protected void bindView(View view, final int position) {
            final Comment comment = (Comment) getItem(position);
            final long commentId = comment.comment_id;


            final ListView replyList = (ListView) ViewFinder.find(view, R.id.replyList);
            // A new ReplyAdapter is built from the comment's nested comments on every bind, with
            // this comment's id as the parent. The list is hidden when there are no replies.
            replyList.setAdapter(new ReplyAdapter(getContext(), comment.comments, comment.comment_id));
            if (comment.comments != null && comment.comments.size() > 0) {
                replyList.setVisibility(View.VISIBLE);
            } else {
                replyList.setVisibility(View.GONE);
            }
            ImageView userImg = (ImageView) ViewFinder.find(view, R.id.user_img);
            // The avatar is set from the URL string through setImageURI, so how it loads depends
            // on the ImageView used in the row layout.
            userImg.setImageURI(Uri.parse(comment.passport.img_url));

            TextView name = (TextView) ViewFinder.find(view, R.id.nickname);
            name.setText(comment.passport.nickname);

            ImageView reply = (ImageView) ViewFinder.find(view, R.id.reply);
            reply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!UserUtils.isLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        if (!UserUtils.cyanLoggedIn) {
                            ensureAccountInfo();
                        }
                        AccountInfo account = cyanSdk.getAccountInfo();
                        if (account.isv_refer_id.equals(comment.passport.isv_refer_id)) {
                            // 不能给自己回复
                            return;
                        }

                        // Keeps the reply list of this row, so a published reply appears under the
                        // comment that was answered.
                        pendingReplyAdapter = (ReplyAdapter) replyList.getAdapter();

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                publishCommentView.performClick();
                            }
                        });

                        commentService.setReplyCommentId(commentId);
                    }
                }
            });
            TextView createTime = (TextView) ViewFinder.find(view, R.id.create_time);

            Log.i("comment", "" + comment.create_time);
            // create_time is passed to Date(long) as milliseconds, then formatted and turned into
            // a relative time by DateUtils2.
            createTime.setText(DateUtils2.friendlyTime(DateUtils2.format(new Date(comment.create_time))));

            final TextView content = (TextView) ViewFinder.find(view, R.id.comment_content);
            content.setText(comment.content);
            // The long press menu records which TextView it was opened on, so the copy action
            // knows what text to take.
            content.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    getActivity().getMenuInflater().inflate(R.menu.comment_list_menu, menu);
                    longClickedView = v;
                }

            });

            final TextView supportCount = (TextView) ViewFinder.find(view, R.id.supportCount);
            supportCount.setText(comment.support_count + "");

            final ImageView supportImage = (ImageView) ViewFinder.find(view, R.id.supportImage);

            // The icon is shown pressed only if this fragment supported the comment and the count
            // is above zero.
            if (supportedCommentIds.contains(commentId) && comment.support_count > 0) {
                supportImage.setImageResource(R.mipmap.match_ic_favourite_press);
            } else {
                supportImage.setImageResource(R.mipmap.match_ic_favourite_nor);
            }

            supportImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // On success the count is raised locally, not re-read from the server, and
                        // the comment id is stored, so later rebinds keep the pressed state. A
                        // failure changes nothing.
                        cyanSdk.commentAction(topicId, comment.comment_id,
                                CyanSdk.CommentActionType.DING, new CyanRequestListener() {

                                    @Override
                                    public void onRequestSucceeded(Object response) {
                                        comment.support_count++;
                                        supportCount.setText(comment.support_count + "");
                                        supportImage.setImageResource(R.mipmap.match_ic_favourite_press);

                                        supportedCommentIds.add(commentId);
                                    }

                                    @Override
                                    public void onRequestFailed(CyanException error) {

                                    }

                                });
                    } catch (CyanException e) {
                        e.printStackTrace();
                    }
                }

            });

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops focus from the comment editor when the fragment pauses.
        getView().findViewById(R.id.edit_comment).clearFocus();
    }

    @Override
    public void onDestroyView() {
        // Removes the cached root from its old parent; a view that still has a parent cannot be
        // added again when onCreateView returns it.
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning to landscape hides the soft keyboard and the post container.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                hideEditor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception, for example when the view or service is not ready, is swallowed, so callers
     * need no guard.
     */
    public void hideEditor() {
        try {
            View v = getView().findViewById(R.id.edit_comment);
            commentService.hideSoftInput(getActivity(), v);
            postContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Does nothing while the fragment is not added. The header follows the list only for
     * "news_comment", and the listener is called after the views change.
     */
    void setListVisibility(int visible) {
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
     * False while the fragment is not added or the list view has not been found, whatever the list
     * was set to.
     */
    boolean isListVisible() {
        return isAdded() && commentList != null && commentList.getVisibility() == View.VISIBLE;
    }

    /**
     * Tells the host when setListVisibility changes the list; the value is a View visibility
     * constant such as VISIBLE or GONE.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Reads the count from the server and writes it twice, for example 42 as "42" in the bar and
     * "(42)" in the header. Failures leave the old text.
     */
    private void refreshCommentCount() {
        // Skips while the SDK is not set up yet and when the count TextView itself is not marked
        // VISIBLE.
        if (cyanSdk == null || commentCount.getVisibility() != View.VISIBLE) {
            return;
        }
        cyanSdk.getCommentCount(commentId, "", 0, new CyanRequestListener() {
            @Override
            public void onRequestSucceeded(Object response) {
                TopicCountResp resp = (TopicCountResp) response;
                handleCountResponse(resp);
            }

            @Override
            public void onRequestFailed(CyanException error) {

            }

            public void handleCountResponse(TopicCountResp resp) {
                commentCount.setText(String.valueOf(resp.count));
                commentCountInHeader.setText("(" + String.valueOf(resp.count) + ")");
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.copy:
                // Copies only when the long-pressed view was a TextView with non-empty text.
                if (longClickedView != null && longClickedView instanceof TextView) {
                    final TextView textView = (TextView) longClickedView;
                    final String txt = textView.getText() + "";
                    if (!StringUtils.isEmpty(txt)) {
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cmb != null) {
                            cmb.setText(txt);
                            // The text is read back from the clipboard, and the toast shows only
                            // if it matches what was set.
                            if (cmb.getText().equals(txt)) {
                                Toast.makeText(getActivity(), R.string.content_has_been_copied, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The superclass result is returned for every item, including copy, so the event is not
        // marked as handled here.
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Only one listener is kept; setting a new one replaces the old, and null stops the
     * notifications.
     */
    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}
