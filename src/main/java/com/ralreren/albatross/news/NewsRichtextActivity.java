/*
 * Shows one news article: reads a news id and an optional tag id from the launching intent,
 * fetches the article and a related-news list over HTTP, and builds the body at run time as a
 * vertical stack of text, image, GIF and video-cover views. initData2 sets up the player and the
 * comment area, then readIntentExtras starts loadNewsData. The article request ends in
 * showNewsDetail and bindNewsItem, which turn HTML paragraphs into views through parseContent and
 * the add helpers. The related list comes from a paged tag endpoint when a tag id is present,
 * otherwise from the article's own related endpoint, and both fill the shared newsAdapter. One
 * PlayerViewController slides in to play inline videos, and its state is kept in step with the
 * comments fragment, lifecycle callbacks and orientation through currentPlayUrl and videoLayout's
 * visibility.
 */
package com.ralreren.albatross.news;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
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
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;

public class NewsRichtextActivity extends BaseActivity {
    private String newsTitle = "";
    private String newsDescription = "";
    private String publishTime = "";
    private String newsSource = "";
    /**
     * Holds the id of the video now playing, or "" when none is; addVideo's click handler compares
     * against it so a second tap on the same cover does nothing.
     */
    private String currentPlayUrl = "";
    private String newsId = "";
    private String tagId = "";
    /**
     * Passed unchanged, together with shareSourceId, to both the page share in onRightClick and
     * the share button inside the player.
     */
    private String shareType = "11";
    private int shareSourceId = 16;
    private PlayerViewController playerController;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView publishFromView;
    private TextView sourceView;
    private RelativeLayout videoLayout;
    private ImageView backButton;
    private View scrollView;
    private TextView tagAboutView;
    private View commentLayout;
    private ViewGroup recommendedLayout;
    private ListViewForInner relatedListView;
    /**
     * Zero-based page index sent to the tag endpoint; parseRelatedNews advances it only after a
     * page that returned items.
     */
    private int relatedPage = 0;
    MatchMoreNewsAdapter newsAdapter;
    /**
     * Chooses between appending a fetched page to newsAdapter and replacing its items;
     * loadRelatedNews's error path resets it to false.
     */
    private boolean isRelatedRefresh = false;
    private View rootLayout;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        disableFitsSystemWindows();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_richtext;
    }

    @Override
    public void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.layout_news_richtext);
        relatedListView = (ListViewForInner) findViewById(R.id.list_related_news);
        recommendedLayout = (ViewGroup) findViewById(R.id.layout_recommended_news);
        titleView = (TextView) findViewById(R.id.txt_content_title);
        publishFromView = (TextView) findViewById(R.id.txt_publish_from);
        tagAboutView = (TextView) findViewById(R.id.tv_tag_about_name);
        backButton = (ImageView) findViewById(R.id.news_detail_head_back);
        sourceView = (TextView) findViewById(R.id.txt_publish_source);
        videoLayout = (RelativeLayout) findViewById(R.id.content_video_layout);
        scrollView = findViewById(R.id.scroll);
        commentLayout = findViewById(R.id.comment_layout);
        rootLayout = findViewById(R.id.layout_root);
        // The adapter is created once here and shared by both related-news requests, which replace
        // or append its items.
        newsAdapter = new MatchMoreNewsAdapter(this);
        relatedListView.setAdapter(newsAdapter);
    }

    @Override
    public void initData2(LayoutInflater layoutInflater) {
        // Without a connection the page closes straight away, before the player is built or any
        // request is sent.
        if (!NetworkUtils3.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setRightImageResource(R.drawable.ic_share);
        setMiddleText(getString(R.string.title_news_details));
        setNetDisconnectEnabled(true);
        // The player must exist before any content arrives, because video covers added later by
        // parseContent call into playerController when tapped.
        initPlayer();
        showLoading();
        // The page stays invisible until showNewsDetail runs, so the user sees only the loading
        // indicator while the article is fetched.
        rootLayout.setVisibility(View.INVISIBLE);
        // Fills newsId and tagId and starts both requests; the tagId check further down relies on
        // this having run first.
        readIntentExtras();
        // Passing an empty id only clears the scroll view's bottom margin; the comment bar is set
        // up later, when bindNewsItem supplies the article's comment id.
        initComments("");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header back button first collapses an open comment list and only closes the
                // page when no list is showing, the same order onBackPressed uses.
                CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
                if (commentsFragment != null && commentsFragment.isListVisible()) {
                    commentsFragment.setListVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
        // A tag id marks the article as teaching content, which switches the header title and the
        // related-section label.
        if (StringUtil.isNotEmpty(tagId)) {
            tagAboutView.setText(getString(R.string.title_news_teach_about));
            setMiddleText(getString(R.string.title_news_teach_details));
        } else {
            tagAboutView.setText(getString(R.string.title_news_about));
            setMiddleText(getString(R.string.title_news_details));
        }
    }

    @Override
    protected void onRightClick() {
        if (!NetworkUtils2.isShareBlocked(this)) {
            ShareLauncher.shareNews(this, newsId, shareType, shareSourceId, tagId);
        }
    }

    @Override
    public void initListeners() {

    }

    /**
     * Starts the article request and one of the two related-news requests; both run at the same
     * time and update separate parts of the layout.
     */
    private void loadNewsData() {
        // 加载新闻
        loadNewsDetail(newsId);
        // 加载相关新闻
        if (StringUtil.isNotEmpty(tagId)) {
            loadRelatedNews(tagId);
        } else {
            // With no tag id, the article's own id is used to build the related endpoint.
            loadRelatedFromTag(newsId);
        }
    }

    private void loadNewsDetail(String newsId) {

        String url = ApiUrls.newsUrl + "/" + newsId;
        // Whichever body arrives last from cache or network is kept in cachedResult, and
        // onFinished renders it, so a cached copy still fills the page when the network call
        // fails.
        HttpUtils.get(url, new Callback.CacheCallback<String>() {
            boolean hasError = false;
            String cachedResult = null;

            @Override
            public boolean onCache(String result) {
                return cacheResult(result);
            }

            @Override
            public void onSuccess(String result) {
                handleResult(result);
            }

            public void handleResult(String result) {
                dismissNetDisconnect();
                dismissLoading();
                LogUtils.debug("新闻详情result:" + result);
                if (result != null) {
                    LogUtils.debug("on online data");
                    // A network body overwrites any cached body, so the fresh copy wins when both
                    // arrive.
                    cachedResult = result;
                }
            }

            public boolean cacheResult(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    cachedResult = result;
                }
                return true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLoading();
                hasError = true;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissLoading();
                // Runs after success or error alike; if neither cache nor network supplied a body,
                // cachedResult is null and the page is shown with only its static views.
                showNewsDetail(cachedResult);
            }
        });
    }

    /**
     * Makes the page visible before parsing, so it appears even when the body is empty or
     * ResponseParser returns null, in which case no fields are bound.
     */
    public void showNewsDetail(String response) {
        dismissNetDisconnect();
        dismissLoading();

        NewsItem data = null;
        rootLayout.setVisibility(View.VISIBLE);
        if (StringUtil.isNotEmpty(response)) {
            data = ResponseParser.parseNewsItem(response);
        }
        if (data != null) {
            bindNewsItem(data);
        }
    }

    private void loadRelatedNews(String tagId) {
        Map<String, String> params = new HashMap<String, String>();
        // Requests a page of 15 items starting at relatedPage, so the first call asks for page 0.
        params.put("page", String.valueOf(relatedPage));
        params.put("size", String.valueOf(15));
        String url = ApiUrls.teachingMatchUrl + "/" + tagId;
        HttpUtils.get(url, params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return cacheResult(result);
            }

            @Override
            public void onSuccess(String result) {
                handleResult(result);
            }

            // Returning false means cached copies of this endpoint are ignored and only the
            // network body reaches parseRelatedNews.
            public boolean cacheResult(String result) {
                return false;
            }

            public void handleResult(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    LogUtils.debug("on online data");
                    try {
                        parseRelatedNews(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isRelatedRefresh = false;
            }
        });

    }

    /**
     * Unwraps data.content from the JSON envelope and shows the section only when that list has
     * items; an empty page shows a no-more-data toast and leaves the adapter as it was.
     */
    private void parseRelatedNews(String response) {
        try {
            if (StringUtil.isNotEmpty(response)) {
                HttpRespObjectEntity<CommonEntity<NewsCardItem>> respEntity = GsonUtils.fromJson2(response, new TypeToken<HttpRespObjectEntity<CommonEntity<NewsCardItem>>>() {
                }.getType());
                List<NewsCardItem> newsList = respEntity.getData().getContent();
                if (newsList != null && newsList.size() > 0) {
                    recommendedLayout.setVisibility(View.VISIBLE);
                    if (isRelatedRefresh) {
                        // Both branches read the list again from respEntity, which returns the
                        // same list checked above.
                        newsAdapter.appendItems(respEntity.getData().getContent());
                    } else {
                        newsAdapter.replaceItems(respEntity.getData().getContent(), tagId);
                    }
                    relatedPage++;
                } else {
                    ToastUtils.showToast(this, R.string.no_more_data);
                }
            }
        } catch (Exception e) {
            // Any failure while unwrapping, such as a missing data object, hides the whole related
            // section.
            recommendedLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void loadRelatedFromTag(String tagId) {
        String url = ApiUrls.newsItemUrl + "/" + tagId + "/related";
        // Error handling here is split across two callbacks: onError renders a cached body right
        // away, and onFinished then skips rendering so the list is not built twice.
        HttpUtils.get(url, new Callback.CacheCallback<String>() {
            boolean hasError = false;
            String cachedResult = null;

            @Override
            public boolean onCache(String result) {
                return cacheResult(result);
            }

            @Override
            public void onSuccess(String result) {
                handleResult(result);
            }

            public boolean cacheResult(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    cachedResult = result;
                }
                return true;
            }

            public void handleResult(String result) {
                if (result != null) {
                    LogUtils.debug("on online data");
                    cachedResult = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The disconnect view is shown even when a cached list can still be displayed
                // beneath it.
                showNetDisconnect();
                hasError = true;
                if (cachedResult != null) {
                    List<NewsCardItem> itemList = null;
                    if (StringUtil.isNotEmpty(cachedResult)) {
                        itemList = ResponseParser.parseNewsCardList(cachedResult);
                    }
                    if (itemList != null && itemList.size() > 0) {
                        recommendedLayout.setVisibility(View.VISIBLE);
                        newsAdapter.replaceItems(itemList, null);
                    } else {
                        recommendedLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissLoading();
                // Case trace: error with a cached body returns here, since onError already drew
                // it; error with no cache falls through with itemList null and hides the section;
                // success parses the body kept by handleResult.
                if (hasError && cachedResult != null) {
                    return;
                }
                List<NewsCardItem> itemList = null;
                if (!hasError && StringUtil.isNotEmpty(cachedResult)) {
                    itemList = ResponseParser.parseNewsCardList(cachedResult);
                }
                if (itemList != null && itemList.size() > 0) {
                    recommendedLayout.setVisibility(View.VISIBLE);
                    newsAdapter.replaceItems(itemList, null);
                } else {
                    recommendedLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void addTextView(CharSequence data) {
        // Each paragraph gets its own TextView inflated from the rich-text layout and appended to
        // contentLayout in document order.
        TextView txt = (TextView) View.inflate(this, R.layout.richtext_txt_layout, null);
        txt.setText(data);
        if (data instanceof Spanned) {
            // LinkMovementMethod is what makes ClickableSpan ranges react to taps; without it the
            // LinkClickSpan links would show but not open.
            txt.setMovementMethod(LinkMovementMethod.getInstance());
        }
        contentLayout.addView(txt);
    }

    /**
     * Used for news type 2, where the whole description goes into a single unstyled TextView.
     */
    private void addPlainText(String data) {
        TextView txt = (TextView) View.inflate(this, R.layout.richtext_txt_layout, null);
        txt.setText(data);
        contentLayout.addView(txt);
    }

    /**
     * Sizes the image view from the declared pixel size in data-width and data-height and then
     * loads the picture through ImageLoader2 into that fixed box.
     */
    private void addImage(String url, String name, int width, int height) {

        View view = View.inflate(this, R.layout.richtext_img_layout, null);
        SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.img);
        TextView imgName = (TextView) view.findViewById(R.id.img_name);
        if (!TextUtils.isEmpty(name)) {
            imgName.setText(name);
        } else {
            imgName.setVisibility(View.GONE);
        }
        // Available width is the screen width minus a 28 dp margin; an image narrower than that
        // keeps its own size converted from dp.
        int padding = NetworkUtils2.getScreenWidth(this) - NetworkUtils2.dip2px(this, 28);
        int resizeWidth = padding;
        int resizeHeight;
        int maxWidth = NetworkUtils2.dip2px(this, width);
        // Example: if the available width is 996 px and dip2px(590) gives 1770 px, the first test
        // fails and the height becomes 396 * 996 / 590 = 668 px, so the default 590x396 image
        // fills the width at its own ratio.
        if (padding > maxWidth) {
            resizeWidth = maxWidth;
            resizeHeight = NetworkUtils2.dip2px(this, height);
        } else {
            // 等比缩放计算高度
            resizeHeight = (int) (height * 1.0 * resizeWidth / width);
        }
        // The cast relies on the image sitting inside a FrameLayout in richtext_img_layout;
        // addGifImage uses LinearLayout params for its own layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img.getLayoutParams();
        params.width = resizeWidth;
        params.height = resizeHeight;
        img.setLayoutParams(params);
        ImageLoader2.getInstance().loadImage(this,
                new ImageConfig.Builder().setUrl(url).setSquareSize(
                        350).setDraweeView(img).build());
        contentLayout.addView(view);
    }

    /**
     * Same sizing rule as addImage, but the image is loaded with a Fresco controller set to
     * auto-play so animated GIFs run without a tap.
     */
    private void addGifImage(String url, String name, int width, int height) {
        View view = View.inflate(this, R.layout.richtext_gif_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.img_name);
        SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.img);
        if (!TextUtils.isEmpty(name)) {
            textView.setText(name);
        } else {
            textView.setVisibility(View.GONE);
        }
        int padding = NetworkUtils2.getScreenWidth(this) - NetworkUtils2.dip2px(this, 28);
        int resizeWidth = padding;
        int resizeHeight;
        int maxWidth = NetworkUtils2.dip2px(this, width);
        if (padding > maxWidth) {
            resizeWidth = maxWidth;
            resizeHeight = NetworkUtils2.dip2px(this, height);
        } else {
            // 等比缩放计算高度
            resizeHeight = (int) (height * 1.0 * resizeWidth / width);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
        params.width = resizeWidth;
        params.height = resizeHeight;
        img.setLayoutParams(params);
        // The aspect ratio is set as well as the explicit size so the drawee keeps the computed
        // proportions; both values come from the same resize calculation.
        img.setAspectRatio((float) resizeWidth / resizeHeight);
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setUri(Uri.parse(url)).setAutoPlayAnimations(true);
        img.setController(controller.build());
        contentLayout.addView(view);
    }

    /**
     * Adds a video cover sized to the available width with height width * ratio, and wires a tap
     * on it to the shared player.
     */
    private void addVideo(String imgUrl, final String text, float ratio, final String videoId) {
        View view = View.inflate(this, R.layout.richtext_img_layout, null);
        SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.img);
        TextView textView = (TextView) view.findViewById(R.id.img_name);
        ImageView playIcon = (ImageView) view.findViewById(R.id.play_icon);
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
        int padding = NetworkUtils2.getScreenWidth(this) - NetworkUtils2.dip2px(this, 28);
        // A ratio of 0.5625 gives a 16:9 box, 0.75 a 4:3 box, and 0 a box of zero height.
        img.setLayoutParams(new FrameLayout.LayoutParams(padding, (int) (padding * ratio)));
        ImageLoader2.getInstance().loadImage(this,
                new ImageConfig.Builder().setUrl(imgUrl).setSquareSize(
                        350).setDraweeView(img).build());
        playIcon.setVisibility(View.VISIBLE);
        contentLayout.addView(view);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the cover of the video already playing is ignored; currentPlayUrl is
                // cleared by hidePlayer and onDestroy so the same cover can be played again later.
                if (!videoId.equals(currentPlayUrl)) {
                    if (playerController != null && videoLayout.getVisibility() == View.VISIBLE) {
                        // 先停止之前的视频，再开启下一个
                        playerController.destroy();
                        playVideo(videoId, text);
                    } else {
                        videoLayout.clearAnimation();
                        videoLayout.setVisibility(View.VISIBLE);
                        // Slides the player in from one full height above its own position to its
                        // resting place over 500 ms.
                        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                        translateAnimation.setDuration(500);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // Playback is started when the slide begins rather than when it
                                // ends, so loading overlaps the 500 ms animation.
                                playVideo(videoId, text);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {

                            }
                        });
                        videoLayout.startAnimation(translateAnimation);
                    }
                }
            }
        });
    }

    /**
     * Builds an on-demand play request from the video id and title and records the id, which is
     * what later taps compare against.
     */
    private void playVideo(String videoId, String title) {
        PlayRequest request = new PlayRequest(videoId, title, null, VideoStreamItem.VideoStreamItemType.VOD);
        playerController.startToPlay(request);
        currentPlayUrl = videoId;
    }

    private void initPlayer() {
        // The null check keeps a single controller for the activity's lifetime; it starts with
        // videoLayout hidden until a cover is tapped.
        if (playerController == null) {
            videoLayout.setVisibility(View.GONE);
            VideoPlayerSetting setting = new VideoPlayerSetting(this);
            playerController = new PlayerViewController(videoLayout, this, setting);
            playerController.setBackView(R.drawable.news_detail_play_close_ic);
            playerController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {

                @Override
                public void onShareClick(VideoStreamItem.VideoStreamItemType type, String currentVideoUuid, RelativeLayout shareView) {
                    if (!NetworkUtils2.isShareBlocked(NewsRichtextActivity.this)) {
                        ShareLauncher.shareVideo(NewsRichtextActivity.this, newsId, shareType, shareSourceId, tagId);
                    }
                }

                @Override
                public void onDanmakuEditClick() {

                }

                @Override
                public void onBackClick() {
                    // The close button on the player tears down playback and slides the player
                    // away, clearing currentPlayUrl.
                    playerController.destroy();
                    hidePlayer();
                }

                @Override
                public void onUserLoginClick(Boolean isLive, String title, String url) {
                }

                @Override
                public void onBecomeVipUserClick(Boolean isLive, String title, String url) {

                }

            });

            playerController.setOnPlayStateChangedListener(new PlayerViewController.OnPlayStateChangedListener() {
                @Override
                public void onVideoPlayComplete(String videoId) {
                    // On completion the player is hidden only when the activity requested portrait
                    // orientation; otherwise it stays on screen.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        hidePlayer();
                    }
                }
            });
        }
    }

    /**
     * Reads the "news_id" and "tag_id" extras and starts loading; with no intent, nothing is
     * requested and the loading indicator stays up.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            newsId = intent.getStringExtra("news_id");
            tagId = intent.getStringExtra("tag_id");
            loadNewsData();
        }
    }

    /**
     * 解析html文本 <img />标签图片可以显示
     */
    private void parseContent(String html) {
        // Only p elements are walked, so body content outside paragraphs produces no view; each
        // paragraph becomes images, video covers or one text block, tried in that order.
        Document document = Jsoup.parse(html);
        Elements paragraphs = document.getElementsByTag("p");
        for (Element paragraph : paragraphs) {
            Elements imgs = paragraph.getElementsByTag("img");
            if (imgs != null && imgs.size() > 0) {
                for (Element element : imgs) {
                    // 图片
                    Attributes attributes = element.attributes();
                    String name = attributes.get("title");
                    String url = attributes.get("src");
                    String widthStr = attributes.get("data-width");
                    String heightStr = attributes.get("data-height");
                    // If either dimension is missing both fall back to 590x396, since jsoup
                    // returns "" for a missing attribute; a non-numeric value makes
                    // Integer.valueOf throw, which bindNewsItem catches.
                    if (StringUtil.isEmpty(widthStr) || StringUtil.isEmpty(heightStr)) {
                        widthStr = "590";
                        heightStr = "396";
                    }
                    // The test is on the exact lowercase suffix, so a URL ending in "GIF" goes to
                    // addImage and is loaded as a still image.
                    if (url.endsWith("gif")) {
                        addGifImage(url, name, Integer.valueOf(widthStr), Integer.valueOf(heightStr));
                    } else {
                        addImage(url, name, Integer.valueOf(widthStr), Integer.valueOf(heightStr));
                    }
                }
                // A paragraph with any img is treated as image-only and any text beside the images
                // is not shown.
                continue;
            }
            Elements videos = paragraph.getElementsByTag("iframe");
            if (videos != null && videos.size() > 0) {
                // 视频
                for (Element element : videos) {
                    Attributes attributes = element.attributes();
                    String name = attributes.get("data-title");// 视频名
                    String urlStr = attributes.get("data-image");
                    String videoId = attributes.get("data-vid");

                    String url = "";
                    float ratio = 0f;
                    try {
                        // data-image holds a JSON object keyed by size; if it is missing or
                        // invalid, or a key lookup fails, the exception leaves url as "" and ratio
                        // as 0.
                        JSONObject obj = new JSONObject(urlStr);
                        // Sizes are tried largest first; 960*540 and 400*225 both give ratio
                        // 540/960 = 225/400 = 0.5625, and 400*300 gives 300/400 = 0.75.
                        url = (String) obj.get("960*540");
                        if (TextUtils.isEmpty(url)) {
                            url = (String) obj.get("400*225");
                            if (TextUtils.isEmpty(url)) {
                                url = (String) obj.get("400*300");
                                if (TextUtils.isEmpty(url)) {
                                    ratio = 0.0f; // 如果url还是为null，则不显示视频图片
                                } else {
                                    ratio = 0.75f;
                                }
                            } else {
                                ratio = 0.5625f;
                            }
                        } else {
                            ratio = 0.5625f;
                        }
                    } catch (JSONException e) {
                        LogUtils.error("biwei", e.toString());
                    }

                    addVideo(url, name, ratio, videoId);
                }
                continue;
            }
            List<Node> childs = paragraph.childNodes();
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            for (Node node : childs) {
                // Anchor children become link spans over their visible text; every other child
                // node is converted through Html.fromHtml, keeping its inline styling.
                if ((node instanceof Element) && "a".equals(((Element) node).tagName())) {
                    String url = node.attr("href");
                    if (url != null) {
                        int startIndex = stringBuilder.length();
                        stringBuilder.append(((Element) node).text());
                        // SPAN_INCLUSIVE_EXCLUSIVE keeps text appended after the link outside the
                        // span, so only the anchor's own text is clickable.
                        stringBuilder.setSpan(new LinkClickSpan(url), startIndex, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    stringBuilder.append(Html.fromHtml(node.outerHtml()));
                }
            }
            // A paragraph with no children still adds an empty TextView.
            addTextView(stringBuilder);
        }
    }

    private void bindNewsViews() {
        titleView.setText(newsTitle);
        publishFromView.setText(publishTime);
        // The source line is made visible only for a non-empty source; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(newsSource)) {
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setText(getString(R.string.source) + newsSource);
        }
    }

    @SuppressWarnings("ResourceType")
    private void bindNewsItem(NewsItem news) {
        newsTitle = news.getTitle();
        publishTime = news.getCreateTime();
        newsSource = news.getSource();
        newsDescription = news.getDescription();
        bindNewsViews();
        // Type 0 is parsed as HTML, type 2 is shown as plain text, and other types show no body.
        // Any exception here is logged and the views added so far are kept.
        try {
            // Header fields are already bound above, so the title and time still show if body
            // parsing fails partway.
            int newsType = news.getNewsType();
            // 图文
            if (newsType == 0) {
                parseContent(newsDescription);
            } else if (newsType == 2) {
                addPlainText(newsDescription);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 如果接口中的commentId字段内容非空，则：显示评论区，评论用“news_”+commentId查询
        // 否则，不显示评论区
        try {
            // Called a second time with the real comment id, which reserves space for the comment
            // bar and attaches the comments fragment when the id is non-empty.
            initComments(news.getCommentId());
        } catch (Exception e) {
        }
    }

    /**
     * An empty id clears the scroll view's bottom margin; a non-empty id reserves the comment
     * bar's height and adds the fragment under the tag "comments", which the back handlers and
     * onResume look up.
     */
    private void initComments(String commentId) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (StringUtil.isEmpty(commentId)) {
            lp.bottomMargin = 0;
            return;
        } else {
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.commet_bar_height);
        }

        // Adding the fragment only when none is tagged "comments" keeps repeated calls, such as
        // after a retry, from stacking a second one.
        boolean canLoadComments = getSupportFragmentManager().findFragmentByTag("comments") == null;
        if (canLoadComments) {
            CommentsFragment commentsFragment = new CommentsFragment();
            Bundle args = new Bundle();
            commentId = "news_" + commentId;
            args.putString("extra_comment_id", commentId);
            args.putBoolean("extra_has_commment_count", true);
            args.putBoolean("extra_hide_commment", true);
            commentsFragment.setArguments(args);
            // commitAllowingStateLoss lets the transaction go through even when the request
            // callback arrives after the activity has saved its state.
            getSupportFragmentManager().beginTransaction().replace(R.id.comment_layout, commentsFragment, "comments").commitAllowingStateLoss();
            commentsFragment.setVisibilityListener(new CommentsFragment.OnVisibilityChangedListener() {

                @Override
                public void onVisibilityChanged(int visible) {
                    // The video pauses while the comment list covers the page and resumes when the
                    // list is hidden, but only while the player is on screen.
                    if (visible == View.VISIBLE) {
                        if (playerController != null && videoLayout.getVisibility() == View.VISIBLE) {
                            playerController.pause();
                        }
                    } else {
                        if (playerController != null && videoLayout.getVisibility() == View.VISIBLE) {
                            playerController.resume();
                        }
                    }

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
        // Resuming is skipped while the comment list is open, matching the pause applied by the
        // fragment's visibility listener.
        if ((commentsFragment == null || !commentsFragment.isListVisible()) && playerController != null) {
            playerController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerController != null) {
            playerController.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerController != null) {
            playerController.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerController != null) {
            playerController.destroy();
            currentPlayUrl = "";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The player is told about the rotation first; the activity then swaps the back icon and
        // hides or shows the comment bar and header for landscape or portrait.
        playerController.onConfigurationChanged(newConfig);

        // 判断手机方向
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            playerController.setBackView(R.drawable.news_detail_play_close_ic);
            commentLayout.setVisibility(View.VISIBLE);
            setHeaderBarVisible(true);
        } else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            playerController.setBackView(R.drawable.player_bg_back);
            commentLayout.setVisibility(View.GONE);
            setHeaderBarVisible(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (playerController != null) {
            playerController.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance to consume back; if it does not, an open comment list
        // is collapsed, and only then does the activity handle back normally.
        if (playerController == null || !playerController.onBackPressed()) {
            CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
            if (commentsFragment != null && commentsFragment.isListVisible()) {
                commentsFragment.setListVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Marks an anchor's text in a paragraph; a tap opens the href in the app's web view screen
     * with a fixed title.
     */
    private class LinkClickSpan extends ClickableSpan {

        private String url;

        LinkClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            ActivityNavigator.goToWebView(NewsRichtextActivity.this, "详情", url);
        }
    }

    private void hidePlayer() {
        videoLayout.clearAnimation();
        videoLayout.setVisibility(View.GONE);
        // Reverse of the slide-in used by addVideo: the view moves from its place to one full
        // height above over 500 ms.
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        translateAnimation.setDuration(500);
        videoLayout.startAnimation(translateAnimation);
        // Clearing the id lets the next tap on any cover, including the one just closed, start
        // playback again.
        currentPlayUrl = "";
    }

    /**
     * Hides the page and reloads both requests. Body views added by an earlier load are removed
     * from contentLayout first.
     */
    @Override
    public void retryNetConnection() {
        super.retryNetConnection();
        showLoading();
        rootLayout.setVisibility(View.INVISIBLE);
        contentLayout.removeAllViews();
        // Reloads with the newsId and tagId read from the intent on first load.
        loadNewsData();
    }
}
