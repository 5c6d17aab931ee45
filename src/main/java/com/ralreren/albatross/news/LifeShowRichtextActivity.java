/*
 * Shows the detail page of one lifeshow item: it reads the item's id and type from the launching
 * intent, fetches the entity over the network, and renders either a rich-text body or a poster
 * with a plain description. For rich text, parseRichText walks each paragraph of the HTML with
 * Jsoup and appends image, GIF, video-thumbnail or text views to richtextLayout in document order.
 * Tapping a thumbnail slides in an embedded player held in playerController. playingUrl records
 * the video on screen, so tapping the same thumbnail again does nothing. Comments live in a
 * CommentsFragment tagged "comments", added only once the entity's id is known. Back presses,
 * lifecycle callbacks and the comment list's visibility all pause, resume or close the player
 * through the same check on videoLayout.
 */
package com.ralreren.albatross.news;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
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
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.ui.PlayRequest;
import com.ralreren.airjordanplayer.ui.PlayerViewController;
import com.ralreren.airjordanplayer.ui.VideoPlayerSetting;
import com.ralreren.albatross.R;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.view.ListViewForInner;
import com.ralreren.albatross.db.ResponseParser;
import com.ralreren.albatross.entity.activities.LifeShowEntity;
import com.ralreren.albatross.fragment.CommentsFragment;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;

/**
 * Both initViews and showEntity switch on lifeshowType, so the lifeshow_type extra decides the
 * layout; a value other than RICH or IMAGE_TEXT matches no case and leaves both layouts as the XML
 * declares them.
 */
public class LifeShowRichtextActivity extends BaseActivity {

    private LinearLayout normalLayout;
    private SimpleDraweeView posterView;
    private TextView normalContentView;
    private String lifeshowId;
    /**
     * Header fields start as empty strings so the views and share paths have text before a
     * response arrives; applyEntity overwrites them.
     */
    private String title = "";
    private String richTextContent = "";
    private String startTime = "";
    private String sourceName = "";
    private ListViewForInner relatedNewsList;
    private ViewGroup recommendedLayout;
    private View shareButton;
    private TextView titleView;
    private TextView publishFromView;
    private TextView sourceView;
    private LinearLayout richtextLayout;
    private RelativeLayout videoLayout;

    private View rootLayout;
    /**
     * An empty string means no video is playing. playVideo sets it, and hidePlayer and onDestroy
     * reset it to empty.
     */
    private String playingUrl = "";
    private PlayerViewController playerController;
    private String ratio = "16";
    private int ratioHeight = 19;
    private View scrollView;
    private View commentLayout;
    private String lifeshowType;

