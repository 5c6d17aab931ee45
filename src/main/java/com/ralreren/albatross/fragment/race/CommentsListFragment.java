/*
 * Shows the comment thread for the race held by the hosting RaceDetailActivity through the Cyan
 * comment SDK, and lets a logged-in user post a comment or a reply. Each onResume reads the race
 * from the activity, loads the topic keyed by "video_" plus the race id, stores the returned
 * topicId and then fetches page 0 of comments. Pull-down reloads page 0, and pull-up requests the
 * next page and appends it. Every bound row also fetches the replies for its comment into a nested
 * list. The fields topicId, page, isLoadingMore and replyId are shared by these asynchronous
 * callbacks, and topicId stays -1 until a topic load succeeds.
 */
package com.ralreren.albatross.fragment.race;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.mine.LoginActivity;
import com.ralreren.albatross.activity.race.RaceDetailActivity;
import com.ralreren.albatross.adapter.BaseListAdapter;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.entity.user.EventBusEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.image.loader.ImageLoader;
import com.ralreren.albatross.utils.image.loader.ImageRequest;
import com.ralreren.albatross.utils.KeyboardUtils;
import com.ralreren.albatross.utils.KeyboardHeightObserver;
import com.ralreren.albatross.utils.user.CyanUtils;
import com.ralreren.albatross.utils.user.UserUtils;
import com.ralreren.albatross.utils.ToastUtils;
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

