/*
 * Shows one moment fetched by the id in the launching intent: the JSON response becomes a header
 * view chosen by content type, a grid of liked users and a comment list. The bottom input posts a
 * comment or a reply, the header's like icon sends a like or unlike request, and the context menu
 * copies or deletes the selected comment. The fields momentId, targetCommentId and
 * selectedPosition carry state from the click handlers into the network calls. Measurements taken
 * by recordItemPosition and onGlobalLayout feed computeScrollOffset, which scrolls the selected
 * comment above the soft keyboard.
 */
package com.ralreren.albatross.activity.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.App;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.adapter.community.CommunityGridAdapter;
import com.ralreren.albatross.adapter.mine.CommentListAdapter;
import com.ralreren.albatross.adapter.mine.LikedUsersAdapter;
import com.ralreren.albatross.custom.view.SpacingItemDecoration;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.community.Comment;
import com.ralreren.albatross.entity.community.CommunityReply;
import com.ralreren.albatross.entity.community.CommunityUser;
import com.ralreren.albatross.entity.community.ContentEntity;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.loader.DisplayOptions;
import com.ralreren.albatross.utils.image.loader.ImageLoader;
import com.ralreren.albatross.utils.user.UserUtils;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

public class DynamicDetailActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener{
    /**
     * Intent extra holding the moment id; initData2 reads it with getIntExtra and a default of 0,
     * so a launch without it requests id 0.
     */
    public static String KEY_MOMENT_ID = "key_moment_id";
    /** 打印日志用的TagName **/
    private String logTag = "DynamicDetailActivity";


    /**
     * Scrolled in onGlobalLayout while the keyboard is up, and hidden when loading the moment
     * fails.
     */
    private ScrollView scrollView;
    // 点赞用户列表适配器
    private LikedUsersAdapter likedUsersAdapter;
    /**
     * Its attached child views are indexed by selectedPosition in recordItemPosition.
     */
    private ListView commentListView;
    private CommentListAdapter commentAdapter;
    /**
     * Grid of users who liked the moment, seven columns wide, backed by likedUsersAdapter.
     */
    private RecyclerView viewersView;
    private RecyclerView mainListView;
    /**
     * Made visible by showLikes only when the like list has at least one user.
     */
    private LinearLayout likesLayout;
    /**
     * Container that receives the inflated header view at index 0 in addContentView.
     */
    private LinearLayout allLayout;

    private Context context;
    /**
     * Set only in showMoment after a parsed response with non-null data; ClickListener reads it
     * for every click it routes.
     */
    private ContentEntity contentEntity;

    // 点赞用户列表的间距
    private SpacingItemDecoration itemDecoration;
    // 底部文本输入Body区域
    private RelativeLayout editBodyLayout;
    private EditText editText;
    // 隐藏软键盘的View
    private View closeKeyboardView;
    /**
     * Comes from the intent, but replyTo overwrites it with its contentId; postComment and
     * deleteComment build their URLs from it.
     */
    private int momentId;
    /**
     * Copied from the comment adapter in replyTo; a negative value makes recordItemPosition skip
     * measuring.
     */
    private int selectedPosition;          //评论点击的位置
    private int selectedItemBottom;        //当前屏幕内的评论的底部的y坐标
    private int selectedItemHeight;        //当前屏幕内的评论的高度值
    /**
     * Filled from getLocationOnScreen, so unlike selectedItemBottom it is a screen coordinate, not
     * one relative to the list.
     */
    private int selectedItemY;             //当前屏幕内的评论的顶部的y坐标
    private RelativeLayout detailLayout;
    /**
     * Set to true by bindHeader when the current user is among the likers, flipped after a
     * successful like response, and read back by onFinished to redraw the icon.
     */
    private boolean isLiked = false;
    private Drawable likedDrawable = null;
    private Drawable unlikedDrawable = null;
    private ClipboardManager clipboardManager;
    /**
     * Tracked by onGlobalLayout, which treats a visible-frame shortfall above 100 pixels as an
     * open keyboard.
     */
    private boolean keyboardShown = Boolean.valueOf(false);
    /**
     * Screen height from DeviceUtils, used only by computeScrollOffset; onGlobalLayout uses its
     * own local value from the root view.
     */
    private int screenHeight;
    /**
     * Last height difference measured in onGlobalLayout; a new value triggers a scroll while the
     * keyboard is shown.
     */
    private int keyboardHeight;
    private int editBodyHeight;
    /**
     * Status bar height; onGlobalLayout forces the visible frame's top to this value before
     * measuring.
     */
    private int windowTopInset;
    /**
     * One listener instance shared by every clickable view in the header, dispatching on view id.
     */
    ClickListener itemClickListener = new ClickListener();
    /**
     * Comment being replied to; null or empty makes postComment send a top-level comment.
     */
    private String targetCommentId;
    private int selectedCommentOffset = 0;
    private RelativeLayout emptyView;
    private TextView emptyText;

