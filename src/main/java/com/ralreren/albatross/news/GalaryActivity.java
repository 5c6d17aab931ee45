/*
 * Shows one news item as a swipeable photo gallery with a caption, a page counter and a comments
 * panel. `initData2` checks the network and intent, reads the news id and calls `requestNews`,
 * whose success callback hands the response to `showNews`. `showNews` parses it into `newsItem`,
 * installs a pager adapter that builds one zoomable `PhotoDraweeView` per image, and attaches the
 * comments fragment. Page changes reset the zoom of the view in `currentView` and refresh the
 * caption and counter, while a photo tap calls `toggleControls` to slide the toolbar, description
 * and comments panels in or out. `newsItem` must be parsed before the adapter or `updatePageInfo`
 * read it.
 */
package com.ralreren.albatross.news;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.photodraweeview.PhotoDraweeView;
import com.ralreren.albatross.custom.photodraweeview.PhotoTapListener;
import com.ralreren.albatross.db.ResponseParser;
import com.ralreren.albatross.entity.ImageSpec;
import com.ralreren.albatross.entity.news.NewsItem;
import com.ralreren.albatross.fragment.CommentsFragment;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;

import org.xutils.common.Callback;

/**
 * The fields declared at the end of the class are shared with the inner adapter and the anonymous
 * listeners, which reach them through the enclosing instance.
 */
public class GalaryActivity extends BaseActivity {
    private ViewPager galleryPager;
    private TextView pageNumberText;
    private TextView pageSeparatorText;
    private TextView pageTotalText;
    private TextView descText;
    private TextView nameText;
    private LinearLayout descContainer;
    private FrameLayout commentsContainer;

    /**
     * Written by the adapter's `setPrimaryItem` and read in `onPageSelected` to reset the zoom of
     * the view held there; it stays null until the adapter has set a primary page.
     */
    private View currentView = null;
    /**
     * Only written in `onPageSelected`; it starts at 0, matching the `updatePageInfo(0)` call made
     * for the first page.
     */
    private int currentPosition = 0;

