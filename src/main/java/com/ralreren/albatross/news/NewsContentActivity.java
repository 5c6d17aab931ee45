/*
 * Shows one news article, as text with a picture or as a video with a player. loadFromIntent reads
 * either a serialized card item ("news_item") or a bare "news_id" from the intent and shows the
 * title and time at once. It then calls fetchNewsDetail and fetchRelatedNews, which request the
 * article and its related list. When the detail arrives, bindNews fills the text, picks the video
 * or picture layout, and adds a comments fragment tagged "comments" when the article has a comment
 * id. The fields newsId, title, description, publishTime and source hold the article state that
 * bindNewsText draws and that the share and retry paths reuse; player lifecycle calls follow the
 * activity's own.
 */
package com.ralreren.albatross.news;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.ui.PlayRequest;
import com.ralreren.airjordanplayer.ui.PlayerViewController;
import com.ralreren.airjordanplayer.ui.VideoPlayerSetting;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.adapter.compertition.CompertitionMoreNewsAdapter;
import com.ralreren.albatross.db.NewsParser;
import com.ralreren.albatross.entity.news.NewsCardItem;
import com.ralreren.albatross.entity.news.NewsItem;
import com.ralreren.albatross.share.ShareConstants;
import com.ralreren.albatross.share.ShareHelper;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.StringUtils;

import org.xutils.common.Callback;

import java.util.List;

public class NewsContentActivity extends BaseActivity {

    View scrollContainer;

    ListView relatedNewsList;

    ViewGroup recommendedNewsLayout;

    SimpleDraweeView picImage;

    View scrollView;

    View shareButton;

    TextView descriptionText;

    TextView titleText;

    TextView publishFromText;

    ViewGroup coverView;

    RelativeLayout videoLayout;

    RelativeLayout titleLayout;

    ImageView backButton;

    TextView sourceText;

    ImageView shareVideoButton;

    /**
     * Created in initViews around videoLayout; the lifecycle and back-press methods call it only
     * when it is non-null.
     */
    private PlayerViewController playerController;
    /**
     * Set to 0 at the start of loadFromIntent, then to the card id or the "news_id" extra; 0 means
     * no article is known, and retryLoad then does nothing.
     */
    private Integer newsId;
    /**
     * Text state starts empty, gets a first title and time from the card item, and is overwritten
     * in full by bindNews once the detail arrives.
     */
    private String title = "";
    private String description="";
    private String publishTime ="";
    private String source="";
    /**
     * Passed unchanged, with shareSource, to every ShareHelper call in this class.
     */
    private String shareType = "4";
    private int shareSource = ShareConstants.SOURCE_NEWS;