    @Override
    public void initData2(Bundle savedInstanceState) {
        // momentId must be read before the comment adapter is created, because the adapter is
        // built with it.
        context = this;
        momentId = getIntent().getIntExtra(KEY_MOMENT_ID, 0);
        likedUsersAdapter = new LikedUsersAdapter(this);
        commentAdapter = new CommentListAdapter(this,momentId);
        clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Both like drawables are loaded once here and then swapped by bindHeader and
        // updateLikeIcon.
        unlikedDrawable = ContextCompat.getDrawable(context, R.mipmap.community_ic_like_nor);
        likedDrawable = ContextCompat.getDrawable(context, R.mipmap.community_ic_like_pre);
        windowTopInset = ShareEnvUtils.getStatusBarHeight(DynamicDetailActivity.this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    public void findViews() {
        // Fills the view fields that initViews, setListeners and the network callbacks use.
        commentListView = (ListView)findViewById(R.id.comment);
        viewersView = (RecyclerView)findViewById(R.id.viewers);
        mainListView = (RecyclerView)findViewById(R.id.layout_main_listview);
        likesLayout = (LinearLayout)findViewById(R.id.likes);
        allLayout = (LinearLayout)findViewById(R.id.all_layout);
        editBodyLayout = (RelativeLayout)this.findViewById(R.id.layout_et);
        editText = (EditText)findViewById(R.id.et);
        detailLayout = (RelativeLayout)findViewById(R.id.layout_dynamic_detail);
        closeKeyboardView = findViewById(R.id.view_close_keyboard);
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        emptyView = (RelativeLayout)findViewById(R.id.emptyView);
        emptyText = (TextView)findViewById(R.id.txt_empty);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        // Uses views found in findViews and adapters created in initData2.
        setRightVisible(false);
        setMiddleImage(R.mipmap.image3);
        showProgress();
        itemDecoration = new SpacingItemDecoration(16, 16, 16, 16);

        // Seven-column vertical grid for the liked users' avatars.
        viewersView.setLayoutManager(new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL));
        viewersView.removeItemDecoration(itemDecoration);
        viewersView.addItemDecoration(itemDecoration);
        viewersView.setAdapter(likedUsersAdapter);
        commentListView.setAdapter(commentAdapter);

        // Logged-out users get no input bar here, though onGlobalLayout makes it visible again
        // whenever the keyboard opens.
        if (!UserUtils.isLogin(this)) {
            editBodyLayout.setVisibility(View.GONE);
        } else {
            editBodyLayout.setVisibility(View.VISIBLE);
        }

        screenHeight = DeviceUtils.getScreenHeight(this);
        // Starts the request; the page is filled only when the response arrives.
        loadMoment(momentId);
    }

    @Override
    public void setListeners() {
        // The activity itself listens for layout passes on detailLayout to detect the keyboard
        // opening and closing.
        detailLayout.getViewTreeObserver().addOnGlobalLayoutListener(DynamicDetailActivity.this);
        closeKeyboardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while the keyboard is up: the selected row is measured before the
                // toggle hides the keyboard.
                if (keyboardShown) {
                    recordItemPosition(selectedPosition);
                    KeyboardUtils.toggleSoftInput((Context) DynamicDetailActivity.this);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts the IME Done action or an Enter key; event is null for pure IME actions,
                // hence the null check.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // checkLogin(true) opens the login screen for logged-out users, and
                    // isFastClick drops repeated submissions.
                    if (checkLogin(true) && !ShareEnvUtils.isFastClick(DynamicDetailActivity.this)) {
                        String message = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(message)) {
                            postComment(message);
                        }else{
                            Toast.makeText(DynamicDetailActivity.this,"写点儿什么吧",Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The action is reported as handled even when nothing was posted, so the IME
                    // does not run its own default.
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * The int field is widened to long here; the id is appended directly to MOMENT_DETAIL_URL.
     */
    private void loadMoment(long momentId) {
        showProgress();
        HttpUtils.get(ApiUrls.MOMENT_DETAIL_URL + momentId, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                // The response body is expected to be a String.
                handleResponse((String)result);
            }

            private void handleResponse(String res) {
                showMoment(res);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request error is shown as a deleted moment: the page is replaced by the
                // empty view and the activity finishes.
                emptyView.setVisibility(View.VISIBLE) ;
                editBodyLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                emptyText.setText("该动态已删除");
                // Uses the application context because the activity finishes right after.
                Toast.makeText(App.instance, "该动态已删除", Toast.LENGTH_SHORT).show();
                dismissProgress();
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Called after success or error, so the progress indicator is dismissed on either
                // path.
                dismissProgress();
            }
        });
    }

    private void showMoment(String json){
        // An empty body only dismisses progress; a body that parses to null or has no data leaves
        // the page unfilled.
        if (StringUtils.isEmpty(json)) {
            dismissProgress();
        } else {
            HttpRespObjectEntity<ContentEntity> resObject = JsonParser.fromJson(json, new TypeToken<HttpRespObjectEntity<ContentEntity>>() {}.getType());
            if (resObject != null && resObject.getData() != null) {
                contentEntity = resObject.getData();
                // The header is built before the likes are shown; bindHeader sets isLiked from the
                // same moment_likes list.
                addContentView(contentEntity);
                showLikes(contentEntity.getMoment_likes());
                showComments(contentEntity.getComments());
            }
        }
    }

    private void addContentView(ContentEntity entity) {
        // Switching on a null String would throw, so a missing type adds nothing.
        if (entity == null || entity.getType() == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = null;
        switch (entity.getType()) {
            case "TEXT_IMAGE":
            case "TEXT":
                itemView = inflater.inflate(R.layout.community_normal_list_item, null);
                // The detail page hides the row's own like/comment bar and delete button.
                itemView.findViewById(R.id.layout_like_comment).setVisibility(View.GONE);
                itemView.findViewById(R.id.del).setVisibility(View.GONE);
                bindHeader(entity, itemView, entity.getPublish_time(), itemClickListener);
                List<String> list = entity.getThumbnail_uris();
                // The image grid appears only when the first thumbnail URI is non-empty; a list of
                // [""] hides it.
                if (list != null && list.size() != 0 && !list.get(0).equals("")) {
                    CommunityGridAdapter adapter = new CommunityGridAdapter(context);
                    GridView grid = (GridView) itemView.findViewById(R.id.gridview);
                    grid.setAdapter(adapter);
                    adapter.addImages(list);
                    itemView.findViewById(R.id.gridview).setVisibility(View.VISIBLE);
                } else {
                    itemView.findViewById(R.id.gridview).setVisibility(View.GONE);
                }
                break;
            case "SHORTVIDEO":
                itemView = inflater.inflate(R.layout.community_shortvideo_list_item, null);
                bindHeader(entity, itemView, entity.getPublish_time(), itemClickListener);
                if (entity.getThumbnail_uris() != null && entity.getThumbnail_uris().size() != 0) {
                    // The first thumbnail is the video cover, requested as a 185-pixel square.
                    ImageLoader.getInstance().displayImage(context, new DisplayOptions.ImageRequestBuilder().setUri(entity.getThumbnail_uris().get(0)).setSquareSize(185).setView((SimpleDraweeView) itemView.findViewById(R.id.iv_video)).build());
                }
                break;
            case "LIFESHOW":
                // The inner switch needs a non-null lifeshow type; any value other than VIDEO gets
                // the lifeshow layout.
                switch (entity.getLifeshow_type()) {
                    case "IMAGE":
                        itemView = inflater.inflate(R.layout.community_lifeshow_list_item, null);
                        bindHeader(entity, itemView, entity.getPublish_time(), itemClickListener);
                        itemView.findViewById(R.id.layout_lifeshow).setOnClickListener(itemClickListener);
                        break;
                    case "VIDEO":
                        // VIDEO leaves itemView null, so no header is added for it.
                        break;
                    default:
                        itemView = inflater.inflate(R.layout.community_lifeshow_list_item, null);
                        bindHeader(entity, itemView, entity.getPublish_time(), itemClickListener);
                        itemView.findViewById(R.id.layout_lifeshow).setOnClickListener(itemClickListener);
                        break;
                }
                break;
            case "SHARING":
                // A share without a shared item or content type adds no header at all.
                if(entity.getShared_item() == null || entity.getShared_item().getContent_type() == null){
                    return;
                }
                switch (entity.getShared_item().getContent_type()) {
                    case "NEWS":
                    case "IMAGESET":
                    case "LIFESHOW":
                        itemView = inflater.inflate(R.layout.community_share_normal_list_item, null);
                        if(TextUtils.isEmpty(entity.getMessage())){
                            // Empty share messages get a default text before bindHeader reads the
                            // message.
                            entity.setMessage("分享了一个链接");
                        }
                        bindHeader(entity, itemView, entity.getPublish_time(), itemClickListener);
                        ImageLoader.getInstance().displayImage(context, new DisplayOptions.ImageRequestBuilder().setUri(entity.getShared_item().getThumbnail_image_uri()).setSquareSize(80).setView((SimpleDraweeView) itemView.findViewById(R.id.iv_news)).build());
                        ((TextView) itemView.findViewById(R.id.tv_news)).setText(entity.getShared_item().getName());
                        itemView.findViewById(R.id.layout_news).setOnClickListener(itemClickListener);
                        break;
                    case "TEACHING":
                    case "MATCH":
                        itemView = inflater.inflate(R.layout.community_share_teach_list_item, null);
                        if(TextUtils.isEmpty(entity.getMessage())){
                            String shareName = entity.getShared_item().getName();
                            if(!TextUtils.isEmpty(shareName)){
                                // The default message quotes the shared item's name when there is
                                // one.
                                entity.setMessage("精彩至极!我在看\""+shareName+"\",快来和我一起看~");
                            }else{
                                entity.setMessage("分享了一个链接");
                            }
                        }
                        bindHeader(entity, itemView, entity.getPublish_time(), itemClickListener);
                        ImageLoader.getInstance().displayImage(context, new DisplayOptions.ImageRequestBuilder().setUri(entity.getShared_item().getThumbnail_image_uri()).setSize(249, 139).setView((SimpleDraweeView) itemView.findViewById(R.id.iv_teach)).build());
                        String time = entity.getShared_item().getTime();
                        // Only the first ten characters of the time are shown, and only when it is
                        // longer than ten; a 19-character value shows its first 10, while a value
                        // of exactly 10 hides the date.
                        if (time != null && !"".equals(time) && time.length() > 10) {
                            ((TextView) itemView.findViewById(R.id.tv_teach_date)).setText(time.substring(0, 10));
                            itemView.findViewById(R.id.tv_teach_date).setVisibility(View.VISIBLE);
                        } else {
                            itemView.findViewById(R.id.tv_teach_date).setVisibility(View.GONE);
                        }
                        ((TextView) itemView.findViewById(R.id.tv_teach_name)).setText(entity.getShared_item().getName());
                        itemView.findViewById(R.id.layout_teach).setOnClickListener(itemClickListener);
                        break;
                    case "QUIZZES":
                        // QUIZZES leaves itemView null, so nothing is added.
                        break;
                    default:
                        // Unknown share types get the share layout without bindHeader, so its text
                        // fields stay as inflated.
                        itemView = inflater.inflate(R.layout.community_share_normal_list_item, null);
                        break;
                }
                break;
            case "GAMBLING":
                break;
            default:
                break;
        }
        // 部分类型没有对应的布局
        if (itemView != null) {
            // Each inflated layout must contain layout_like_comment, or findViewById returns null
            // and this call throws.
            itemView.findViewById(R.id.layout_like_comment).setVisibility(View.GONE);
        }

        if (itemView != null && allLayout != null) {
            // Index 0 places the header above everything else in allLayout.
            allLayout.addView(itemView, 0);
        }
    }

    private void showLikes(List<CommunityUser> users) {
        // Logs 0 for a null list as well as an empty one.
        Log.i(logTag, "DynamicDetailActivity.users.size=" + (users == null ? 0 : users.size()));
        if (users != null && users.size() > 0) {

            likesLayout.setVisibility(View.VISIBLE);

        } else {
            likesLayout.setVisibility(View.GONE);
        }
        // The adapter receives the list even when it is null or empty.
        likedUsersAdapter.setUsers(users);
    }

    private void showComments(List<Comment> comments) {
        // Comments are appended; a null or empty list leaves the adapter untouched.
        if (comments != null && comments.size() > 0) {
            commentAdapter.addComments(comments);
        }
    }
    /**
     * 填充顶部文本和图片等信息
     */
    private void bindHeader(final ContentEntity entity, View view, String time, ClickListener clickListener) {
        // 用户头像
        ImageLoader.getInstance().displayImage(context, new DisplayOptions.ImageRequestBuilder().setUri(entity.getAuthor().getAvatar_uri()).setSquareSize(100).setView((SimpleDraweeView) view.findViewById(R.id.head)).build());
        // Avatar clicks go through ClickListener, which opens the author's home page.
        view.findViewById(R.id.head).setOnClickListener(clickListener);
        ((TextView) view.findViewById(R.id.name)).setText(entity.getAuthor().getNickname());
        String content = entity.getMessage();
        if (content == null || "".equals(content)) {
            view.findViewById(R.id.content).setVisibility(View.GONE);
        } else {
            // Each carriage return becomes a newline, so "a\r\nb" is shown as "a\n\nb".
            if (content.contains("\r")) {
                content = content.replace("\r", "\n");
            }
            ((TextView) view.findViewById(R.id.content)).setText(content);
            view.findViewById(R.id.content).setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.date)).setText(DateUtils2.formatPublishTime(time));
        view.findViewById(R.id.del).setVisibility(View.GONE);
        // The location row is shown only for a non-empty location name.
        if (entity.getLocation() != null) {
            String location = entity.getLocation().getLocation_name();
            if (!TextUtils.isEmpty(location)) {
                ((TextView) view.findViewById(R.id.location)).setText(location);
                view.findViewById(R.id.location).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.location).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.location).setVisibility(View.GONE);
        }
        // 点赞图片显示
        for (CommunityUser communityUser : entity.getMoment_likes()) {
            // Compares each liker's id with the current user's id; a match sets isLiked, and no
            // match leaves it as it was.
            if (communityUser.getUser().getUser_id() != null && communityUser.getUser().getUser_id().equals(UserUtils.getUserId(this))) {
                isLiked = true;
                Log.i(logTag, "含有自己的点赞");
                ((ImageView) view.findViewById(R.id.iv_like)).setImageDrawable(likedDrawable);
            }
        }
        // 点赞、评论点击事件
        view.findViewById(R.id.iv_like).setOnClickListener(clickListener);
        // Like and comment taps are handled in ClickListener by view id.
        view.findViewById(R.id.iv_comment).setOnClickListener(clickListener);
    }

    /**
     * 用来判断是否已经登录，没有登录则跳往登录
     */
    public boolean checkLogin(boolean gotoLogin) {
        // Returns the current login state; when logged out and gotoLogin is true it also starts
        // LoginActivity, and still returns false.
        boolean isLogin = false;
        if (UserUtils.isLogin(this)) {
            isLogin = true;
        } else {
            if (gotoLogin) {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        return isLogin;
    }
    /**
     * 发表评论或回复
     */
    private void postComment(String commentContent) {
        // The reply goes in the JSON body, while uuid and user_id are also sent as request
        // parameters.
        CommunityReply reply = new CommunityReply();
        reply.setContent(commentContent);
        reply.setMoment_id(String.valueOf(momentId));
        // An empty targetCommentId means a top-level comment, so the field is left unset.
        if (!TextUtils.isEmpty(targetCommentId)) {
            reply.setTarget_comment_id(targetCommentId);
        }
        reply.setUser_id(UserUtils.getUserId(this));
        reply.setUuid(DeviceUtils.getUuid());
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", String.valueOf(DeviceUtils.getUuid()));
        params.put("user_id", String.valueOf(UserUtils.getUserId(this)));
        // URL is the comment prefix, then momentId, then the suffix, using momentId as replyTo
        // last set it.
        HttpUtils.post(ApiUrls.COMMENT_URL_PREFIX + momentId + ApiUrls.COMMENT_URL_SUFFIX,
                params,
                JsonParser.toJson(reply),
                new Callback.CommonCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((String)result);
                    }

                    private void handleResponse(String response) {
                        LogUtils.debug("~~~~~postComment onSuccess = " + response);
                        HttpRespObjectEntity<Comment> resObject = JsonParser.fromJson(response, new TypeToken<HttpRespObjectEntity<Comment>>() {}.getType());
                        if (resObject != null) {
                            // Code 1 is success with the new comment as data, -1 means replying to
                            // oneself, and any other code is a failure.
                            if (resObject.getCode() == 1) {
                                Comment comment = resObject.getData();
                                if (comment != null) {
                                    // The new comment is appended, the input cleared, and the
                                    // keyboard toggled, which closes it after typing.
                                    commentAdapter.addComment(comment);
                                    editText.setText("");
                                    KeyboardUtils.toggleSoftInput(DynamicDetailActivity.this);
                                }
                            } else if (resObject.getCode() == -1) {
                                ToastUtils.show(DynamicDetailActivity.this, "不能回复自己");
                            } else {
                                ToastUtils.show(DynamicDetailActivity.this, "回复失败,请重试");
                            }
                        } else {
                            ToastUtils.show(DynamicDetailActivity.this, "回复失败,请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors are toasted only while the device is connected; offline failures
                        // pass silently.
                        if (NetworkUtils.isConnected(DynamicDetailActivity.this)) {
                            LogUtils.debug("~~~~~postComment onError = " + ex.toString());
                            ToastUtils.show(DynamicDetailActivity.this, "回复失败,请重试");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                    }
                });

    }
    /**
     * 回复他人
     */
    public void replyTo(int contentId, String targetCommentId, String toUserId) {
        // Records which comment is targeted, then opens the keyboard so onGlobalLayout can scroll
        // that comment into view.
        if (checkLogin(true)) {
            // Read from the adapter so the row measured later matches the comment the user picked.
            selectedPosition = commentAdapter.getSelectedPosition();
            this.targetCommentId = targetCommentId;
            // momentId is replaced by contentId, and postComment builds its URL from it.
            this.momentId = contentId;
            if (toUserId != null) {
                // toUserId is compared with the current user's name; a match shows a toast and
                // keeps the keyboard closed.
                if (!UserUtils.getUserName(this).equals(toUserId)) {
                    editText.setHint("回复 " + toUserId + " :");
                    // Measuring before the keyboard opens gives computeScrollOffset the row's
                    // height and screen position.
                    recordItemPosition(selectedPosition);
                    editText.requestFocus();
                    KeyboardUtils.toggleSoftInput((Context) DynamicDetailActivity.this);
                } else {
                    editText.setHint("我来评论...");
                    ToastUtils.show(this, "不能对自己回复");
                }
            } else {
                // A null toUserId means a plain comment, so the hint is reset and the keyboard is
                // opened.
                editText.setHint("我来评论...");
                recordItemPosition(selectedPosition);
                editText.requestFocus();
                KeyboardUtils.toggleSoftInput((Context) DynamicDetailActivity.this);
            }
        }
    }

    private void updateLikeIcon(boolean isLike) {
        // Activity-level findViewById returns the first iv_like in the hierarchy, which is the
        // header's like icon.
        ImageView likeIcon = (ImageView)findViewById(R.id.iv_like);
        likeIcon.setImageDrawable(isLike ? likedDrawable : unlikedDrawable);
    }


    /**
     * 喜欢或撤销喜欢
     */
    public void toggleLike(final boolean isLike, int momentId) {
        // The icon changes at once, PATCH likes and DELETE unlikes, and onFinished redraws the
        // icon from isLiked. With isLiked false a tap passes true: the icon shows liked, a code-1
        // reply flips isLiked to true, while any other code leaves it false and onFinished
        // restores the unliked icon.
        final String toast = isLike ? "点赞失败了，请重试！" : "取消点赞失败了，请重试";
        if (checkLogin(true)) {
            updateLikeIcon(isLike);
            HashMap<String, String> params = new HashMap<>();
            params.put("uuid", String.valueOf(DeviceUtils.getUuid()));
            params.put("user_id", UserUtils.getUserId(this));
            HttpMethod method = isLike ? HttpMethod.PATCH : HttpMethod.DELETE;
            HttpUtils.request(method, ApiUrls.LIKE_URL_PREFIX + momentId + ApiUrls.LIKE_URL_SUFFIX, params, new Callback.CommonCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResponse((String)result);
                }

                private void handleResponse(String response) {
                    LogUtils.debug("~~~~~like onSuccess = " + response);
                    HttpRespObjectEntity<ContentEntity> resObject = JsonParser.fromJson(response, new TypeToken<HttpRespObjectEntity<ContentEntity>>() {}.getType());
                    if (resObject != null) {
                        if (resObject.getCode() == 1) {
                            // The flag is flipped rather than set from isLike; callers pass
                            // !isLiked, so the two agree.
                            isLiked = !isLiked;
                            Log.i(logTag, "getMoment_likes=" + resObject.getData().getMoment_likes() + ";getLikes=" + resObject.getData().getLikes()+ "isLike=" +isLiked) ;
                            // The server's returned like list replaces the grid contents.
                            showLikes(resObject.getData().getMoment_likes());
                        } else {
                            ToastUtils.show(DynamicDetailActivity.this, toast);
                        }
                    } else {
                        ToastUtils.show(DynamicDetailActivity.this, toast);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (NetworkUtils.isConnected(DynamicDetailActivity.this)) {
                        LogUtils.debug("~~~~~like onError = " + ex.toString());
                        ToastUtils.show(DynamicDetailActivity.this, toast);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the icon always ends up matching isLiked.
                    updateLikeIcon(isLiked);
                }
            });
        }
    }

    /**
     * 记录上一次点的comment位置
     */
    private void recordItemPosition(int selectedPosition) {
        // getChildAt indexes the list's currently attached child views, so selectedPosition is
        // used as a child index here.
        if (selectedPosition >= 0) {
            int[] initialiXY = new int[2];
            View selectedItem = commentListView.getChildAt(selectedPosition);
            // A null child throws inside the try, which sets the bottom to 0; height and Y then
            // keep their previous values.
            try {
                selectedItemBottom = selectedItem.getBottom();
            } catch (Exception e) {
                selectedItemBottom = 0;
            }
            if (selectedItem != null) {
                selectedItemHeight = selectedItem.getHeight();
                selectedItemBottom = selectedItem.getBottom();
                // getLocationOnScreen fills x then y; only y is kept.
                selectedItem.getLocationOnScreen(initialiXY);
                this.selectedItemY = initialiXY[1];
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item 1 copies and item 2 deletes, both acting on the adapter's selected position.
        switch (item.getItemId()) {
            case 1: {
                ClipData clip = ClipData.newPlainText("newPlainTextLabel", ((Comment)commentAdapter.getItem(commentAdapter.getSelectedPosition())).getMessage());
                clipboardManager.setPrimaryClip(clip);
                // The toast text ends with the selected position number.
                Toast.makeText(this,"已复制到剪贴板"+commentAdapter.getSelectedPosition(),Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                deleteComment((Comment)commentAdapter.getItem(commentAdapter.getSelectedPosition()));
                break;
            }
        }
        // The event is passed to the superclass after either action.
        return super.onContextItemSelected(item);
    }

    /**
     * 删除评论
     */
    private void deleteComment(final Comment comment) {
        // A null comment sends nothing.
        if (comment != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", UserUtils.getUserId(this));
            // The delete URL is the comment URL for momentId followed by "/" and the comment's id.
            HttpUtils.request(HttpMethod.DELETE, ApiUrls.COMMENT_URL_PREFIX + momentId + ApiUrls.COMMENT_URL_SUFFIX + "/" + comment.getId(),
                    params, new Callback.CommonCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            handleResponse((String)result);
                        }

                        // The comment is removed locally only when the response carries code 1.
                        private void handleResponse(String response) {
                            HttpRespObjectEntity<Object> resObject = JsonParser.fromJson(response, new TypeToken<HttpRespObjectEntity<Object>>() {}.getType());
                            if (resObject != null && resObject.getCode() == 1) {
                                // The adapter is refreshed after removal so the list redraws
                                // without the comment.
                                commentAdapter.removeComment(comment);
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(DynamicDetailActivity.this, "删除失败,请重试");
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            if (NetworkUtils.isConnected(DynamicDetailActivity.this)) {
                                LogUtils.debug("~~~~~deleteComment onError = " + ex.toString());
                                ToastUtils.show(DynamicDetailActivity.this, "删除失败,请重试");
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }

    /**
     * Taps that isFastClick reports as too quick are dropped; every case reads contentEntity.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!ShareEnvUtils.isFastClick(context)) {
                switch (view.getId()) {
                    case R.id.iv_like:
                        // Requests the opposite of the current like state.
                        toggleLike(!isLiked, contentEntity.getId());
                        break;
                    case R.id.iv_comment:
                        // Selects the last comment so the scroll aims at the bottom of the list;
                        // an empty list gives -1 and recordItemPosition skips measuring.
                        commentAdapter.setSelectedPosition(commentAdapter.getCount() - 1);
                        // An empty target comment id makes the next post a top-level comment.
                        replyTo(contentEntity.getId(), "", null);
                        break;
                    case R.id.del:
                        if (DynamicDetailActivity.this != null) {

                        }
                        break;
                    case R.id.head://个人
                        RaceRouter.openUserHome(context, contentEntity.getAuthor().getUser_id(), contentEntity.getAuthor().getNickname(), contentEntity.getAuthor().getAvatar_uri());
                        break;
                    case R.id.layout_root_normal://普通动态
                        RaceRouter.openMomentDetail(context, contentEntity.getId());
                        break;
                    case R.id.layout_lifeshow:
                        RaceRouter.openLifeshow(context, contentEntity);
                        break;
                    case R.id.layout_more_comment:
                        // Status -1 opens the moment detail, while 0 and 1 swap with each other.
                        switch (contentEntity.getComment_status()) {
                            case -1:
                                RaceRouter.openMomentDetail(context, contentEntity.getId());
                                break;
                            case 0:
                                contentEntity.setComment_status(1);
                                break;
                            case 1:
                                contentEntity.setComment_status(0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case R.id.layout_teach:
                    case R.id.layout_news:
                        // Both shared teaching and news items open through the same router call.
                        RaceRouter.openSharedContent(context, contentEntity);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 处理软键盘的显示与隐藏
     */
    @Override
    public void onGlobalLayout() {
        // The visible display frame shrinks at the bottom when the soft keyboard covers the
        // window.
        Rect r = new Rect();
        detailLayout.getWindowVisibleDisplayFrame(r);

        // Local root-view height, separate from the screenHeight field used by
        // computeScrollOffset.
        int screenHeight = detailLayout.getRootView().getHeight();

        // Forcing the top to the status bar height keeps the difference measuring only the bottom
        // shortfall.
        if (r.top != windowTopInset) {
            r.top = windowTopInset;
        }
        // With root 1920, top 72 and frame bottom 1100, the difference is 1920 - (1100 - 72) =
        // 892, above 100, so the keyboard counts as shown; with bottom 1920 it is 72, below 100,
        // so it counts as hidden.
        int heightDifference = screenHeight - (r.bottom - r.top);
        if (!keyboardShown && heightDifference > 100) {

            keyboardShown = true;
            // The input bar becomes visible here even for users whose bar initViews hid.
            editBodyLayout.setVisibility(View.VISIBLE);
            closeKeyboardView.setVisibility(View.VISIBLE);
        } else if (keyboardShown && heightDifference < 100) {

            keyboardShown = false;
            closeKeyboardView.setVisibility(View.GONE);
            // On close, the selected row is measured again in its new position.
            recordItemPosition(selectedPosition);
        }
        // Layout passes without a height change do nothing further.
        if (heightDifference != keyboardHeight) {
            keyboardHeight = heightDifference;
            editBodyHeight = editBodyLayout.getHeight();
            if (scrollView != null && keyboardShown) {
                // Scrolls by the computed offset less a 100-pixel margin, only while the keyboard
                // is shown.
                scrollView.smoothScrollBy(0, computeScrollOffset() - 100);
            }
        }
    }

    /**
     * 计算本次滚动偏移量
     */
    private int computeScrollOffset() {
        Log.i(logTag, "mScreenHeight=" + screenHeight + ";"
                + "mSelectCircleItemH=" + selectedItemHeight + ","
                + "mCurrentKeyboardH=" + keyboardHeight + ","
                + "mEditTextBodyHeight=" + editBodyHeight + ","
                + "mSelectCommentItemOffset=" + selectedCommentOffset
                + ";itemY=" + selectedItemY);
        Log.i(logTag, "BOTTOM=" + (screenHeight - selectedItemHeight - selectedItemY));
        // Space below the row (screen minus row height minus row top) is subtracted from the space
        // keyboard plus input bar take. With screen 1920, row 150 high at y 1500, keyboard 892 and
        // bar 120: 1012 - 270 = 742, and onGlobalLayout scrolls by 642.
        int offset = (keyboardHeight + editBodyHeight) - (screenHeight - selectedItemHeight - selectedItemY);
        Log.i(logTag, "滚动" + offset);
        return offset;
    }
}