    @Override
    public void handleArguments(Bundle argument) {
        // The base title bar is turned off because this screen binds its own toolbar from
        // `layout_toolbar` in `initToolbar`.
        setUseTitleBar(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.news_content_galary;
    }

    @Override
    public void initViews() {
        galleryPager = (ViewPager) this.findViewById(R.id.galary);
        this.nameText = (TextView)this.findViewById(R.id.name);
        this.pageNumberText = (TextView) this.findViewById(R.id.page_member);
        this.pageSeparatorText = (TextView) this.findViewById(R.id.page_separator);
        this.pageTotalText = (TextView) this.findViewById(R.id.page_denominator);
        this.descText = (TextView) this.findViewById(R.id.desc);
        this.descContainer = (LinearLayout) this.findViewById(R.id.desc_container);
        this.commentsContainer = (FrameLayout)this.findViewById(R.id.comments_container);
    }

    @Override
    public void initListeners() {
    }

    /**
     * `layoutToolbar` must be bound here for `toggleControls` to move the toolbar; while it is
     * null, only the description and comments panels animate.
     */
    private void initToolbar() {
        this.layoutToolbar = (RelativeLayout) this.findViewById(R.id.layout_toolbar);
        this.backImage = (ImageView) this.findViewById(R.id.iv_new_back);
        this.shareImage = (ImageView) this.findViewById(R.id.iv_new_share);
        this.backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalaryActivity.this.finish();
            }
        });
        this.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When `isClickBlocked` returns true the tap is dropped, so no share is launched.
                if (!NetworkUtils2.isClickBlocked(GalaryActivity.this)) {
                    ShareLauncher.shareFromServer(GalaryActivity.this, GalaryActivity.this.newsId, GalaryActivity.this.shareType, GalaryActivity.this.shareSource);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same "comments" tag as `addCommentsFragment`, so before any news has loaded the
        // lookup yields null and back closes the screen normally.
        CommentsFragment commentsFragment = (CommentsFragment)getSupportFragmentManager().findFragmentByTag("comments");
        if(commentsFragment != null && commentsFragment.isListVisible()){
            commentsFragment.setListVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void initData2(LayoutInflater layoutInflater) {
        // Without a network the screen shows a toast and closes before reading the intent or
        // sending any request.
        if (!NetworkUtils3.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (this.getIntent() == null) {
            finish();
            return;
        }
        this.newsId = this.getIntent().getStringExtra("news_id");
        loadContent();
        // The toolbar listeners are attached after the request has been started.
        initToolbar();

    }
    private void loadContent(){
        // The loading view shown here is dismissed in the request's `onFinished` or `onError`.
        showLoading();
        requestNews(this.newsId);


    }

    private void addCommentsFragment(String commentId){
        // The tag lookup makes this add the fragment at most once, even if `showNews` runs again.
        // The comment id gets a "news_" prefix, so "42" becomes "news_42".
        // `commitAllowingStateLoss` lets the commit go through even when the response arrives
        // after the activity state was saved.
        if(getSupportFragmentManager().findFragmentByTag("comments") == null){
            CommentsFragment commentsFragment = new CommentsFragment();
            Bundle args = new Bundle();
            args.putString("extra_comment_id", "news_" + commentId);
            args.putBoolean("extra_has_commment_count", true);
            args.putBoolean("extra_hide_commment", true);
            args.putBoolean("extra_bg_color", true);
            commentsFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.comments_container, commentsFragment, "comments").commitAllowingStateLoss();
        }

    }


    /**
     * `getCount` reads `newsItem` on every call, so it must hold a non-empty image list before
     * `setAdapter`, which `showNews` checks.
     */
    private class GalleryPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return newsItem.getImages().size();
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because `instantiateItem` returns the view itself as the
            // page key.
            return view == o;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Keeps the page view the pager currently treats as primary, so the page-change
            // listener can reset its zoom.
            currentView = (View)object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removed pages are discarded, so returning to a page builds a new drawee view and
            // loads its image again.
            container.removeView((View) view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image address is passed through the `ImageSpec` crop chain, and the resulting
            // URL is parsed into the Uri that Fresco loads.
            Uri uri = Uri.parse(ImageSpec.crop(newsItem.getImages().get(position).getImage())
                    .aspectRatio("169")
                    .createNoSize().getImageUrl());
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(getResources());
            // The placeholder and the final image are both centred without scaling until the photo
            // view adjusts its own zoom.
            builder.setPlaceholderImage(getBaseContext().getResources()
                    .getDrawable(R.mipmap.default_diagram), ScalingUtils.ScaleType.CENTER);
            builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
            GenericDraweeHierarchy hierarchy = builder
                    .build();
            final PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext(), hierarchy);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setUri(uri);
            controllerBuilder.setAutoPlayAnimations(true);
            controllerBuilder.setOldController(photoDraweeView.getController());
            controllerBuilder.setControllerListener(new BaseControllerListener(){
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (imageInfo != null){
                        // Passing the decoded width and height lets the zoom view size itself to
                        // the real image; a null info leaves the size unchanged.
                        photoDraweeView.updateImageSize(((ImageInfo)imageInfo).getWidth(), ((ImageInfo)imageInfo).getHeight());
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    super.onIntermediateImageFailed(id, throwable);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                }

                @Override
                public void onRelease(String id) {
                    super.onRelease(id);
                }

                @Override
                public void onSubmit(String id, Object callerContext) {
                    super.onSubmit(id, callerContext);
                }
            });

            photoDraweeView.setController(controllerBuilder.build());
            photoDraweeView.setOnPhotoTapListener(new PhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A single tap anywhere on the photo shows or hides all overlay panels at
                    // once.
                    toggleControls();
                }
            });
            // If adding the view throws, the error is printed and the view is still returned as
            // the page key.
            try {
                container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoDraweeView;
        }
    }

    private void updatePageInfo(int position){
        descContainer.setVisibility(View.VISIBLE);
        this.descText.setText(this.newsItem.getImages().get(position).getDesc());
        // The scroll reset is posted 100 ms later so it runs after the new text is laid out;
        // otherwise the scrolling caption could keep the previous page's offset.
        this.descText.postDelayed(new Runnable() {
            @Override
            public void run() {
                GalaryActivity.this.descText.scrollTo(0,0);
            }
        }, 100);
        this.nameText.setText(this.newsItem.getImages().get(position).getName());

        if(this.descText.getMovementMethod() == null){
            this.descText.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        // The counter is one-based: position 0 of 5 images shows "1" and "5".
        this.pageNumberText.setText(position + 1 +"");
        this.pageTotalText.setText(this.newsItem.getImages().size() + "");
        this.pageNumberText.setVisibility(View.VISIBLE);
        this.pageSeparatorText.setVisibility(View.VISIBLE);
        this.pageTotalText.setVisibility(View.VISIBLE);
    }

    public void requestNews(final String newsId) {
        Callback.CacheCallback<String> newsCallback = new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // `useCache` returns false, so the cached copy is not accepted and display waits
                // for `onSuccess`.
                return useCache(result);
            }

            @Override
            public void onSuccess(String result) {
                onNewsLoaded(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The loading view is dismissed both here and in onFinished. An error shows a
                // message and closes the screen instead of leaving an empty pager.
                dismissLoading();
                Toast.makeText(GalaryActivity.this, getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }

            private boolean useCache(String result) {
                return false;
            }

            private void onNewsLoaded(String result) {
                // A null or empty body is ignored; `onFinished` still dismisses the loading view,
                // so the pager stays empty.
                if (StringUtil.isNotEmpty(result)) {
                    showNews(result);
                }
            }
        };
        String url = ApiUrls.newsUrl + "/" + newsId;
        HttpUtils.get(url, newsCallback);

    }
    private void toggleControls(){
        // Each running animation is cancelled before a new one is built from the current
        // `translationY`, so a tap mid-slide reverses from where the panel is now. For example, a
        // 48-pixel toolbar that is visible animates from 0 to -48.
        if(this.toolbarAnimator != null && this.toolbarAnimator.isRunning()){
            this.toolbarAnimator.cancel();
        }
        if(this.layoutToolbar != null){
            if(this.controlsVisible){
                this.toolbarAnimator = ObjectAnimator.ofFloat(this.layoutToolbar, "translationY", this.layoutToolbar.getTranslationY(),  -this.layoutToolbar.getHeight());
            }else{
                this.toolbarAnimator = ObjectAnimator.ofFloat(this.layoutToolbar, "translationY", this.layoutToolbar.getTranslationY(), 0);
            }
        }
        if(this.descAnimator != null && this.descAnimator.isRunning()){
            this.descAnimator.cancel();
        }
        if(this.controlsVisible){
            // The description slides below the screen edge by its own height plus 50 dp, and the
            // comments bar moves down 49 dp.
            this.descAnimator= ObjectAnimator.ofFloat(this.descContainer, "translationY", this.descContainer.getTranslationY(), this.descContainer.getHeight() + NetworkUtils2.dip2px(this, 50));
        }else{
            this.descAnimator = ObjectAnimator.ofFloat(this.descContainer, "translationY", this.descContainer.getTranslationY(), 0);
        }
        if(this.commentsAnimator != null && this.commentsAnimator.isRunning()){
            this.commentsAnimator.cancel();
        }
        if(this.controlsVisible){
            this.commentsAnimator = ObjectAnimator.ofFloat(this.commentsContainer, "translationY", this.commentsContainer.getTranslationY(), NetworkUtils2.dip2px(this, 49));
        }else{
            this.commentsAnimator = ObjectAnimator.ofFloat(this.commentsContainer, "translationY",  this.commentsContainer.getTranslationY(), 0);
        }
        // The flag is flipped before the animations start, so it always holds the state being
        // moved toward.
        this.controlsVisible = !this.controlsVisible;
        // This null check matters because no toolbar animator is built while `layoutToolbar` is
        // null.
        if(this.toolbarAnimator != null)
            this.toolbarAnimator.start();
        this.descAnimator.start();
        this.commentsAnimator.start();
    }

    public void showNews(String galleryHtml) {
        // The same `newsItem` is then read by the adapter and by `updatePageInfo`.
        newsItem = ResponseParser.parseNewsItem(galleryHtml);

        if ((newsItem != null) && (newsItem.getImages() != null) && (newsItem.getImages().size() != 0)) {
            galleryPager.setAdapter(new GalleryPagerAdapter());
            // The listener is added, not replaced, on each call to `showNews`.
            galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try{
                        // The zoom of the held view animates back to 1.0, and any failure is
                        // printed without stopping the page update.
                        if(currentView != null && currentView instanceof PhotoDraweeView)
                            ((PhotoDraweeView)currentView).setScale(1.0f, true);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    currentPosition = position;
                    updatePageInfo(currentPosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Setting an adapter does not fire `onPageSelected` for the first page, so its caption
            // and counter are filled in here.
            updatePageInfo(0);
            addCommentsFragment(newsItem.getCommentId());
        }

    }
    private String newsId;
    private NewsItem newsItem;
    private String shareType = "12";
    private int shareSource = 16;

    private RelativeLayout layoutToolbar;
    ImageView backImage;
    ImageView shareImage;
    private long startTime = 0;
    /**
     * Starts true because all three panels begin on screen with zero translation.
     */
    private boolean controlsVisible = true;
    private ObjectAnimator toolbarAnimator;
    private ObjectAnimator descAnimator;
    private ObjectAnimator commentsAnimator;
}