    @Override
    public void handleArguments(Bundle args) {
        Intent intent = getIntent();
        disableFitsSystemWindows();
        // Either extra may be absent and stay null; a null lifeshowId makes both share paths show
        // a toast instead of sharing.
        if (intent != null) {
            lifeshowId = intent.getStringExtra("lifeshow_id");
            lifeshowType = intent.getStringExtra("lifeshow_type");
            LogUtils.debug("~~~~~~ " + lifeshowId);
            LogUtils.debug("~~~~~~ " + lifeshowType);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_richtext;
    }

    @Override
    public void initViews() {
        relatedNewsList = (ListViewForInner) findViewById(R.id.list_related_news);
        recommendedLayout = (ViewGroup) findViewById(R.id.layout_recommended_news);
        shareButton = findViewById(R.id.img_news_share);
        titleView = (TextView) findViewById(R.id.txt_content_title);
        publishFromView = (TextView) findViewById(R.id.txt_publish_from);
        sourceView = (TextView) findViewById(R.id.txt_publish_source);
        videoLayout = (RelativeLayout) findViewById(R.id.content_video_layout);
        scrollView = findViewById(R.id.scroll);
        commentLayout = findViewById(R.id.comment_layout);
        rootLayout = findViewById(R.id.layout_root);
        richtextLayout = (LinearLayout) findViewById(R.id.layout_news_richtext);
        normalLayout = (LinearLayout) findViewById(R.id.layout_news_normal);

        switch (lifeshowType) {
            case "RICH":
                richtextLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
                break;
            case "IMAGE_TEXT":
                richtextLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                // These two views are looked up only for IMAGE_TEXT, so they stay null for RICH;
                // showEntity touches them only in its IMAGE_TEXT branch.
                posterView = (SimpleDraweeView) findViewById(R.id.poster);
                normalContentView = (TextView) findViewById(R.id.tv_content_normal);
                break;
        }
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // Without a network the activity closes at once, before the player is built or any request
        // is sent.
        if (!NetworkUtils3.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setNetDisconnectEnabled(true);
        // The player must exist before content loads, because thumbnail click listeners created
        // from the response call playerController.
        initPlayer();
        showLoading();
        // Content stays hidden until handleResponse makes it visible. On error it remains
        // invisible, the loading indicator is dismissed and the disconnect state is shown.
        rootLayout.setVisibility(View.INVISIBLE);
        fetchDetail();
        // An empty id only clears the scroll view's bottom margin; the comment fragment is added
        // later, by applyEntity, once the entity id is known.
        setupComments("");

        setMiddleText(getString(R.string.title_news_details));
        setRightImageResource(R.drawable.ic_share);
    }

    @Override
    protected void onRightClick() {
        // isFastClick filters repeated taps, so a double tap launches sharing at most once.
        if (!NetworkUtils2.isFastClick(this)) {
            if (StringUtil.isEmpty(lifeshowId)) {
                Toast.makeText(this, "数据不全，暂不能分享哦！", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("test", "activityID=" + lifeshowId + ";title=" + title + ";coverUrl=");
                // coverUrl stays null until showEntity has run. The last argument is false here,
                // while the player's share button passes true.
                ShareLauncher.shareLifeshow(this, this.lifeshowId, this.title, coverUrl, false);
            }
        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        // The comment list is closed first if it is open; the activity finishes only when no list
        // is showing.
        CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
        if (commentsFragment != null && commentsFragment.isListVisible()) {
            commentsFragment.setListVisibility(View.GONE);
            return;
        }
        finish();
    }

    private void loadLifeShow(String id) {
        // The id is appended to the URL prefix, and the type parameter marks the request as a
        // lifeshow detail.
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", "LIFESHOW");
        HttpUtils.requestWithCache(ApiUrls.lifeShowDetailUrlPrefix + id, params, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                return shouldUseCache(result);
            }

            @Override
            public void onSuccess(final String result) {
                handleResponse(result);
            }

            // The root is shown even when the result is empty or parsing fails, leaving the header
            // at its empty defaults.
            public void handleResponse(final String result) {
                LifeShowEntity lifeShow = null;
                dismissNetDisconnect();
                dismissLoading();
                rootLayout.setVisibility(View.VISIBLE);
                // Parsing is skipped for an empty result, so lifeShow stays null and no content
                // views are built.
                if (StringUtil.isNotEmpty(result)) {
                    lifeShow = ResponseParser.parseLifeShow(result);
                }
                if (lifeShow != null) {
                    applyEntity(lifeShow);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isOnCallback is ignored: any failure shows the disconnect view, and
                // retryNetConnection starts the request again from there.
                dismissLoading();
                showNetDisconnect();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Dismissing here also covers a cancelled request, since onCancelled does nothing
                // itself.
                dismissLoading();
            }

            // Cached responses are never used
            public boolean shouldUseCache(String result) {
                return false;
            }
        });
    }

    /**
     * Opens its target URL in the app's web view; parseRichText attaches one to the text of each
     * anchor.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            ActivityNavigator.goToWebView(LifeShowRichtextActivity.this, "详情", url);
        }
    }

    private void addTextView(CharSequence str) {
        TextView textView = (TextView) (View.inflate(LifeShowRichtextActivity.this, R.layout.richtext_txt_layout, null));
        textView.setText(str);
        // The builder from parseRichText is always Spanned, so every paragraph view gets
        // LinkMovementMethod and its LinkSpans receive taps.
        if (str instanceof Spanned) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        richtextLayout.addView(textView);
    }

    private void addImageView(String url, String name, int w, int h) {
        View imageView = View.inflate(LifeShowRichtextActivity.this, R.layout.richtext_img_layout, null);
        SimpleDraweeView img = (SimpleDraweeView) imageView.findViewById(R.id.img);
        TextView imgName = (TextView) imageView.findViewById(R.id.img_name);
        if (!TextUtils.isEmpty(name)) {
            imgName.setText(name);
        } else {
            imgName.setVisibility(View.GONE);
        }
        // The available width is the screen width minus 28dp of horizontal margin.
        int width = NetworkUtils2.getScreenWidth(LifeShowRichtextActivity.this) - NetworkUtils2.dipToPx(LifeShowRichtextActivity.this,
                28f);
        int originWidth = NetworkUtils2.dipToPx(this, w);
        int height;
        // If the declared width, passed through dipToPx, fits, the image keeps that size.
        // Otherwise the width is clamped and the height scales by h/w. Example: available 996 px
        // with w=590, h=396 gives height 396*996/590 = 668.
        if (width > originWidth) {
            height = NetworkUtils2.dipToPx(this, h);
            width = originWidth;
        } else {
            height = (int) (h * 1.0 * width / w);
        }
        // This cast requires the img view's parent in richtext_img_layout to be a FrameLayout; the
        // GIF layout casts to LinearLayout instead.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img.getLayoutParams();
        params.width = width;
        params.height = height;
        img.setLayoutParams(params);
        // Static images go through ImageLoader2 with a square size of 350, unlike GIFs, which get
        // their own Fresco controller.
        ImageLoader2.getInstance().loadImage(this, new ImageConfig.Builder().setUrl(url).setSquareSize(350).setDraweeView(img).build());
        richtextLayout.addView(imageView);
    }

    private void addGifView(String url, String name, int w, int h) {
        View gifView = View.inflate(LifeShowRichtextActivity.this, R.layout.richtext_gif_layout, null);
        TextView imgName = (TextView) gifView.findViewById(R.id.img_name);
        SimpleDraweeView gif = (SimpleDraweeView) gifView.findViewById(R.id.img);
        if (!TextUtils.isEmpty(name)) {
            imgName.setText(name);
        } else {
            imgName.setVisibility(View.GONE);
        }
        int width = NetworkUtils2.getScreenWidth(LifeShowRichtextActivity.this) - NetworkUtils2.dipToPx(LifeShowRichtextActivity.this, 28f);
        int sizeWidth = NetworkUtils2.dipToPx(this, w);
        int height;
        if (width > sizeWidth) {
            height = NetworkUtils2.dipToPx(this, h);
            width = sizeWidth;
        } else {
            height = (int) (h * 1.0 * width / w);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gif.getLayoutParams();
        params.width = width;
        params.height = height;
        gif.setLayoutParams(params);
        Uri uri = Uri.parse(url);
        // A Fresco controller with auto-play makes animated GIFs run as soon as they load, without
        // a tap.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        gif.setController(draweeController);
        richtextLayout.addView(gifView);
    }

    private void addVideoView(String imgUrl, final String title, float rate, final String videoUrl) {
        // The video thumbnail reuses the image item layout and turns on its play icon.
        View videoView = View.inflate(LifeShowRichtextActivity.this, R.layout.richtext_img_layout, null);
        SimpleDraweeView video = (SimpleDraweeView) (videoView.findViewById(R.id.img));
        TextView videoTitle = (TextView) videoView.findViewById(R.id.img_name);
        ImageView play_icon = (ImageView) videoView.findViewById(R.id.play_icon);
        if (!TextUtils.isEmpty(title)) {
            videoTitle.setText(title);
        } else {
            videoTitle.setVisibility(View.GONE);
        }
        int width = NetworkUtils2.getScreenWidth(LifeShowRichtextActivity.this) - NetworkUtils2.dipToPx(this, 28f);
        // The height is width times rate. With rate 0.5625 and width 996 px the height is 560; a
        // rate of 0 gives a zero-height thumbnail.
        video.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (width * rate)));
        ImageLoader2.getInstance().loadImage(this, new ImageConfig.Builder().setUrl(imgUrl).setSquareSize(350).setDraweeView(video).build());
        play_icon.setVisibility(View.VISIBLE);
        richtextLayout.addView(videoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the thumbnail of the video already playing is ignored.
                if (!videoUrl.equals(playingUrl)) {
                    // If the player is already on screen, the current video is torn down and the
                    // new one starts in place, with no slide animation.
                    if (playerController != null && videoLayout.getVisibility() == View.VISIBLE) {
                        playerController.destroy();
                        playVideo(videoUrl, title);
                    } else {
                        videoLayout.clearAnimation();
                        videoLayout.setVisibility(View.VISIBLE);
                        // Otherwise the player slides down from one full height above its place (Y
                        // from -100% to 0) over 500 ms, and playback starts as the animation
                        // begins.
                        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(500);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                playVideo(videoUrl, title);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        videoLayout.startAnimation(animation);
                    }
                }
            }
        });
    }

    private void playVideo(String videoUrl, String title) {
        // Every request is played as VOD, with no third argument.
        PlayRequest playRequest = new PlayRequest(videoUrl, title, null, VideoStreamItem.VideoStreamItemType.VOD);
        playerController.startToPlay(playRequest);
        // playingUrl is updated only after playback is requested, so the thumbnail's click guard
        // compares against the video just started.
        playingUrl = videoUrl;
    }

    private void initPlayer() {
        // The controller is built once and reused; videoLayout stays hidden until the first
        // thumbnail tap.
        if (playerController == null) {
            videoLayout.setVisibility(View.GONE);
            VideoPlayerSetting videoPlayerSetting = new VideoPlayerSetting(LifeShowRichtextActivity.this);
            playerController = new PlayerViewController(videoLayout, LifeShowRichtextActivity.this, videoPlayerSetting);
            playerController.setBackView(R.drawable.news_detail_play_close_ic);
            playerController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {
                @Override
                public void onBackClick() {
                    // Closing the player destroys playback and then slides the layout out, which
                    // also clears playingUrl.
                    playerController.destroy();
                    hidePlayer();
                }

                @Override
                public void onShareClick(VideoStreamItem.VideoStreamItemType videoStreamItemType, String s,
                                         RelativeLayout relativeLayout) {
                    if (!NetworkUtils2.isFastClick(LifeShowRichtextActivity.this)) {
                        if (StringUtil.isEmpty(lifeshowId)) {
                            Toast.makeText(LifeShowRichtextActivity.this, "数据不全，暂不能分享哦！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Same share path as the header button, but passes true from inside
                            // the player.
                            ShareLauncher.shareLifeshow(LifeShowRichtextActivity.this, lifeshowId, title, coverUrl, true);
                        }
                    }
                }

                @Override
                public void onDanmakuEditClick() {
                }

                @Override
                public void onUserLoginClick(Boolean aBoolean, String s, String s1) {
                }

                @Override
                public void onBecomeVipUserClick(Boolean aBoolean, String s, String s1) {

                }
            });
            playerController.setOnPlayStateChangedListener(new PlayerViewController.OnPlayStateChangedListener() {
                @Override
                public void onVideoPlayComplete(String videoId) {
                    // The player hides itself at the end of a video only when the requested
                    // orientation is portrait; otherwise it stays on screen.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        hidePlayer();
                    }
                }
            });
        }
    }

    private void fetchDetail() {
        // Shared by the first load in initData2 and by retryNetConnection.
        loadLifeShow(lifeshowId);
    }

    /**
     * Package-private; showEntity sets it from the entity's cover image, and both share paths read
     * it.
     */
    String coverUrl;

    private void parseRichText(final String richText) {
        // Only p elements are rendered; content outside every p never reaches the page.
        Document document = Jsoup.parse(richText);
        Elements pList = document.getElementsByTag("p");
        for (Element element : pList) {
            Elements imgElements = element.getElementsByTag("img");
            // A paragraph holding any img renders only its images; the continue skips its text and
            // iframes.
            if (imgElements != null && imgElements.size() > 0) {
                for (Element imgElement : imgElements) {
                    Attributes attributes = imgElement.attributes();
                    String name = attributes.get("title");
                    String url = attributes.get("src");
                    String width = attributes.get("data-width");
                    String height = attributes.get("data-height");
                    // If either size is missing, both fall back to 590x396, as in NewsRichtextActivity.
                    if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                        width = "590";
                        height = "396";
                    }
                    // A src ending in the lowercase suffix gif takes the animated path, so a .GIF
                    // suffix is loaded as a static image.
                    if (url.endsWith("gif")) {
                        addGifView(url, name, Integer.valueOf(width), Integer.valueOf(height));
                    } else {
                        addImageView(url, name, Integer.valueOf(width), Integer.valueOf(height));
                    }
                }
                continue;
            }
            Elements videoElements = element.getElementsByTag("iframe");
            if (videoElements != null && videoElements.size() > 0) {
                for (Element videoElement : videoElements) {
                    Attributes attributes = videoElement.attributes();
                    // Each iframe supplies a caption, a JSON map from size keys to thumbnail URLs,
                    // and data-vid, which is passed on as the URL to play.
                    String title = attributes.get("data-title");
                    String image = attributes.get("data-image");
                    final String vid = attributes.get("data-vid");
                    // Without a matching key or valid JSON, the rate stays 0 and the thumbnail URL
                    // stays empty.
                    float rate = 0f;
                    String videoImgUrl = "";
                    try {
                        JSONObject dynamic = new JSONObject(image);
                        // Keys are tried in order: 960*540, then 400*225, then 400*300.
                        // optString returns an empty string for an absent key, so the next key is
                        // tried. A later key is reached when an earlier one is absent or empty.
                        if (!TextUtils.isEmpty(videoImgUrl = dynamic.optString("960*540"))) {
                            rate = 0.5625f;
                        } else if (!TextUtils.isEmpty(videoImgUrl = dynamic.optString("400*225"))) {
                            rate = 0.5625f;
                        } else if (!TextUtils.isEmpty(videoImgUrl = dynamic.optString("400*300"))) {
                            rate = 0.75f;
                        }
                    } catch (JSONException e) {
                        // A JSON failure is only logged, and the video view is still added below
                        // with the defaults.
                        LogUtils.debugWithTag("tester", e.toString());
                    }
                    addVideoView(videoImgUrl, title, rate, vid);
                }
            } else {
                // A text paragraph is built from its child nodes in order into one builder, so
                // inline links keep their place among the plain runs.
                List<Node> childNodes = element.childNodes();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                for (Node childNode : childNodes) {
                    if (childNode instanceof Element && "a".equals(((Element) childNode).tagName())) {
                        String url = childNode.attr("href");
                        // Jsoup's attr returns an empty string for a missing attribute, so an
                        // anchor without href still gets a LinkSpan.
                        if (url != null) {
                            int start = builder.length();
                            builder.append(((Element) childNode).text());
                            // The span covers exactly the anchor's text appended just before it,
                            // from its start offset to the builder's current end.
                            builder.setSpan(new LinkSpan(url), start, builder.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        // Non-anchor nodes are converted from their outer HTML, which keeps inline
                        // formatting such as bold or italics as spans.
                        builder.append(Html.fromHtml(childNode.outerHtml()));
                    }
                }
                // One TextView is added per paragraph, even when the builder is empty.
                addTextView(builder);
            }
        }
    }

    private void showEntity(LifeShowEntity lifeShow) {
        // Both share paths read coverUrl, so sharing has a cover only after this runs.
        coverUrl = lifeShow.getCover_image_uri();
        // Reads the fields applyEntity has just set, so applyEntity must assign them before
        // calling here.
        titleView.setText(title);
        publishFromView.setText(startTime);
        if (!TextUtils.isEmpty(sourceName)) {
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setText(getString(R.string.source) + sourceName);
        }

        switch (lifeshowType) {
            case "RICH":
                parseRichText(richTextContent);
                break;
            case "IMAGE_TEXT":
                richtextLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                // The cover is requested at 498 by 234 for the poster view.
                ImageLoader2.getInstance().loadImage(this, new ImageConfig.Builder().setUrl(lifeShow.getCover_image_uri()).setSize(498, 234).setDraweeView(posterView).build());
                normalContentView.setText(lifeShow.getDescription());
                break;
        }
    }

    private void applyEntity(LifeShowEntity lifeShow) {
        title = lifeShow.getTitle();
        startTime = lifeShow.getStart_time();
        // The source name is always reset to empty here, so the source label is never filled in
        // from a response.
        sourceName = "";
        richTextContent = lifeShow.getRich_description();
        showEntity(lifeShow);

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The in-page share button only shows a toast; sharing itself is done by the
                // header's right button and the player's share button.
                ToastUtils.show(LifeShowRichtextActivity.this, "分享");
            }
        });
        // Concatenating an empty string turns the entity id into a string, so setupComments now
        // gets a non-empty id and adds the comment fragment.
        setupComments(lifeShow.getId() + "");
    }

    private void setupComments(String articleId) {
        // This cast requires the scroll view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (StringUtil.isEmpty(articleId)) {
            params.bottomMargin = 0;
        } else {
            // The bottom margin equals the comment bar's height, so the bar does not cover the end
            // of the content.
            params.bottomMargin = (int) getResources().getDimension(R.dimen.commet_bar_height);

            Fragment fragment = getSupportFragmentManager().findFragmentByTag("comments");
            // The fragment is added only once; later calls only reset the margin.
            if (fragment == null) {
                CommentsFragment fg = new CommentsFragment();
                Bundle bundle = new Bundle();
                // The comment thread id is the id with a lifeshow_ prefix, for example
                // lifeshow_42.
                bundle.putString("extra_comment_id", "lifeshow_" + articleId);
                bundle.putBoolean("extra_has_commment_count", true);
                bundle.putBoolean("extra_hide_commment", true);
                fg.setArguments(bundle);
                // commitAllowingStateLoss lets the commit run after the async response even if the
                // activity state has already been saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.comment_layout, fg,
                        "comments").commitAllowingStateLoss();
                fg.setVisibilityListener(new CommentsFragment.OnVisibilityChangedListener() {

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        // While the comment list is open a visible player is paused, and it
                        // resumes when the list closes; a hidden player is left alone.
                        if (visibility == View.VISIBLE) {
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("comments");
        // An open comment list keeps the player paused, matching the pause done in the visibility
        // listener.
        if (fragment != null && ((CommentsFragment) fragment).isListVisible()) {
            return;
        }
        if (playerController != null) {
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
            // After destroy, playingUrl is cleared, so no thumbnail counts as playing.
            playerController.destroy();
            playingUrl = "";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded first, so the controller can adapt its own layout before the icons and bars
        // here are switched.
        playerController.onConfigurationChanged(newConfig);
        // Portrait shows the close icon, the comment bar and the header. Landscape swaps in a back
        // icon and hides the comment bar and header.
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
            // Forwarded to the controller whenever it exists.
            playerController.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onBackPressed() {
        // The player handles back first. If it does not consume it, an open comment list closes,
        // and only then does the default back run.
        if ((playerController == null || !playerController.onBackPressed())) {
            CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
            if (commentsFragment != null && commentsFragment.isListVisible()) {
                commentsFragment.setListVisibility(View.GONE);
                return;
            }
            super.onBackPressed();
        }
    }

    private void hidePlayer() {
        videoLayout.clearAnimation();
        // The layout is set GONE before the slide-up (Y from 0 to -100%) starts, so the animation
        // plays over a hidden view.
        videoLayout.setVisibility(View.GONE);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(500);
        videoLayout.startAnimation(animation);
        // Clearing playingUrl lets the same thumbnail start its video again.
        playingUrl = "";
    }

    @Override
    public void retryNetConnection() {
        super.retryNetConnection();
        showLoading();
        // The root is hidden again, as on the first load, until handleResponse shows it.
        rootLayout.setVisibility(View.INVISIBLE);

        fetchDetail();
    }
}
