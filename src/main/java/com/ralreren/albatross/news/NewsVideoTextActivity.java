/*
 * Shows one news item: a video player when the item is a VOD entry with a video id, otherwise a
 * still picture, together with its title, time, source and description, a comments fragment and a
 * list of related or tag news. initData2 builds the player controller and calls handleIntent,
 * which reads the news and tag ids from the intent and starts loadNews. loadNews sends the detail
 * request and one list request, all through HttpUtils callbacks. The detail callback calls
 * showNews, which stores the text fields, binds them, chooses between video and picture, and then
 * attaches comments through loadComments. The player follows the activity lifecycle and pauses
 * while the comments list is visible, and page and loadingMore are shared by loadTagNews and
 * parseTagNews for paging.
 */
package com.ralreren.albatross.news;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.ui.PlayRequest;
import com.ralreren.airjordanplayer.ui.PlayerViewController;
import com.ralreren.airjordanplayer.ui.VideoPlayerSetting;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.match.MatchMoreNewsAdapter;
import com.ralreren.albatross.custom.view.ListViewForInner;
import com.ralreren.albatross.db.ResponseParser;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.news.NewsCardItem;
import com.ralreren.albatross.entity.news.NewsItem;
import com.ralreren.albatross.fragment.CommentsFragment;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.services.TaskAchievementService;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;

public class NewsVideoTextActivity extends BaseActivity {

    RelativeLayout videoContainer;
    View scrollContainer;
    ListViewForInner relatedNewsList;
    ViewGroup recommendedLayout;
    SimpleDraweeView newsPic;
    View scrollView;
    TextView descriptionView;
    ViewGroup coverView;
    TextView contentTitle;
    TextView publishFrom;
    TextView publishSource;
    ImageView shareImage;
    TextView tagAboutName;
    MatchMoreNewsAdapter moreNewsAdapter;
    /**
     * Created in initData2. The lifecycle methods null-check it, but initListeners and
     * onConfigurationChanged do not, so they rely on initData2 having run first.
     */
    private PlayerViewController playerViewController;

    private String title = "";
    private String description = "";
    private String createTime = "";
    private String source = "";
    /**
     * Overwritten by handleIntent from the intent extras, so it becomes null when the intent lacks
     * the extra; tagId below behaves the same way.
     */
    private String newsId = "";
    private String tagId = "";
    /**
     * Both share launchers receive shareSource and shareModule unchanged.
     */
    private String shareSource = "4";
    private int shareModule = 17;

    /**
     * Zero-based page index sent with the tag list request. It advances only after a non-empty tag
     * page parses, and retryNetConnection sets it back to 0.
     */
    private int page = 0;

    /**
     * When true, parseTagNews appends the received page instead of replacing the list. The tag
     * request's onError sets it back to false.
     */
    private boolean loadingMore = false;

    @Override
    public void handleArguments(Bundle bundle) {
        setUseTitleBar(false);
        disableFitsSystemWindows();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_content;
    }

    @Override
    public void initViews() {
        videoContainer = (RelativeLayout) findViewById(R.id.content_video_layout);
        scrollContainer = findViewById(R.id.scroll_container);
        relatedNewsList = (ListViewForInner) findViewById(R.id.list_related_news);
        recommendedLayout = (ViewGroup) findViewById(R.id.layout_recommended_news);
        newsPic = (SimpleDraweeView) findViewById(R.id.img_news_pic);
        scrollView = findViewById(R.id.scroll);
        descriptionView = (TextView) findViewById(R.id.txt_description);
        contentTitle = (TextView) findViewById(R.id.txt_content_title);
        publishFrom = (TextView) findViewById(R.id.txt_publish_from);
        coverView = (ViewGroup) findViewById(R.id.cover_view);
        publishSource = (TextView) findViewById(R.id.txt_publish_source);
        shareImage = (ImageView) findViewById(R.id.img_news_share_vedio);
        tagAboutName = (TextView) findViewById(R.id.tv_tag_about_name);
        moreNewsAdapter = new MatchMoreNewsAdapter(this);
        // The adapter is attached once here, and later replaceItems or appendItems calls refill
        // the same list.
        relatedNewsList.setAdapter(moreNewsAdapter);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setNetDisconnectEnabled(true);
        VideoPlayerSetting videoPlayerSetting = new VideoPlayerSetting(this);
        videoPlayerSetting.setEnableRotateAutomatically(true);
        // The player is bound to videoContainer. It must exist before handleIntent, because the
        // detail response can start playback through showNews.
        playerViewController = new PlayerViewController(videoContainer, this, videoPlayerSetting);
        handleIntent(getIntent());
        // An empty id only resets the scroll view's bottom margin to 0 and adds no fragment.
        // showNews calls loadComments again with the item's real comment id.
        loadComments("");
        //show tag title
        if (StringUtil.isNotEmpty(tagId)) {
            tagAboutName.setText(getString(R.string.title_news_teach_about));
        } else {
            tagAboutName.setText(getString(R.string.title_news_about));
        }
    }

