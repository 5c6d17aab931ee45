/*
 * Shows one news article with a related-news list and a comments area. initViews binds the views
 * and attaches the related-news adapter, and initData2 relies on those views. initData2 checks the
 * network, hides the content and reads the news id and optional tag id from the intent.
 * loadContent then starts the detail request and one of two related-list requests; both run
 * asynchronously, so their callbacks can arrive in either order. A parsed detail fills the body
 * with an image and a text paragraph and adds a comments fragment tagged "comments". Back
 * navigation and the header back button first collapse that fragment's list before leaving.
 */
package com.ralreren.albatross.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.R;
import com.ralreren.albatross.ApiUrls;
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
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * newDetail
 */
public class NewsImageTextActivity extends BaseActivity {

    /**
     * Nothing is read here; the news and tag ids come from the intent later, in readIntent.
     */
    @Override
    public void handleArguments(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_richtext;
    }

    @Override
    public void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.layout_news_richtext);
        relatedNewsList = (ListViewForInner) findViewById(R.id.list_related_news);
        recommendedLayout = (ViewGroup) findViewById(R.id.layout_recommended_news);
        shareButton = findViewById(R.id.img_news_share);
        titleView = (TextView) findViewById(R.id.txt_content_title);
        aboutTagView = (TextView) findViewById(R.id.tv_tag_about_name);
        publishFromView = (TextView) findViewById(R.id.txt_publish_from);
        backButton = (ImageView) findViewById(R.id.news_detail_head_back);
        publishSourceView = (TextView) findViewById(R.id.txt_publish_source);
        videoLayout = (RelativeLayout) findViewById(R.id.content_video_layout);
        scrollView = findViewById(R.id.scroll);
        titleLayout = findViewById(R.id.news_detail_title);
        commentLayout = findViewById(R.id.comment_layout);
        rootLayout = findViewById(R.id.layout_root);
        // The adapter is created and attached once; later loads only replace or append its items.
        relatedAdapter = new MatchMoreNewsAdapter(this);
        relatedNewsList.setAdapter(relatedAdapter);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // When offline, the activity shows a toast and closes before any request is made or any
        // view state changes.
        if (!NetworkUtils3.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setRightImageResource(R.drawable.ic_share);
        setNetDisconnectEnabled(true);
        showLoading();
        // INVISIBLE keeps the layout measured but hidden until parseResult in loadNewsDetail makes
        // it visible.
        rootLayout.setVisibility(View.INVISIBLE);
        readIntent();
        // An empty comment id sets the scroll view's bottom margin to zero and adds no fragment;
        // the real id arrives later through showNews.
        setupComments("");
        // Mirrors onBackPressed: an open comment list is collapsed first, and only otherwise does
        // the activity finish.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsFragment commentsFragment =
                        (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
                if (commentsFragment != null && commentsFragment.isListVisible()) {
                    commentsFragment.setListVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
        // readIntent has already run above, so tagId holds the intent extra and selects the
        // teaching titles when present.
        if (StringUtil.isNotEmpty(tagId)) {
            aboutTagView.setText(getString(R.string.title_news_teach_about));
            setMiddleText(getString(R.string.title_news_teach_details));
        } else {
            aboutTagView.setText(getString(R.string.title_news_about));
            setMiddleText(getString(R.string.title_news_details));
        }
    }

    @Override
    protected void onRightClick() {
        // isFastClick filters rapid repeated taps; the share uses the fixed shareType and
        // shareSize fields declared further down.
        if (!NetworkUtils2.isFastClick(this)) {
            ShareLauncher.shareFromServer(this, newsId, shareType, shareSize);
        }
    }

    @Override
    public void initListeners() {

    }

    private ViewGroup recommendedLayout;
    private View shareButton;
    private TextView aboutTagView;
    private TextView titleView;
    private TextView publishFromView;
    private TextView publishSourceView;
    private ImageView backButton;
    private RelativeLayout videoLayout;
    private View rootLayout;
    private View scrollView;
    private View titleLayout;
    private View commentLayout;
    private MatchMoreNewsAdapter relatedAdapter;
    private ListViewForInner relatedNewsList;
    private LinearLayout contentLayout;

    /**
     * These defaults are overwritten by readIntent with the intent extras, and getStringExtra
     * returns null for an absent extra.
     */
    private String title = "";
    private String description = "";
    private String createTime = "";
    private String source = "";
    private String newsId = "";
    private String tagId = "";

    /**
     * Requests the article at newsUrl plus "/" plus the id; returning false from onCache declines
     * any cached copy.
     */
    private void loadNewsDetail(String newsId) {
        HttpUtils.get(ApiUrls.newsUrl + "/" + newsId, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                parseResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error only the loading indicator is removed; the root stays invisible and no
                // disconnect view is shown from here.
                dismissLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            private void parseResult(String result) {
                LogUtils.d("新闻详情result:" + result);
                NewsItem newsItem = null;
                // The root is revealed even when the result is empty or unparsable; showNews only
                // runs for a non-null item.
                dismissNetDisconnect();
                dismissLoading();
                rootLayout.setVisibility(View.VISIBLE);
                if (StringUtil.isNotEmpty(result)) {
                    newsItem = ResponseParser.parseNewsItem(result);
                }
                if (newsItem != null) {
                    showNews(newsItem);
                }
            }

        });
    }

    private void loadRelatedNews(String newsId) {
        RequestParams params = new RequestParams(ApiUrls.newsItemUrl + "/" + newsId + "/related");
        params.setAsJsonContent(true);
        // Cache age in milliseconds: 5 × 60 × 1000 = 300000, that is five minutes.
        params.setCacheMaxAge(5 * 60 * 1000);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                parseResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed related list shows the disconnect view, whose retry leads to
                // retryNetConnection and a full reload.
                showNetDisconnect();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so loading is dismissed in either case.
                dismissLoading();
            }

            private void parseResult(String result) {
                LogUtils.d("相关新闻result:" + result);
                List<NewsCardItem> newsCards = null;
                if (StringUtil.isNotEmpty(result)) {
                    newsCards = ResponseParser.parseNewsCardList(result);
                }
                // A null or empty list hides the recommended section; on this path tagId is empty
                // or null, because loadContent only calls this method without a tag.
                if (newsCards != null && newsCards.size() > 0) {
                    recommendedLayout.setVisibility(View.VISIBLE);
                    relatedAdapter.replaceItems(newsCards, tagId);
                } else {
                    recommendedLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Paragraphs are appended to contentLayout in call order, so showNews places the image above
     * the description.
     */
    private void addTextParagraph(String content) {
        TextView textView = (TextView) View.inflate(this, R.layout.richtext_txt_layout, null);
        textView.setText(content);
        contentLayout.addView(textView);
    }

    /**
     * ow and oh are treated as dp. Available width is the screen width minus 28dp. Example at
     * density 3 on a 1080px screen: available width 1080 − 84 = 996 and dp2px(400) = 1200. That is
     * not smaller, so the width becomes 996 and the height becomes (int)(225 × 996 / 400) = 560,
     * keeping the 400:225 ratio.
     */
    private void addImageParagraph(String url, String desc, int ow, int oh) {
        View itemView = View.inflate(this, R.layout.richtext_img_layout, null);
        SimpleDraweeView photoView = (SimpleDraweeView) itemView.findViewById(R.id.img);

        TextView descriptionView = (TextView) itemView.findViewById(R.id.img_name);
        if (!TextUtils.isEmpty(desc)) {
            descriptionView.setText(desc);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        int screenWidth = NetworkUtils2.getScreenWidth(this) - NetworkUtils2.dp2px(this, 28);
        int dpWidth = NetworkUtils2.dp2px(this, ow);

        int dpHeight;
        // Only when the scaled image fits inside the available width are both dimensions taken
        // from the dp sizes unchanged.
        if (screenWidth > dpWidth) {
            dpHeight = NetworkUtils2.dp2px(this, oh);
        } else {
            dpWidth = screenWidth;
            dpHeight = (int) (1.0 * oh * screenWidth / ow);
        }

        // The cast requires the image view's parent in richtext_img_layout to be a FrameLayout;
        // otherwise a ClassCastException is thrown.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoView.getLayoutParams();
        layoutParams.width = dpWidth;
        layoutParams.height = dpHeight;
        photoView.setLayoutParams(layoutParams);

        ImageLoader2.getInstance().display(this, new ImageConfig.Builder()
                .setUrl(url).setSquareSize(350)
                .setDraweeView(photoView).build());
        contentLayout.addView(itemView);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent nothing is loaded, and the loading indicator shown in initData2 stays
        // up.
        if (intent != null) {
            newsId = intent.getStringExtra("news_id");

            tagId = intent.getStringExtra("tag_id");
            loadContent();
        }
    }

    /**
     * The detail request always runs. A non-empty tagId selects the paged tag endpoint; otherwise
     * the related endpoint for the news id is used.
     */
    private void loadContent() {
        loadNewsDetail(newsId);
        if (StringUtil.isNotEmpty(tagId)) {
            loadRelatedByTag(tagId);
        } else {
            loadRelatedNews(newsId);
        }
    }

    /**
     * The source line stays hidden unless a non-empty source exists, and is prefixed with the
     * R.string.source text. The description becomes a text paragraph below the image.
     */
    private void bindNewsData() {
        titleView.setText(title);
        publishFromView.setText(createTime);
        if (!TextUtils.isEmpty(source)) {
            publishSourceView.setVisibility(View.VISIBLE);
            publishSourceView.setText(getString(R.string.source) + source);
        }
        addTextParagraph(description);
    }

    private void showNews(NewsItem newsItem) {
        title = newsItem.getTitle();
        createTime = newsItem.getCreateTime();
        source = newsItem.getSource();
        description = newsItem.getDescription();
        // The catch means a missing image variant skips only the image; the title, time and
        // description are still bound below.
        try {
            addImageParagraph(newsItem.getImageUris().get400225(), "", 400, 225);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindNewsData();
        // This header button only shows a toast; the server-driven share runs through
        // onRightClick.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(NewsImageTextActivity.this, "分享");
            }
        });
        // This second call, now with the article's comment id, is what actually adds the comments
        // fragment.
        setupComments(newsItem.getCommentId());
    }

    private void setupComments(final String commentId) {
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // An empty id removes the bottom margin. Otherwise the margin equals the comment bar
        // height, so the bar does not cover the end of the article.
        if (StringUtil.isEmpty(commentId)) {
            scrollParams.bottomMargin = 0;
        } else {
            scrollParams.bottomMargin = (int) (getResources().getDimension(R.dimen.commet_bar_height));
            CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
            // The fragment is created only when none is tagged "comments", so a retry does not add
            // a second one. For example, an id of 123 becomes "news_123".
            if (commentsFragment == null) {
                commentsFragment = new CommentsFragment();
                Bundle args = new Bundle();
                args.putString("extra_comment_id", "news_" + commentId);
                args.putBoolean("extra_has_commment_count", true);
                args.putBoolean("extra_hide_commment", true);
                commentsFragment.setArguments(args);
                // commitAllowingStateLoss lets the commit go through even if this network callback
                // arrives after the activity state has been saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.comment_layout, commentsFragment, "comments").commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
        if (commentsFragment != null && commentsFragment.isListVisible()) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // With the comment list open, back hides the list instead of leaving the activity.
        CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
        if (commentsFragment != null && commentsFragment.isListVisible()) {
            commentsFragment.setListVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Retry hides the content again, removes the body of an earlier load and reloads both the
     * detail and the related list from the first page.
     */
    @Override
    public void retryNetConnection() {
        super.retryNetConnection();
        showLoading();
        rootLayout.setVisibility(View.INVISIBLE);
        // Both paragraph methods append views, so without clearing here a reload would show the
        // article twice.
        contentLayout.removeAllViews();
        // Restarts the tag-based related list at its first page.
        pageIndex = 0;
        loadContent();
    }

    /**
     * When true, tag results are appended to the adapter instead of replacing it.
     */
    private boolean loadingMore = false;
    /**
     * Page number sent to the tag endpoint; it advances by one after each non-empty page.
     */
    private int pageIndex = 0;
    private String shareType = "4";
    private int shareSize = 16;

    /**
     * Requests page pageIndex with 15 items per page from teachingMatchUrl plus the tag id. An
     * error only clears loadingMore; no disconnect view is shown from here.
     */
    private void loadRelatedByTag(final String tagId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex));
        params.put("size", String.valueOf(15));
        HttpUtils.get(ApiUrls.teachingMatchUrl + "/" + tagId, params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                parseResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingMore = false;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            private void parseResult(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    LogUtils.d("on online data");
                    try {
                        parseTagNews(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Parses into a response wrapper whose data holds a content list. A non-empty list shows the
     * section, replaces or appends items, then increments pageIndex; for example, a first page of
     * 15 items replaces the list and moves pageIndex from 0 to 1.
     */
    private void parseTagNews(String json) {
        try {
            if (StringUtil.isNotEmpty(json)) {
                HttpRespObjectEntity<CommonEntity<NewsCardItem>> respObjectEntity = GsonUtils.fromJson2(json, new TypeToken<HttpRespObjectEntity<CommonEntity<NewsCardItem>>>() {
                }.getType());
                List<NewsCardItem> results = respObjectEntity.getData().getContent();
                if (results != null && results.size() > 0) {
                    recommendedLayout.setVisibility(View.VISIBLE);
                    if (loadingMore) {
                        relatedAdapter.appendItems(respObjectEntity.getData().getContent());
                    } else {
                        relatedAdapter.replaceItems(respObjectEntity.getData().getContent(), tagId);
                    }
                    pageIndex++;
                } else {
                    // An empty page only shows a toast and leaves the section's visibility and
                    // pageIndex unchanged.
                    ToastUtils.show(NewsImageTextActivity.this, R.string.no_more_data);
                }
            }
        } catch (Exception e) {
            // Any parse failure, including null data in the wrapper, hides the recommended section
            // entirely.
            recommendedLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

}
