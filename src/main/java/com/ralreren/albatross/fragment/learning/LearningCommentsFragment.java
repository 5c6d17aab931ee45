/*
 * Shows a pull-to-refresh list of comments from the Cyan comment SDK and lets a logged-in user
 * post a comment or a reply. Loading runs in two steps: loadTopic turns "video_" plus the detail
 * id into a topicId, and then loadComments pages through that topic's comments. While binding each
 * row, CommentAdapter calls loadReplies, which fetches up to five replies into that row's nested
 * list. Posting goes from onClick to submitComment; if the Cyan account is not yet set,
 * setCyanAccount runs and loginCallBack sends the comment afterwards. The shared fields topicId,
 * pageIndex, isLoadingMore and replyId carry state between these asynchronous callbacks.
 */
package com.ralreren.albatross.fragment.learning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.learning.LearningDetailActivity;
import com.ralreren.albatross.activity.mine.LoginActivity;
import com.ralreren.albatross.adapter.BaseListAdapter;
import com.ralreren.albatross.adapter.compertition.details.ReplyAdapter;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.entity.learn.TeachingAlbumEntity;
import com.ralreren.albatross.entity.user.EventBusEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.KeyboardHeightObserver;
import com.ralreren.albatross.utils.KeyboardUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.loader.DisplayOptions;
import com.ralreren.albatross.utils.image.loader.ImageLoader;
import com.ralreren.albatross.utils.user.CyanUtils;
import com.ralreren.albatross.utils.user.UserUtils;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentReplyResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class LearningCommentsFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = this.getClass().getName();
    private RelativeLayout editCommentLayout;
    private LinearLayout commentInLayout;
    private TextView tvCommentIn;//评论
    private EditText editComment;//输入框
    private ImageView commentClose;//关闭键盘
    private TextView tvSendComment;//发送评论
    private CommentAdapter commentAdapter;
    private PullToRefreshListView listView;
    /**
     * Holds only the page from the latest successful load and is replaced each time; the adapter
     * keeps the accumulated rows.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Stays -1 until loadTopic succeeds; loadComments, loadReplies and submitComment send whatever
     * value is here.
     */
    private long topicId = -1;
    private int pageSize = 50;
    /**
     * Next page to request. A full refresh resets it to 0, and each successful load increments it,
     * so the first pull-up after a refresh asks for page 1 and later pull-ups ask for 2, 3 and so
     * on.
     */
    private int pageIndex = 0;
    /**
     * Read by loadComments to choose between appending a page (true) and replacing the list
     * (false).
     */
    private boolean isLoadingMore = false;//是否点击加载、
    /**
     * 0 posts a top-level comment; the row reply button sets it to that comment's id, and
     * submitComment passes it as the reply target.
     */
    private long replyId = 0; //回复评论id
    private long parentCommentId = 0;//回复时的父评论id
    private CyanUtils cyanUtils;
    private CyanSdk cyanSdk;
    private LearningDetailActivity detailActivity;
    private RaceDetailEntity raceDetail;
    private String commentId;
    private TeachingAlbumEntity teachingAlbum;
    /**
     * Passed to setAccountInfo; success sets UserUtils.cyanLoggedIn, so later sends skip the
     * account step.
     */
    private CallBack loginCallBack = new CallBack() {
        public void success() {
            Log.i(TAG, "畅言单点登录成功");
            UserUtils.cyanLoggedIn = true;
            // Once single sign-on succeeds, the text still in the input box is submitted, so the
            // send that triggered the login is not lost.
            submitComment(editComment);
        }

        // Only logs; submitComment has already made the send button clickable again, so the user
        // can retry.
        public void error(CyanException e) {
            Log.i(TAG, "畅言单点登录失败" + e.j);
        }
    };

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.race_comments_list, null);
    }

    /**
     * Every view field is bound here, and bindListeners and setupListView dereference them, so
     * this must run before both.
     */
    @Override
    public void initViews(View view) {
        editCommentLayout = (RelativeLayout) view.findViewById(R.id.edit_comment_layout);
        commentInLayout = (LinearLayout) view.findViewById(R.id.comment_in_layout);
        tvCommentIn = (TextView) view.findViewById(R.id.tv_comment_in);
        editComment = (EditText) view.findViewById(R.id.edit_comment);
        commentClose = (ImageView) view.findViewById(R.id.comment_close);
        tvSendComment = (TextView) view.findViewById(R.id.tv_send_comment);
        listView = (PullToRefreshListView) view.findViewById(R.id.layout_main_listview);
    }

    /**
     * The isRegistered guard matters because EventBus throws if the same subscriber registers
     * twice. commentAdapter is created here, and setupListView attaches it, so this must run
     * first.
     */
    @Override
    public void initData(Bundle bundle) {
        //注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //畅言单点登录工具类、
        cyanUtils = new CyanUtils(this.getActivity());
        cyanSdk = CyanUtils.getSdk(getContext());
        //评论列表适配器
        commentAdapter = new CommentAdapter(getContext());
    }

    @Override
    public void setupListView(LayoutInflater inflater) {
        listView.setAdapter(commentAdapter);
        listView.setShowIndicator(false);
        listView.setPullToRefreshOverScrollEnabled(false);
        // setupPullLabels also switches the list to Mode.BOTH, which is what enables the pull-up
        // branch of the refresh listener.
        setupPullLabels(listView);
        listView.setRefreshing(true);
    }

    /**
     * 重写父类 每次进来刷新评论
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 only when a host activity is attached and raceDetail is present;
        // loadTopic repeats the null check on raceDetail and its id.
        if (detailActivity != null && raceDetail != null) {
            commentId = raceDetail.getCommentId();
            pageIndex = 0;
            isLoadingMore = false;
            loadTopic();
        }
    }

    @Override
    public void bindListeners() {
        tvCommentIn.setOnClickListener(this);
        commentClose.setOnClickListener(this);
        tvSendComment.setOnClickListener(this);
        // When the keyboard closes by any route, such as the back key, the input row collapses
        // back to the entry bar. onKeyboardShown does nothing.
        KeyboardHeightObserver keyboardHeightObserver = new KeyboardHeightObserver(editCommentLayout);
        keyboardHeightObserver.setCallback(new KeyboardHeightObserver.KeyboardHeightCallback() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {

            }

            @Override
            public void onKeyboardHidden() {
                setInputVisible(false);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "上次更新于" + DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down restarts paging and replaces the list with the first page.
                pageIndex = 0;
                isLoadingMore = false;
                try {
                    loadComments();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex is not reset, so paging continues from the last successful page and
                // the result is appended.
                isLoadingMore = true;
                try {
                    loadComments();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast means this fragment can only attach to a LearningDetailActivity; any other host
        // throws ClassCastException here.
        detailActivity = (LearningDetailActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusEntity entity) {
        if (entity != null) {
            if (entity.isfinished()) {
                teachingAlbum = detailActivity.album;
                loadTopic();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment_in:
                // Resets replyId so the main entry bar always starts a top-level comment, even
                // after a reply was begun.
                replyId = 0;
                openCommentInput();
                break;
            case R.id.comment_close:
                hideCommentInput();
                break;
            case R.id.tv_send_comment:
                // Disabled at once to block double sends; each return path and callback of
                // submitComment makes the button clickable again.
                tvSendComment.setClickable(false);
                submitComment(editComment);
                break;
        }
    }

    /**
     * 打开评论框
     */
    private void openCommentInput() {
        // Checks the app login, not the Cyan login; the Cyan account is set only when the user
        // sends.
        if (UserUtils.isLogin(getActivity())) {
            setInputVisible(true);
            //打开软键盘
            KeyboardUtils.openSoftInput(getActivity());
            KeyboardUtils.focusEditText(getActivity(), editComment);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 设置回复框显示隐藏
     *
     * @param visible
     */
    private void setInputVisible(boolean visible) {
        // The full input row and the collapsed entry bar are mutually exclusive, so exactly one of
        // the two is visible.
        editCommentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        commentInLayout.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 关闭评论框
     */
    private void hideCommentInput() {
        setInputVisible(false);
        //隐藏软键盘
        KeyboardUtils.hideSoftInput(getActivity());
    }

    /**
     * 设置畅言登录账号
     */
    private void setCyanAccount() {
        // Builds the Cyan account from the locally stored user id, avatar and nickname; the result
        // arrives asynchronously in loginCallBack.
        AccountInfo account = new AccountInfo();
        account.isv_refer_id = UserUtils.getUserId(getContext());
        account.img_url = UserUtils.getAvatarUrl(getContext());
        account.nickname = UserUtils.getNickname(getContext());
        Log.i(TAG, "isv_refer_id=" + account.isv_refer_id + "img_url=" + account.img_url + "nickname=" + account.nickname);
        cyanSdk.setAccountInfo(account, loginCallBack);
    }

    /**
     * 提交评论
     *
     * @param comment
     */
    private void submitComment(EditText comment) {
        //如果没有登录、
        if (!UserUtils.cyanLoggedIn) {
            // The account is set asynchronously; the login callback sends the comment.
            setCyanAccount();
            tvSendComment.setClickable(true);
            return;
        }
        // Empty input returns early and must re-enable the send button itself, because it skips
        // the request below.
        if (ToastUtils.isEmpty(comment)) {
            Toast.makeText(getContext(), "您没有输入内容", Toast.LENGTH_SHORT).show();
            tvSendComment.setClickable(true);
            return;
        }
        // Only the trimmed text is sent; the emptiness check above works on the EditText itself.
        String content = comment.getText().toString().trim();
        try {
            Log.i(TAG, "回复id＝" + replyId);
            //发送评论
            cyanSdk.submitComment(topicId, content, replyId, null, 43, 0.0F, null, new CyanRequestListener<SubmitResp>() {
                @Override
                public void onRequestSucceeded(SubmitResp submitResp) {
                    Log.i(TAG, "submitResp" + submitResp.id);
                    // A successful send only closes the input; the list is not reloaded here, so
                    // the new comment appears after the next refresh or resume.
                    hideCommentInput();
                    tvSendComment.setClickable(true);
                }

                @Override
                public void onRequestFailed(CyanException e) {
                    Log.i(TAG, "评论失败" + e.j);
                    // The response can arrive after the fragment detaches, when getContext returns
                    // null, so the toast is skipped then.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                    }
                    tvSendComment.setClickable(true);
                }
            });
        } catch (CyanException e) {
            Log.i(TAG, e.j);
            //确保button点击事件
            tvSendComment.setClickable(true);
        }
    }

    /**
     * 设置上下拉提示文字
     *
     * @param listView
     */
    private void setupPullLabels(PullToRefreshListView listView) {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy edits only the header labels, and (false, true) below edits only
        // the footer labels.
        ILoadingLayout headerLabels = listView.getLoadingLayoutProxy(true, false);
        headerLabels.setPullLabel("下拉可以刷新");
        headerLabels.setRefreshingLabel("正在刷新数据中...");
        headerLabels.setReleaseLabel("松开立即刷新");
        ILoadingLayout footerLabels = listView.getLoadingLayoutProxy(false, true);
        footerLabels.setPullLabel("上拉加载更多的数据");
        footerLabels.setRefreshingLabel("正在加载更多的数据...");
        footerLabels.setReleaseLabel("释放加载更多的数据");
    }

    /**
     * 加载指定主题的评论摘要信息,获取topic_id后，才能获取评论列表
     */
    private void loadTopic() {
        Log.i(TAG, "开始加载评论数据");
        // Without a detail id there is no topic source to ask for, so nothing loads and topicId
        // keeps its old value.
        if (raceDetail == null || raceDetail.getId() == null)
            return;
        Log.i(TAG, "topicSourceId=" + "video_" + raceDetail.getId());
        // The topic source id is "video_" plus the detail id, so id 42 asks for "video_42". On
        // success topicId is stored and the first comment page loads with the caller's pageIndex;
        // on failure only a log is written.
        cyanSdk.loadTopic("video_" + raceDetail.getId(), null, null, null, pageSize, 1, null, null, 0, 0, new CyanRequestListener<TopicLoadResp>() {
            @Override
            public void onRequestSucceeded(TopicLoadResp response) {
                Log.i(TAG, "topicid=" + response.topic_id);
                topicId = response.topic_id;
                loadComments();
            }

            @Override
            public void onRequestFailed(CyanException e) {
                Log.i(TAG, e.getMessage());
            }
        });
    }

    /**
     * 加载评论列表
     */
    private void loadComments() {
        // Example: a pull-down sets pageIndex to 0, page 0 arrives and replaces the list, and
        // pageIndex becomes 1; the next pull-up fetches page 1, appends it, and leaves pageIndex
        // at 2.
        cyanSdk.getTopicComments(topicId, pageSize, pageIndex, null, null, 0, 0, new CyanRequestListener<TopicCommentsResp>() {
            @Override
            public void onRequestSucceeded(TopicCommentsResp topicCommentsResp) {
                Log.i(TAG, "topicCommentsResp.size=" + topicCommentsResp.cmt_sum);
                Log.i(TAG, "commentlist=" + topicCommentsResp.comments);
                pageIndex++;
                comments = topicCommentsResp.comments;
                if (isLoadingMore) {
                    commentAdapter.addData(comments);
                } else {
                    commentAdapter.setData(comments);
                }
                // Both callbacks call onRefreshComplete, so the header or footer spinner stops
                // whether the request succeeds or fails.
                listView.onRefreshComplete();
            }

            @Override
            public void onRequestFailed(CyanException e) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 加载回复
     *
     * @param replyList
     * @param commentId
     * @param userId
     */
    private void loadReplies(final RecyclerView replyList, final int commentId, final String userId) {
        // Rows are recycled, so the list is tagged with the comment id before the request. A
        // response whose id no longer matches the tag is dropped: if a row tagged 10 is rebound to
        // 20 before 10's replies arrive, those replies are ignored.
        replyList.setTag(commentId);
        // Asks for at most 5 replies to this comment.
        cyanSdk.commentReplies(topicId, commentId, 5, 0, null, new CyanRequestListener<CommentReplyResp>() {
            @Override
            public void onRequestSucceeded(CommentReplyResp commentReplyResp) {
                if (!Integer.valueOf(commentId).equals(replyList.getTag())) {
                    return;
                }
                // The reply list is made visible only when at least one reply comes back. On an
                // empty or failed response it stays hidden.
                if (commentReplyResp != null && commentReplyResp.comments != null && commentReplyResp.comments.size() > 0) {
                    replyList.setVisibility(View.VISIBLE);
                    Log.i(TAG, "回复大小" + commentReplyResp.comments.size());
                    // A new ReplyAdapter is built for each response, with the parent comment id
                    // and the author's user id.
                    ReplyAdapter replyAdapter = new ReplyAdapter(getActivity(), commentReplyResp.comments, commentId, userId);
                    replyList.setAdapter(replyAdapter);
                }
            }

            @Override
            public void onRequestFailed(CyanException e) {
                Log.i(TAG, "获取回复失败" + e.getMessage());

            }
        });
    }

    /**
     * 评论列表
     */
    private class CommentAdapter extends BaseListAdapter {
        private CommentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(View convertView, int position) {
            CommentViewHolder holder;
            // The comment is read before the holder check because the reply listener and the
            // bindings below need it on both new and recycled rows.
            final Comment comment = (Comment) dataList.get(position);
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = inflater.inflate(R.layout.comp_details_comment_list_item, null);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.replyButton = (ImageView) convertView.findViewById(R.id.replay);
                holder.replyList = (RecyclerView) convertView.findViewById(R.id.list_comment_replay);
                convertView.setTag(holder);
                Log.i(TAG, "commentid2=" + comment.comment_id + "comment_id=" + comment.comment_id);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind so it captures this row's comment rather
            // than the one the recycled view showed before.
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyId = comment.comment_id;
                    parentCommentId = comment.comment_id;
                    openCommentInput();

                }
            });
            Log.i(TAG, "commentid=" + comment.comment_id + "comment_id=" + comment.comment_id);
            // Loads the author's avatar at size 100 into the Fresco view.
            ImageLoader.getInstance().display(context, new DisplayOptions.ImageRequestBuilder().setUrl(comment.passport.img_url).setSize(100).setView(holder.avatar).build());
            Log.i(TAG, "评论头像" + comment.passport.img_url);
            holder.name.setText(comment.passport.nickname);
            Log.i(TAG, "评论时间" + new Date(comment.create_time));
            // create_time is read as epoch milliseconds by Date, then formatted and turned into
            // friendly text.
            holder.time.setText(DateUtils2.toFriendlyTime(DateUtils2.formatDate(new Date(comment.create_time))));
            holder.content.setText(comment.content);
            // Clearing and hiding the reply list first stops a recycled row from showing the
            // previous comment's replies until its own replies arrive.
            holder.replyList.setAdapter(null);
            holder.replyList.setVisibility(View.GONE);
            // The long comment id is narrowed to int here, and loadReplies uses that same int as
            // both the request id and the view tag.
            loadReplies(holder.replyList, (int) comment.comment_id, String.valueOf(comment.passport.user_id));
            return convertView;
        }
    }

    //评论holder
    private class CommentViewHolder {
        private SimpleDraweeView avatar;
        private TextView name;
        private TextView time;
        private TextView content;
        private ImageView replyButton;
        private RecyclerView replyList;
    }


}