    @Override
    public void initListeners() {
        playerViewController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {
            @Override
            public void onDanmakuEditClick() {

            }

            @Override
            public void onUserLoginClick(Boolean isVip, String currentUrl, String from) {

            }

            @Override
            public void onBecomeVipUserClick(Boolean requestVip, String currentUrl, String from) {

            }

            @Override
            public void onBackClick() {
                // Playback is stopped before the activity finishes, so audio ends at once and does
                // not wait for onStop.
                playerViewController.stop();
                finish();
            }

            @Override
            public void onShareClick(VideoStreamItem.VideoStreamItemType videoStreamItemType, String lable, RelativeLayout mShareDialogLayout) {
                // Sharing from the player uses newsId from the intent, while the share button in
                // showNews uses the parsed item's id.
                if (!NetworkUtils2.isNetworkUnavailable(NewsVideoTextActivity.this)) {
                    ShareLauncher.sharePlayerFromServerWithTag(NewsVideoTextActivity.this, newsId, shareSource, shareModule, tagId);
                }
            }
        });
    }

    private void bindNewsInfo() {
        contentTitle.setText(title);
        publishFrom.setText(createTime);
        descriptionView.setText(description);
        // When source is empty, the source row keeps the visibility set in the layout. Otherwise
        // the row is shown with the source string resource as a prefix.
        if (!TextUtils.isEmpty(source)) {
            publishSource.setVisibility(View.VISIBLE);
            publishSource.setText(getString(R.string.source) + source);
        }
    }

    /**
     * An empty id removes the bottom margin. Any other id sets the margin to the comment bar
     * height, so the bar does not cover the end of the scroll content, and adds the comments
     * fragment once under the tag "comments".
     */
    private void loadComments(String commentId) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        if (StringUtil.isEmpty(commentId)) {
            lp.bottomMargin = 0;
        } else {
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.commet_bar_height);
            // Repeated calls with an id reuse the existing fragment. Only the margin is
            // recomputed.
            if (getSupportFragmentManager().findFragmentByTag("comments") == null) {
                CommentsFragment commentsFragment = new CommentsFragment();
                Bundle bundle = new Bundle();
                // The fragment receives the id with a "news_" prefix, so comment id 42 becomes
                // "news_42".
                bundle.putString("extra_comment_id", "news_" + commentId);
                bundle.putBoolean("extra_has_commment_count", true);
                bundle.putBoolean("extra_hide_commment", true);
                commentsFragment.setArguments(bundle);
                // commitAllowingStateLoss lets the transaction go through even after the
                // activity's state has been saved, which can happen because this runs from a
                // network callback.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.scroll_container, commentsFragment, "comments")
                        .commitAllowingStateLoss();
                commentsFragment.setVisibilityListener(new CommentsFragment.OnVisibilityChangedListener() {

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        // The video is paused while the comments list is showing and resumed when
                        // it hides. This happens only when the video container is visible, which
                        // means only for VOD items.
                        if (visibility == View.VISIBLE) {
                            if (playerViewController != null && videoContainer.getVisibility() == View.VISIBLE) {
                                playerViewController.pause();
                            }
                        } else {
                            if (playerViewController != null && videoContainer.getVisibility() == View.VISIBLE) {
                                playerViewController.resume();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is handled in this order: first the player gets the event and can consume
        // it, then an open comments list is hidden, and only then does the default back behaviour
        // run.
        if (playerViewController != null) {
            if (playerViewController.onBackPressed()) {
                return;
            }
        }

        CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
        if (commentsFragment != null && commentsFragment.isListVisible()) {
            commentsFragment.setListVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    private void showNews(final NewsItem newsItem) {
        description = newsItem.getDescription();
        title = newsItem.getTitle();
        createTime = newsItem.getCreateTime();
        source = newsItem.getSource();
        bindNewsInfo();
        // Both conditions must hold. A video id with news type 1 plays video, but the same id with
        // type 0 shows the picture instead.
        boolean isVod = StringUtil.isNotEmpty(newsItem.getVideoId()) && newsItem.getNewsType() == 1;
        // The listener is set for every item, but the button is visible only for VOD items, as the
        // line after it shows.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils2.isNetworkUnavailable(NewsVideoTextActivity.this)) {
                    if (newsItem != null) {
                        ShareLauncher.shareFromServerWithTag(NewsVideoTextActivity.this, newsItem.getId(), shareSource, shareModule, tagId);
                    }
                }
            }
        });
        videoContainer.setVisibility(isVod ? View.VISIBLE : View.GONE);
        shareImage.setVisibility(isVod ? View.VISIBLE : View.GONE);
        if (!isVod) {
            // When the URL is empty, newsPic is neither loaded nor resized and keeps its state
            // from the layout.
            String imgUrl = newsItem.getImageUris().get960540();
            if (!StringUtil.isEmpty(imgUrl)) {
                ImageLoader2.getInstance().loadImage(this,
                        new ImageConfig.Builder().setUrl(imgUrl).setSquareSize(350)
                                .setDraweeView(newsPic).build());
                // The height is 9/16 of the screen width in pixels, multiplied before the integer
                // division. A 1080 px screen gives 1080 * 9 / 16 = 607.
                newsPic.getLayoutParams().height = DeviceUtils.getScreenWidth(this) * 9 / 16;
                newsPic.setVisibility(View.VISIBLE);
            }
        } else {
            // The request carries the item's video id and title, with null as its third argument,
            // and is typed as VOD.
            PlayRequest request = new PlayRequest(newsItem.getVideoId(), newsItem.getTitle(), null, VideoStreamItem.VideoStreamItemType.VOD);
            playerViewController.startToPlay(request);
            // The cover over the player is sized the same way as the still image, 9/16 of the
            // screen width.
            coverView.getLayoutParams().height = DeviceUtils.getScreenWidth(this) * 9 / 16;
            // Pressing on the cover hides the comments post window.
            coverView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            CommentsFragment fragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
                            if (fragment != null) {
                                fragment.hidePostWindow();
                            }
                            break;
                    }
                    // Returning false leaves the touch unconsumed, so normal touch handling
                    // continues after the post window is hidden.
                    return false;
                }
            });
        }
        // Comments are attached last, after the text is bound and the video or picture has been
        // set up.
        loadComments(newsItem.getCommentId());
    }

    private void handleIntent(Intent intent) {
        showLoadingDialog(true);
        resetNetDisconnect();
        // INVISIBLE keeps the layout space. The content reappears only when a detail response
        // parses into an item.
        scrollContainer.setVisibility(View.INVISIBLE);
        if (intent != null) {
            newsId = intent.getStringExtra("news_id");
            tagId = intent.getStringExtra("tag_id");
            loadNews();
        }
    }

    /**
     * The detail request and the list request run side by side. A non-empty tag id requests the
     * paged tag list; otherwise the related list for newsId is requested.
     */
    private void loadNews() {
        loadNewsDetail(newsId);
        if(StringUtil.isNotEmpty(tagId)) {
            loadTagNews(tagId);
        } else {
            loadRelatedNews(newsId);
        }
    }

    public void loadNewsDetail(String id) {
        // GET on newsUrl plus "/" plus the id. shouldUseCache returns false for every input, so
        // onCache reports the cached copy as unused and onSuccess handles the response.
        HttpUtils.requestGet(ApiUrls.newsUrl + "/" + id, null, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                handleCachedResult(result);
            }

            @Override
            public boolean onCache(String result) {
                return shouldUseCache(result);
            }

            public boolean shouldUseCache(String result) {
                return false;
            }

            public void handleCachedResult(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    final NewsItem newsItem = ResponseParser.parseNewsItem(result);

                    // A response that parses to null leaves the content hidden, and no error is
                    // shown.
                    if (newsItem != null) {
                        showNews(newsItem);
                        scrollContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed detail request dismisses the loading dialog and shows the disconnect
                // view. retryNetConnection then reloads both requests.
                dismissLoading();
                showNetDisconnect();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    public void loadRelatedNews(String id) {
        // GET on newsItemUrl plus "/" plus the id plus "/related". This request has no parameters
        // and no paging.
        HttpUtils.requestGetNoParams(ApiUrls.newsItemUrl + "/" + id + "/related", new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                handleCachedResult(result);
            }

            @Override
            public boolean onCache(String result) {
                return shouldUseCache(result);
            }

            public boolean shouldUseCache(String result) {
                return false;
            }

            public void handleCachedResult(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    List<NewsCardItem> newsItem = ResponseParser.parseNewsCardList(result);
                    // A null or empty list hides the recommended section. A blank response body
                    // leaves the section's visibility unchanged.
                    if(newsItem != null && newsItem.size()>0) {
                        recommendedLayout.setVisibility(View.VISIBLE);
                        moreNewsAdapter.replaceItems(newsItem, tagId);
                    } else {
                        recommendedLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed related request also shows the disconnect view, even if the detail
                // request succeeded.
                showNetDisconnect();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerViewController != null) {
            playerViewController.resume();
        }
        // The current time is recorded on every resume, and TaskAchievementService.isCheckExpired
        // is then tested against it in onStop.
        TaskAchievementService.setLastCheckTime(System.currentTimeMillis());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerViewController != null) {
            playerViewController.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (TaskAchievementService.isCheckExpired()) {
            // The watch report uses newsId from the intent and is sent before the player is
            // stopped.
            TaskAchievementService.reportWatchVideo(this, newsId);
        }
        if (playerViewController != null) {
            playerViewController.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerViewController != null) {
            playerViewController.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player receives every configuration change, which its automatic rotation setting
        // from initData2 depends on.
        playerViewController.onConfigurationChanged(newConfig);
    }

    @Override
    public void retryNetConnection() {
        super.retryNetConnection();
        // A retry repeats both the detail request and the list request, from the list's first page.
        page = 0;
        loadNews();
    }

    private void loadTagNews(String tagId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The page index and a fixed size of 15 are sent as query parameters, so the third request
        // sends page=2 and size=15.
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(15));

        // GET on teachingMatchUrl plus "/" plus the tag id.
        HttpUtils.requestGet(ApiUrls.teachingMatchUrl + "/" + tagId, params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                handleCachedResult(result);
            }

            @Override
            public boolean onCache(String result) {
                return shouldUseCache(result);
            }

            public boolean shouldUseCache(String result) {
                return false;
            }

            public void handleCachedResult(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    LogUtils.debug("on online data");
                    // return response from server
                    try {
                        // Parse failures are caught inside parseTagNews, and this outer catch also
                        // swallows anything else it throws.
                        parseTagNews(result);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed tag request only clears loadingMore. It shows no disconnect view, and
                // onFinished here does not dismiss loading, so the detail request's callbacks
                // handle the dialog.
                loadingMore = false;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void parseTagNews(String result) {
        try {
            if (StringUtil.isNotEmpty(result)) {
                // The TypeToken keeps the nested generic type, so Gson builds NewsCardItem
                // elements instead of untyped maps.
                HttpRespObjectEntity<CommonEntity<NewsCardItem>> respData = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<NewsCardItem>>>() {
                }.getType());

                // A response without a data object throws a NullPointerException here, which the
                // catch below turns into a hidden section.
                if (respData.getData().getContent() != null && respData.getData().getContent().size() > 0) {
                    recommendedLayout.setVisibility(View.VISIBLE);
                    if (loadingMore) {
                        moreNewsAdapter.appendItems(respData.getData().getContent());
                    } else {
                        moreNewsAdapter.replaceItems(respData.getData().getContent(), tagId);
                    }

                    // The page advances after each non-empty page. The first call asks for page 0
                    // and the next for page 1.
                    page ++;
                } else {
                    // An empty page leaves page and the list as they are and only shows a toast.
                    ToastUtils.show(this,R.string.no_more_data);
                }
            }
        } catch(Exception e) {
            // Any failure while deserializing or applying the page hides the whole recommended
            // section.
            recommendedLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
