/*
 * Shows every medal in a scaled, clipped header pager and, below it, a pager with one
 * UserListFragment per medal, keeping both on the same index. handleArguments creates the
 * presenters and adapters, and initViews binds the views. initData2 uses both to start the medal
 * list load and, for a logged-in user with an id, a load of that user's own medals. The two
 * replies can arrive in either order: showMedals2 fills medalIds and the pagers, and showMedals
 * fills ownedMedalIds. Each checks the other's list, so the granted label for the first medal is
 * right either way.
 */
package com.ralreren.albatross.activity.medal.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.activity.medal.UserListFragment;
import com.ralreren.albatross.activity.medal.presenter.MedalPresenter;
import com.ralreren.albatross.activity.medal.presenter.impl.MedalPresenterImpl;
import com.ralreren.albatross.activity.personal.medal.view.MedalView;
import com.ralreren.albatross.custom.viewpager.ClipViewPager;
import com.ralreren.albatross.custom.viewpager.ScalePageTransformer;
import com.ralreren.albatross.custom.viewpager.adapter.RecyclingPagerAdapter;
import com.ralreren.albatross.entity.medal.MedalEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MedalListActivity extends BaseActivity implements MedalListView, MedalView{

    /**
     * These fields are filled by MedalListActivity_ViewBinding when initViews calls
     * ButterKnife.bind.
     */
    @BindView(R.id.view_pager)
    ClipViewPager viewPagerHeader;
    @BindView(R.id.page_container)
    RelativeLayout layoutPager;
    @BindView(R.id.img_back)
    View imgBack;
    @BindView(R.id.personal_medal)
    TextView tvPersonalMedal;
    @BindView(R.id.view_pager_user)
    ViewPager viewPagerContent;
    @BindView(R.id.tv_task)
    TextView tvTask;
    @BindView(R.id.cover_image)
    ImageView coverImage;


    /**
     * Loads the full medal list; its reply arrives in showMedals2.
     */
    private MedalPresenter medalPresenter;
    /**
     * A presenter type from the personal medal package, built with this activity as its view;
     * loadMedal is called with the logged-in user's id.
     */
    private com.ralreren.albatross.activity.personal.medal.presenter.MedalPresenter userPresenter;
    private ClipAdapter clipAdapter;
    private UserPagerAdapter pagerAdapter;
    /**
     * Medal ids in header order, so index i matches page i of both pagers; filled by showMedals2.
     */
    private List<String> medalIds = new ArrayList<>();
    /**
     * Ids of the medals the user holds; stays empty until showMedals receives a non-empty list.
     */
    private List<String> ownedMedalIds = new ArrayList<>();
    /**
     * Replaced by showMedals2, and is then null if the load failed.
     */
    private List<MedalEntity> medals;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        setUseTitleBar(false);
        medalPresenter = new MedalPresenterImpl(this);
        userPresenter = new com.ralreren.albatross.activity.personal.medal.presenter.impl.MedalPresenterImpl(this);
        clipAdapter = new ClipAdapter(this);
        pagerAdapter = new UserPagerAdapter(getSupportFragmentManager());
        medals = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_medal_list;
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // Starts in the not-granted state until the medal list and the user's medals show
        // otherwise.
        setMedalStatus(false);
        NetworkUtils3.checkNetwork(this);
        medalPresenter.load();
        // The user's medals are requested only with a login and a non-empty user id. Otherwise
        // ownedMedalIds stays empty, and every page shows the not-granted or not-logged-in text.
        if (UserCenterPrefs.getInstance(this).isLoggedIn() && !TextUtils.isEmpty(UserCenterPrefs.getInstance(this).getUserId())) {
            userPresenter.loadMedal(UserCenterPrefs.getInstance(this).getUserId());
        }
        //初始化设置ViewPager宽等
        int screenWidth = DeviceUtils.getScreenWidth(this);
        // When the screen width is 0 or less, the pager keeps the size from its layout.
        if (screenWidth > 0) {
            ViewGroup.LayoutParams lp = viewPagerHeader.getLayoutParams();
            // Width is half the screen width, and height is 45% of it capped at 160dp; e.g. a
            // 1080px screen gives width 540 and height min(486, 160dp).
            lp.width = (int) (screenWidth * 0.5);
            lp.height = ((int) (screenWidth * 0.45)) > DensityUtils.dpToPx(this, 160) ? DensityUtils.dpToPx(this, 160) : ((int) (screenWidth * 0.45));
            viewPagerHeader.setLayoutParams(lp);
        }
    }

    @Override
    public void initListeners() {
        // Touches on the surrounding container are passed to the header pager, so swipes beside
        // the narrow, clipped pager still move it.
        layoutPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPagerHeader.dispatchTouchEvent(event);
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A page change in the header drives the content pager, the granted label and an analytics
        // event.
        viewPagerHeader.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The content pager has no adapter until a non-empty medal list arrives. The count
                // check also keeps the index valid for refreshMedalStatus.
                if (viewPagerContent.getAdapter() != null && viewPagerContent.getAdapter().getCount() > position) {
                    viewPagerContent.setCurrentItem(position);
                    refreshMedalStatus(position);
                    // The event carries the id of the medal now shown in the header.
                    if (medals.size() > position) {
                        AnalyticsUtil.trackEvent("app::medal_rank::sub_page", "medalId", medals.get(position).getId());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void showMedals2(List<MedalEntity> medals) {
        // A null list, as sent on failure, still resets the header to zero pages but skips the
        // block that builds fragments, so the cover image stays visible.
        this.medals = medals;
        viewPagerHeader.setPageTransformer(true, new ScalePageTransformer());
        // Keeps up to four pages on each side alive; for example, 6 medals give a limit of 4 and 2
        // medals give 2. ViewPager raises a limit of 0 to its default of 1.
        viewPagerHeader.setOffscreenPageLimit(Math.min(medals == null ? 0 : medals.size(), 4));
        viewPagerHeader.setAdapter(clipAdapter);
        // The adapter copies the list, so later changes to medals do not reach it.
        clipAdapter.setMedals(medals);
        List<BaseFragment> fragments = new ArrayList<>();
        if (medals != null && medals.size() > 0) {
            Iterator<MedalEntity> medalsIterator = medals.iterator();
            // Cleared first so that a repeated call does not append a second set of ids.
            medalIds.clear();
            while (medalsIterator.hasNext()){
                MedalEntity medalEntity = medalsIterator.next();
                medalIds.add(medalEntity.getId());
                BaseFragment fragment = new UserListFragment();
                Bundle args = new Bundle();
                // Each fragment learns which medal's users to list through the key_medal_id
                // argument.
                args.putString("key_medal_id", medalEntity.getId());
                fragment.setArguments(args);
                fragments.add(fragment);
            }
            // Covers the case where the user's medals arrived first. The header starts on the
            // first medal, at index 0.
            if (ownedMedalIds.size() > 0 && ownedMedalIds.contains(medalIds.get(0))) {
                setMedalStatus(true);
            }
            viewPagerContent.setAdapter(pagerAdapter);
            viewPagerContent.setOffscreenPageLimit(Math.min(fragments.size(), 4));
            pagerAdapter.setFragments(fragments);
            // This listener mirrors the header's: a swipe in the content pager moves the header.
            // Setting the page a ViewPager already shows does not fire onPageSelected again, so
            // the two listeners do not bounce between each other.
            viewPagerContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (viewPagerHeader.getAdapter() != null && viewPagerHeader.getAdapter().getCount() > position) {
                        viewPagerHeader.setCurrentItem(position);
                        refreshMedalStatus(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The cover is hidden only once real pages exist.
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * 设置勋章是否已获得的显示状态
     */
    private void setMedalStatus(boolean isGranted) {
        // The text depends on the login state, but the colour below depends on isGranted alone.
        if (UserCenterPrefs.getInstance(this).isLoggedIn()) {
            tvPersonalMedal.setText(isGranted ? "已获得" : "暂未获得");
        } else {
            tvPersonalMedal.setText("未登录");
        }
        tvPersonalMedal.setTextColor(Color.parseColor(isGranted ? "#f6bb54" : "#80ffffff"));
    }

    /**
     * 根据当前页更新勋章状态
     */
    private void refreshMedalStatus(int index) {
        // index must be below medalIds.size(). Both callers check it against an adapter count,
        // which equals that size after showMedals2.
        if (medalIds.size() > 0 && ownedMedalIds.contains(medalIds.get(index))) {
            setMedalStatus(true);
        } else {
            setMedalStatus(false);
        }
    }

    @Override
    public void showMedals(List<MedalEntity> medals) {
        // A null or empty list leaves the previous ownedMedalIds untouched.
        if (medals != null && medals.size() > 0) {
            Iterator<MedalEntity> medalsIterator = medals.iterator();
            // Cleared first so that a repeated reply replaces the ids rather than adding
            // duplicates.
            ownedMedalIds.clear();
            while (medalsIterator.hasNext()){
                MedalEntity medalEntity =medalsIterator.next();
                ownedMedalIds.add(medalEntity.getId());
            }
            // Covers the case where the medal list arrived first; only the first medal, the
            // header's starting page, is checked.
            if (medalIds.size() > 0 && ownedMedalIds.contains(medalIds.get(0))) {
                setMedalStatus(true);
            }
        }
    }

    @Override
    public void showMainMedal(MedalEntity medal) {
    }

    /**
     * Returns the live list rather than a copy, so a caller sees later updates, and any change it
     * makes affects the status checks.
     */
    public List<String> getOwnedMedalIds() {
        return ownedMedalIds;
    }

    /**
     * Bound through the view binding; the switch has a single real case.
     */
    @OnClick({R.id.tv_task})
    void onClickProcess(View view) {
        switch (view.getId()) {
            case R.id.tv_task:
                AnalyticsUtil.trackEvent("app::medal_rank::task_entry");
                ActivityNavigator.goToGolfTask(this);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the header pages: one view per medal, each a centred square image inside a page half
     * the screen wide.
     */
    public static class ClipAdapter extends RecyclingPagerAdapter {

        private final List<MedalEntity> medals = new ArrayList<>();
        // 上下文
        private final Context context;

        public ClipAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies entities into the adapter's own list, and a null argument leaves the adapter
         * empty. notifyDataSetChanged then refreshes the pages already on screen.
         */
        public void setMedals(List<MedalEntity> entities) {
            this.medals.clear();
            if (entities != null) {
                medals.addAll(entities);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // The defaults of 183x163dp are replaced by a size based on screen width when one is
            // known.
            int viewPagerWidth = DensityUtils.dpToPx(context, 183);
            int viewPagerHeight = DensityUtils.dpToPx(context, 163);
            //高度设置
            int screenWidth = DeviceUtils.getScreenWidth(context);
            if (screenWidth > 0) {
                // e.g. a 1080px screen width gives a page 453px high and 540px wide.
                viewPagerHeight = (int) (screenWidth * 0.42);
                viewPagerWidth = (int) (screenWidth * 0.5);
            }
            RelativeLayout layout;
            SimpleDraweeView imgMedal;
            // A new page view is sized and styled once. A recycled view keeps its size and failure
            // image, and only its image URL changes below.
            if (convertView == null) {
                layout = new RelativeLayout(context);
                imgMedal = new SimpleDraweeView(context);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(viewPagerWidth, viewPagerHeight));
                // The image is a square whose side is the page height; for example, a 453x453
                // image sits inside a 540x453 page.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewPagerHeight, viewPagerHeight);
                imgMedal.setLayoutParams(lp);
                // lp is the same object the view holds, so this rule, added after setLayoutParams,
                // still applies.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                imgMedal.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                imgMedal.getHierarchy().setFailureImage(context.getResources().getDrawable(R.drawable.default_image_224_168), ScalingUtils.ScaleType.CENTER_CROP);
                // The tag is set only when the view is created, so a recycled view keeps the
                // position it was first built for.
                layout.setTag(position);
                layout.addView(imgMedal);
            } else {
                layout = (RelativeLayout) convertView;
                // Relies on the image being the layout's only child, as added above.
                imgMedal = (SimpleDraweeView) layout.getChildAt(0);
            }
            // Loads the large icon for this position, with the square size matching the image
            // view's side.
            ImageLoader2.getInstance().display(context, new ImageConfig.Builder()
                    .setDraweeView(imgMedal)
                    .setUrl(medals.get(position).getLarge_icon_url())
                    .setPlaceholderResId(R.drawable.default_image_224_168)
                    .setSquareSize(viewPagerHeight)
                    .build());
            return layout;
        }

        @Override
        public int getCount() {
            return medals.size();
        }
    }

    /**
     * Builds the content pages: one UserListFragment per medal, in the same order as ClipAdapter's
     * pages.
     */
    public static class UserPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments = new ArrayList<>();

        public UserPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Replaces the whole list. A null argument would throw from addAll, but showMedals2 always
         * passes a list.
         */
        public void setFragments(List<BaseFragment> fragmentList) {
            fragments.clear();
            fragments.addAll(fragmentList);
            notifyDataSetChanged();
        }
    }
}