import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class CommentsListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Prompt bar that opens the input panel; toggleCommentInput keeps it visible exactly when
     * editCommentLayout is hidden.
     */
    private LinearLayout commentInLayout;

    private TextView tvCommentIn;

    //评论列表
    private PullToRefreshListView listView;

    /**
     * Input panel whose visibility is always the opposite of commentInLayout;
     * KeyboardHeightObserver also watches it.
     */
    private RelativeLayout editCommentLayout;

    private EditText editComment;

    private ImageView commentClose;

    private TextView tvSendComment;

    /**
     * Runtime class name, used as the tag for every log line in this fragment.
     */
    private String logTag = getClass().getName();

    /**
     * Created in initData and attached in setupListView; loadComments either replaces or extends
     * its rows.
     */
    private CommentAdapter adapter;

    /**
     * After a load this holds only the page last returned by the server, while the adapter keeps
     * the accumulated rows.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    //畅言相关
    private long topicId = -1;
    /**
     * Number of comments per request, passed to both loadTopic and getTopicComments.
     */
    private int pageSize = 50;
    /**
     * Page index sent to getTopicComments; reset to 0 on resume and on pull-down, and incremented
     * on pull-up.
     */
    private int page = 0;

    private RaceDetailEntity raceDetail;
    private CyanUtils cyanUtils;
    private CyanSdk cyanSdk;

    /**
     * Read by loadComments to decide whether the result is appended or replaces the list; only
     * pull-up sets it to true.
     */
    private boolean isLoadingMore = false; //是否是上啦加载更多
    /**
     * 0 sends a top-level comment; a row's reply button sets it to that comment's id, and the
     * prompt bar resets it to 0.
     */
    private long replyId = 0; //回复评论时的回复id
    private long targetCommentId = 0;
    private RaceDetailActivity raceDetailActivity;

    private String commentId; //评论Id

    /**
     * Receives the result of setAccountInfo in registerCyanAccount. On success it sets the shared
     * flag and calls submitComment again, so the text typed before registration is sent without
     * another tap. On failure it only logs and leaves the flag false, so the next send tries
     * registration again.
     */
    private CallBack cyanLoginCallback = new CallBack() {
        @Override
        public void success() {
            //单点登陆成功后可进行对评论操作
            Log.i(logTag, "畅言单点登录成功");
            UserUtils.cyanLoggedIn = true; //单点登录成功
            submitComment(editComment);
        }

        @Override
        public void error(CyanException e) {
            Log.i(logTag, "畅言单点登录失败" + e.j);
        }
    };

    @Override
    public View createView(LayoutInflater inflater) {
        // With a null root, no layout params from a parent are applied to the inflated view.
        return inflater.inflate(R.layout.race_comments_list, null);
    }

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

    @Override
    public void initData(Bundle savedInstanceState) {
        cyanUtils = new CyanUtils(getActivity());
        cyanSdk = CyanUtils.getCyanSdk(getContext());
        adapter = new CommentAdapter(getContext());
    }

    @Override
    public void setupListView(LayoutInflater inflater) {
        // Until the first load returns, the list shows whatever the adapter holds, which starts
        // empty.
        listView.setAdapter(adapter);
        listView.setShowIndicator(false);
        listView.setPullToRefreshOverScrollEnabled(false);
        configPullToRefresh(listView);
        // Starts the list in its refreshing state so the header indicator is visible while the
        // first load runs.
        listView.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // raceDetailActivity is set in onAttach; if the activity has not yet filled raceDetail,
        // nothing loads until a later resume.
        if (raceDetailActivity != null) {
            raceDetail = raceDetailActivity.raceDetail;
            if (raceDetail != null) {
                commentId = raceDetail.getCommentId();
                // Resets pagination so that the reload triggered through loadTopic replaces the
                // list instead of appending to it.
                page = 0;
                isLoadingMore = false;
                //重新加载topicId
                loadTopic();
            }
        }
    }

    @Override
    public void bindListeners() {
        tvCommentIn.setOnClickListener(this);
        commentClose.setOnClickListener(this);
        tvSendComment.setOnClickListener(this);

        // When the keyboard hides (for example on back), the panel is hidden too so the prompt bar
        // returns.
        KeyboardHeightObserver observer = new KeyboardHeightObserver(editCommentLayout);
        observer.setCallback(new KeyboardHeightObserver.KeyboardHeightCallback() {
            @Override
            public void onKeyboardHeightChanged(int i) {
            }

            @Override
            public void onKeyboardHidden() {
                //监听点击回退时隐藏输入框
                toggleCommentInput(false);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                String label = "上次更新于" + DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 0;
                isLoadingMore = false;
                // Exceptions from starting the request are printed and swallowed so a failed start
                // does not crash the refresh gesture.
                try {
                    loadComments();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                isLoadingMore = true;
                // Example: after the initial page 0, the first pull-up requests page 1 and appends
                // it, the second requests page 2.
                page++;
                try {
                    loadComments();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RaceDetailActivity; any other Context makes this cast throw
        // ClassCastException.
        raceDetailActivity = (RaceDetailActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    //eventbus的回调方法
    @Subscribe
    public void onEventMainThread(EventBusEntity event) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_comment_in: //显示评论输入框
                // Resets to top-level mode so a comment typed after a reply does not stay attached
                // to the earlier reply target.
                replyId = 0;
                showCommentInput();
                break;
            case R.id.comment_close:
                hideCommentInput();
                break;
            case R.id.tv_send_comment://提交评论
                // Blocks repeat taps while submitting. It is re-enabled on empty input, while the
                // chat account registers, or when the server answers.
                tvSendComment.setClickable(false);
                submitComment(editComment);
                break;
            default:
                break;
        }
    }

    /**
     * 显示输入评论框
     */
    private void showCommentInput() {
        // Without a login only LoginActivity is started; the panel stays hidden and replyId keeps
        // its value.
        if (!UserUtils.isLogin(getActivity())) {
            //未登录去登录
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            toggleCommentInput(true);
            // Opens the keyboard and focuses the field so the user can type at once.
            KeyboardUtils.toggleSoftInput((Context) getActivity());
            KeyboardUtils.showSoftInput(getActivity(), editComment);
        }
    }


    /**
     * 改变输入评论框
     *
     * @param isShow
     */
    private void toggleCommentInput(boolean isShow) {
        editCommentLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        commentInLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Used both by the close button and after a successful submit.
     */
    private void hideCommentInput() {
        toggleCommentInput(false);
        KeyboardUtils.hideSoftInput(getActivity());;
    }


    /**
     * 注册畅言单点登录系统
     */
    private void registerCyanAccount() {
        // Describes the current app user to the SDK, with the stored user id as the external
        // account id.
        AccountInfo info = new AccountInfo();
        info.isv_refer_id = UserUtils.getUserId(getContext());
        info.img_url = UserUtils.getAvatarUrl(getContext());
        info.nickname = UserUtils.getNickname(getContext());
        Log.i(logTag, "isv_refer_id=" + info.isv_refer_id + "img_url=" + info.img_url + "nickname=" + info.nickname);
        // Asynchronous; the outcome arrives in cyanLoginCallback, which then retries the submit.
        cyanSdk.setAccountInfo(info, cyanLoginCallback);
    }

    private void submitComment(EditText comment) {

        //如果畅言单点登录没有注册过的话，需要进行注册(不管是匿名，还是登录用户)
        if (!UserUtils.cyanLoggedIn) {
            // When the flag is unset, this call only registers and returns; the actual send
            // happens from the login callback, so the button is re-enabled right away.
            registerCyanAccount();
            tvSendComment.setClickable(true);
            return;
        }

        // Empty input is rejected locally before any network call.
        if (ToastUtils.isEmpty(comment)) {
            Toast.makeText(getContext(), "您没有输入内容", Toast.LENGTH_SHORT).show();
            tvSendComment.setClickable(true);
        } else {
            // Leading and trailing whitespace is trimmed from the text before it is sent.
            String str = comment.getText().toString().trim();

            try {
                Log.i(logTag, "回复id＝" + replyId);
                // replyId decides whether the text becomes a reply or a top-level comment, and
                // topicId comes from the last successful loadTopic.
                cyanSdk.submitComment(topicId, str, replyId, null, 43, 0f,
                        null, new CyanRequestListener<SubmitResp>() {
                            @Override
                            public void onRequestSucceeded(SubmitResp submitResp) {

                                Log.i(logTag, "submitResp" + submitResp.id);
                                // The list is not reloaded here, so the new comment shows up after
                                // the next refresh or resume.
                                hideCommentInput();
                                tvSendComment.setClickable(true);
                            }

                            @Override
                            public void onRequestFailed(CyanException e) {
                                Log.i(logTag, "评论失败" + e.j);
                                Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                                tvSendComment.setClickable(true);
                            }
                        });
            } catch (CyanException e) {
                Log.i(logTag, e.j);
                Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                tvSendComment.setClickable(true);
            }
        }
    }

    /**
     * 配置刷新属性
     *
     * @param listView
     */
    private void configPullToRefresh(PullToRefreshListView listView) {
        // BOTH enables both gestures; pull-down reaches onPullDownToRefresh and pull-up reaches
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The proxy for (true, false) covers only the header shown on pull-down; the (false, true)
        // proxy below covers only the footer.
        com.handmark.pulltorefresh.library.ILoadingLayout headerLoading = listView.getLoadingLayoutProxy(
                true, false);
        headerLoading.setPullLabel("下拉可以刷新");
        headerLoading.setRefreshingLabel("正在刷新数据中...");
        headerLoading.setReleaseLabel("松开立即刷新");

        com.handmark.pulltorefresh.library.ILoadingLayout footerLoading = listView.getLoadingLayoutProxy(
                false, true);
        footerLoading.setPullLabel("上拉加载更多的数据");
        footerLoading.setRefreshingLabel("正在加载更多的数据...");
        footerLoading.setReleaseLabel("释放加载更多的数据");
    }


    /**
     * 加载topic_id
     */
    private void loadTopic() {
        Log.i(logTag, "开始加载评论数据");
        // With no race or no race id, nothing is requested and the list keeps its current rows.
        if (raceDetail != null && raceDetail.getId() != null) {
            Log.i(logTag, "topicSourceId=" + "video_" + raceDetail.getId());
            // Example: a race with id 57 uses the topic source id "video_57".
            cyanSdk.loadTopic("video_" + raceDetail.getId(),
                    null, null, null, pageSize, 1, null, null,
                    0, 0, new CyanRequestListener<TopicLoadResp>() {
                        @Override
                        public void onRequestSucceeded(TopicLoadResp topicLoadResponse) {
                            Log.i(logTag, "topicid=" + topicLoadResponse.topic_id);
                            // Stores the topic before chaining loadComments, which needs it; each
                            // successful topic load therefore reloads the comments.
                            topicId = topicLoadResponse.topic_id;
                            loadComments();
                        }

                        @Override
                        public void onRequestFailed(CyanException e) {
                            // On failure topicId keeps its previous value and no comment load is
                            // started.
                            Log.i(logTag, e.getMessage());
                        }
                    });
        }

    }

    //加载评论列表
    private void loadComments() {
        // Uses the current page and topicId, so callers set page and isLoadingMore before calling.
        cyanSdk.getTopicComments(topicId, pageSize, page, null, null,
                0, 0, new CyanRequestListener<TopicCommentsResp>() {
                    @Override
                    public void onRequestSucceeded(TopicCommentsResp topicCommentsResp) {
                        Log.i(logTag, "topicCommentsResp.size=" + topicCommentsResp.cmt_sum);
                        Log.i(logTag, "commentlist=" + topicCommentsResp.comments);
                        comments = topicCommentsResp.comments;

                        // Example: page 0 with 50 comments replaces the list; a pull-up for page 1
                        // appends the next comments after them.
                        if (isLoadingMore) { //如果是上啦加载更多
                            adapter.addData(comments);
                        } else {
                            adapter.setData(comments);
                        }
                        // Stops the indicator for either gesture, because the same method serves
                        // both directions.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onRequestFailed(CyanException e) {
                        // Only stops the indicator on failure; the rows stay as they were.
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * 加载回复列表
     *
     * @param replyList
     * @param commentId
     */
    private void loadReplies(final RecyclerView replyList, final int commentId, final String userId) {
        // Rows are recycled, so the tag records which comment this list now belongs to.
        replyList.setTag(commentId);
        cyanSdk.commentReplies(topicId, commentId, 5, 0, null, new CyanRequestListener<CommentReplyResp>() {
            @Override
            public void onRequestSucceeded(final CommentReplyResp commentReplyResp) {
                // Drops stale responses: if the view was rebound from comment 12 to comment 34, a
                // late answer for 12 finds tag 34 and is ignored.
                if (!Integer.valueOf(commentId).equals(replyList.getTag())) {
                    return;
                }
                // With no replies the list stays hidden, as set in getView.
                if (commentReplyResp != null && commentReplyResp.comments != null && commentReplyResp.comments.size() > 0) {
                    replyList.setVisibility(View.VISIBLE);
                    Log.i(logTag, "回复大小" + commentReplyResp.comments.size());
                    // The adapter receives the parent comment id and the author's user id along
                    // with the replies.
                    com.ralreren.albatross.adapter.compertition.details.ReplyAdapter replyAdapter =
                            new com.ralreren.albatross.adapter.compertition.details.ReplyAdapter(getActivity(), commentReplyResp.comments, commentId, userId);

                    replyList.setAdapter(replyAdapter);
                }
            }

            @Override
            public void onRequestFailed(CyanException e) {
                Log.i(logTag, "获取回复失败" + e.getMessage());
            }
        });

    }

    //评论适配器
    private class CommentAdapter extends BaseListAdapter {
        private CommentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(View convertView, int position) {
            // dataList and inflater come from BaseListAdapter and hold the rows set by setData and
            // addData.
            final Comment comment = dataList.get(position);
            final ViewHolder holder;

            // A view is inflated only once per recycled slot; later binds reuse the children
            // cached in ViewHolder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.comp_details_comment_list_item, null);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.head);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.replyButton = (ImageView) convertView.findViewById(R.id.replay);
                holder.replyList = (RecyclerView) convertView.findViewById(R.id.list_comment_replay);
                convertView.setTag(holder);
                Log.i(logTag, "commentid2=" + comment.comment_id + "comment_id=" + comment.comment_id);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set again on every bind so the listener captures the comment currently shown, not
            // the one from the recycled row.
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击回复操作：设置当前的回复id
                    replyId = comment.comment_id;
                    targetCommentId = comment.comment_id;
                    showCommentInput();
                }
            });

            Log.i(logTag, "commentid=" + comment.comment_id + "comment_id=" + comment.comment_id);
            // 头像
            ImageLoader.getInstance().load(context,
                    new ImageRequest.Builder()
                            .uri(comment.passport.img_url) // uri
                            .width(100) // 宽度
                            .imageView(holder.avatar) // imageView
                            .build()); // 请求体


            Log.i(logTag, "评论头像" + comment.passport.img_url);
            holder.nameView.setText(comment.passport.nickname);
            Log.i(logTag, "评论时间" + new Date(comment.create_time));
            // create_time is read as milliseconds since the epoch through the Date(long)
            // constructor.
            holder.timeView.setText(DateUtils2.formatRelative(DateUtils2.formatDate(new Date(comment.create_time))));
            holder.contentView.setText(comment.content);
            // Clears the previous comment's replies from a recycled row until this comment's
            // replies arrive.
            holder.replyList.setAdapter(null);
            holder.replyList.setVisibility(View.GONE);

            /**
             * 加载评论回复
             */
            loadReplies(holder.replyList, (int) comment.comment_id, String.valueOf(comment.passport.user_id));

            return convertView;
        }
    }

    /**
     * Caches the child views of one row so they are looked up only when the row is inflated.
     */
    private class ViewHolder {
        private SimpleDraweeView avatar;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private ImageView replyButton;
        private RecyclerView replyList;
    }
}