    @Override
    public void initData2(Bundle savedInstanceState) {
        // The base header bar is off; this screen's own titleLayout and backButton are shown or
        // hidden per article type in loadFromIntent and bindNews.
        setHeaderBarEnabled(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_content;
    }

    @Override
    public void findViews() {
        videoLayout = (RelativeLayout) findViewById(R.id.content_video_layout);
        scrollContainer = findViewById(R.id.scroll_container);
        relatedNewsList = (ListView) findViewById(R.id.list_related_news);
        recommendedNewsLayout = (ViewGroup) findViewById(R.id.layout_recommended_news);
        picImage = (SimpleDraweeView) findViewById(R.id.img_news_pic);
        scrollView = findViewById(R.id.scroll);
        shareButton = findViewById(R.id.img_news_share);
        descriptionText = (TextView) findViewById(R.id.txt_description);
        titleText = (TextView) findViewById(R.id.txt_content_title);
        publishFromText = (TextView) findViewById(R.id.txt_publish_from);
        coverView = (ViewGroup) findViewById(R.id.cover_view);
        titleLayout = (RelativeLayout) findViewById(R.id.news_detail_title);
        backButton = (ImageView) findViewById(R.id.news_detail_head_back);
        sourceText = (TextView) findViewById(R.id.txt_publish_source);
        shareVideoButton = (ImageView) findViewById(R.id.img_news_share_vedio);
    }

    @Override
    public void initViews(LayoutInflater layoutInflater) {
        setNetDisconnectEnabled(true);
        // The controller must exist before setListeners registers its button listener and before
        // bindNews can call startToPlay.
        VideoPlayerSetting setting = new VideoPlayerSetting(this);
        playerController = new PlayerViewController(videoLayout,this,setting);
        loadFromIntent(getIntent());
        // An empty comment id only sets the scroll view's bottom margin to 0; the fragment is
        // added later, once the article detail supplies a real comment id.
        addCommentsFragment("");

    }

    @Override
    public void setListeners() {
        // Only back and share have behaviour here; the danmaku, login and VIP callbacks are left
        // empty.
        playerController.setPlayerButtonClickListener(new PlayerViewController.PlayerButtonClickListener() {
            @Override
            public void onDanmakuEditClick() {

            }

            @Override
            public void onUserLoginClick() {

            }

            @Override
            public void onBecomeVipUserClick() {

            }

            @Override
            public void onBackClick() {
                playerController.stop();
                finish();
            }

            @Override
            public void onShareClick(VideoStreamItem.VideoStreamItemType contentType, String contentId, RelativeLayout layoutContainer) {
                if (!ShareEnvUtils.isClickBlocked(NewsContentActivity.this)) {
                    // Shares the id stored in newsId, so a share made before the detail loads uses
                    // the id from the intent.
                    ShareHelper.shareFromPlayer(NewsContentActivity.this, String.valueOf(newsId), shareType, shareSource);
                }
            }
        });
    }

    /**
     * Copies the current text fields into their views. The source line is prefixed with the
     * R.string.source text and is made visible only for a non-empty source; it is not hidden again
     * here.
     */
    private void bindNewsText(){
        titleText.setText(title);
        publishFromText.setText(publishTime);
        descriptionText.setText(description);
        if(!TextUtils.isEmpty(source)){
            sourceText.setVisibility(View.VISIBLE);
            sourceText.setText(getString(R.string.source)+source);
        }
    }

    /**
     * An empty or null id gives a bottom margin of 0 and adds no fragment. A non-empty id reserves
     * the comment bar's height under the scroll view so the bar does not cover the content, and
     * creates the fragment only if none with tag "comments" exists. The argument id is the prefix
     * plus the given id, e.g. "123" becomes "news_123".
     */
    private void addCommentsFragment(String commentId){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        if (StringUtils.isEmpty(commentId)) {
            params.bottomMargin = 0;
        }
        else
        {
            params.bottomMargin = (int) getResources().getDimension(R.dimen.commet_bar_height);
            CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
            if (commentsFragment == null) {
                commentsFragment = new CommentsFragment();
                Bundle bundle = new Bundle();
                String id = "news_"+commentId;
                bundle.putString("extra_comment_id", id);
                bundle.putBoolean("extra_has_commment_count", true);
                bundle.putBoolean("extra_hide_commment", true);
                commentsFragment.setArguments(bundle);
                // commitAllowingStateLoss lets the commit go through even when this runs from a
                // network callback after the activity state was saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.scroll_container, commentsFragment, "comments").commitAllowingStateLoss();
                // While the comments list is visible the video is paused, and it resumes when the
                // list hides, but only when the video layout is shown.
                commentsFragment.setVisibilityListener(new CommentsFragment.VisibilityListener() {
                    @Override
                    public void onVisibilityChanged(int visibility) {
                        if (visibility == View.VISIBLE) {
                            if(playerController != null){
                                if(videoLayout.getVisibility() == View.VISIBLE){
                                    playerController.pause();
                                }
                            }
                        }
                        else {
                            if(playerController != null){
                                if(videoLayout.getVisibility() == View.VISIBLE){
                                    playerController.resume();
                                }
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Back goes first to the player; if the player does not handle it, an open comments list is
     * closed; only then does the activity finish.
     */
    @Override
    public void onBackPressed() {
        boolean isHandled = false;
        if(playerController != null){
            isHandled = playerController.onBackPressed();
        }
        if (!isHandled) {
            CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
            if (commentsFragment != null && commentsFragment.isListVisible()) {
                commentsFragment.setListVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * A new adapter is built on each call. fitListViewHeight runs after setData because the
     * measured height depends on the rows.
     */
    private void showRelatedNews(List<NewsCardItem> items){
        if(items != null){
            recommendedNewsLayout.setVisibility(View.VISIBLE);
            CompertitionMoreNewsAdapter adapter = new CompertitionMoreNewsAdapter(this);
            relatedNewsList.setAdapter(adapter);
            adapter.setData(items);
            ShareEnvUtils.fitListViewHeight(relatedNewsList);
        }

    }

    /**
     * Stores the full article in the fields, chooses the layout, sets up the share button and the
     * player or picture, and then the comments fragment.
     */
    private void bindNews(final NewsItem news){
        description = news.getDescription();
        title = news.getTitle();
        publishTime = news.getCreateTime();
        source = news.getSource();
        bindNewsText();

        boolean isVideo = false;
        // Both tests must hold: for example, videoId 0 with newsType 1 still gets the picture
        // layout. This can correct the first layout that loadFromIntent guessed from the card's
        // type alone.
        if(news.getVideoId() > 0 && news.getNewsType() == 1){
            isVideo = true;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.error("csy", "back");
                NewsContentActivity.this.finish();
            }
        });

        shareVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ShareEnvUtils.isClickBlocked(NewsContentActivity.this) && news != null) {
                    // Unlike the player's share button, this one uses the id from the loaded
                    // article rather than newsId.
                    ShareHelper.shareNews(NewsContentActivity.this, String.valueOf(news.getId()), shareType, shareSource);
                }
            }
        });

        videoLayout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        shareVideoButton.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        titleLayout.setVisibility(isVideo ? View.GONE : View.VISIBLE);

        if(!isVideo){
            // The picture is shown only when a 960540 image URL exists; otherwise picImage keeps
            // the visibility it has in the layout.
            String url = news.getImageUris().get960540();
            if(!StringUtils.isEmpty(url)){
                picImage.setImageURI(Uri.parse(url));
                // 16:9 relative to the screen width
                picImage.getLayoutParams().height = DeviceUtils.getScreenWidth(this) * 9 /16;
                picImage.setVisibility(View.VISIBLE);
            }
        }else{
            // The video id is turned into a string and played as a VOD stream; the third argument
            // is null.
            PlayRequest request = new PlayRequest(""+news.getVideoId(), news.getTitle(), null , VideoStreamItem.VideoStreamItemType.VOD);
            playerController.startToPlay(request);
            // Same 16:9 height as the picture; a screen width of 1080 gives 1080*9/16 = 607 with
            // integer division.
            coverView.getLayoutParams().height = DeviceUtils.getScreenWidth(this) * 9 /16;
            // A touch that starts on the cover closes the comment editor. Returning false leaves
            // the event unconsumed, so it still reaches the views below.
            coverView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            break;

                        case MotionEvent.ACTION_DOWN:
                            CommentsFragment fragment = (CommentsFragment)getSupportFragmentManager().findFragmentByTag("comments");
                            if (fragment != null) {
                                fragment.hideEditor();
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            break;

                        case MotionEvent.ACTION_MOVE:
                            break;
                    }
                    return false;
                }
            });
        }
        // Runs last, so the bottom margin and the comments fragment follow the article's own
        // comment id.
        addCommentsFragment(news.getCommentId());
    }

    /**
     * Shows progress, clears any earlier disconnect state and hides the content until the detail
     * is bound. A card item of type 0 or 2 shows the text layout at once; any other type shows the
     * video area with the content still hidden.
     */
    private void loadFromIntent(Intent intent){
        showProgressDialog(true);
        resetNetDisconnect();
        scrollContainer.setVisibility(View.INVISIBLE);
        if(intent != null){
            NewsCardItem newsCardItem = (NewsCardItem)intent.getSerializableExtra("news_item");
            newsId = 0;
            if(newsCardItem != null){
                title = newsCardItem.getTitle();
                publishTime = newsCardItem.getCreateTime();
                if(newsCardItem.getNewsType() == 0 || newsCardItem.getNewsType() == 2){
                    scrollContainer.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.GONE);
                }else{
                    videoLayout.setVisibility(View.VISIBLE);
                    scrollContainer.setVisibility(View.INVISIBLE);
                    titleLayout.setVisibility(View.GONE);
                }
                bindNewsText();
                newsId = newsCardItem.getId();
            }else{
                // Without a card item the id comes from the "news_id" extra, defaulting to 0.
                newsId = intent.getIntExtra("news_id", 0);
            }
            loadNewsAndRelated();
        }
    }

    private void loadRelatedNews(){
        fetchRelatedNews(newsId);
    }

    /**
     * Both requests start together; each one's onFinished dismisses the progress dialog, so
     * whichever ends first hides it.
     */
    private void loadNewsAndRelated(){
        fetchNewsDetail(newsId);
        loadRelatedNews();
    }

    /**
     * Requests the detail at NEWS_DETAIL plus "/" plus the id, e.g. id 42 gives ".../42", and
     * binds it in parseNews when the response parses to a non-null article.
     */
    public void fetchNewsDetail(int id){
        String url = ApiUrls.NEWS_DETAIL+"/"+id;
        Callback.CacheCallback<String> callback = new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // shouldUseCache returns false, so a cached response is not used as the result.
                return shouldUseCache(result);
            }

            @Override
            public void onSuccess(String result) {
                parseNews(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the disconnect state, whose retry path leads back to retryLoad.
                dismissProgress();
                showNetDisconnect();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgress();
            }

            public void parseNews(String result){
                if (StringUtils.isNotEmpty(result)) {
                    NewsItem news = NewsParser.parseNewsItem(result);
                    if(news != null){
                        bindNews(news);
                        // The content is made visible only after bindNews succeeds; an empty or
                        // unparsable response leaves it hidden.
                        scrollContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            public boolean shouldUseCache(String result){
                return false;
            }
        };
        HttpUtils.getWithParams(url, null, callback);
    }

    /**
     * Requests NEWS_RELATED_BASE plus "/" plus the id plus "/related"; the related block is shown
     * only when the parsed list has at least one item.
     */
    public void fetchRelatedNews(int id){
        String url = ApiUrls.NEWS_RELATED_BASE+"/"+id+"/related";
        Callback.CacheCallback<String> callback = new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return shouldUseCache(result);
            }

            @Override
            public void onSuccess(String result) {
                parseRelated(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure here also shows the disconnect state, even if the article itself
                // loaded.
                showNetDisconnect();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgress();
            }

            public void parseRelated(String result){
                if (StringUtils.isNotEmpty(result)) {
                    List<NewsCardItem> newsItems = NewsParser.parseNewsCardList(result);
                    if(newsItems != null && newsItems.size() > 0){
                        showRelatedNews(newsItems);
                    }
                }
            }

            public boolean shouldUseCache(String result){
                return false;
            }
        };
        HttpUtils.get(url, callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(playerController != null){
            playerController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerController != null){
            playerController.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(playerController != null){
            // The player is stopped whenever the activity leaves the screen.
            playerController.stop();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(playerController != null){
            playerController.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration, such as an orientation change, on to the player.
        playerController.onConfigurationChanged(newConfig);
    }

    /**
     * Reloads both requests for the stored id, and only when an id other than 0 is known.
     */
    @Override
    public void retryLoad() {
        super.retryLoad();
        if(newsId != 0){
            loadNewsAndRelated();
        }
    }
}
