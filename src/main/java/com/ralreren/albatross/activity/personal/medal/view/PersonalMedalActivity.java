/*
 * Screen showing the user's main medal and a paged list of history medals with pull-to-refresh and
 * load-more. Two presenters feed it through the MedalView and HistoryMedalView methods.
 * currentPage is shared between refresh, load-more and the result handlers. Refresh resets it to 0
 * and replaces the list. Each page that reports hasNext advances it, so the next load-more asks
 * for the following page. With no history the empty layout appears, and part of its text links to
 * a medal explanation web page. The main medal image and the empty-state image are sized from the
 * screen width.
 */
package com.ralreren.albatross.activity.personal.medal.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.activity.personal.medal.presenter.HistoryMedalPresenter;
import com.ralreren.albatross.activity.personal.medal.presenter.MedalPresenter;
import com.ralreren.albatross.activity.personal.medal.presenter.impl.HistoryMedalPresenterImpl;
import com.ralreren.albatross.activity.personal.medal.presenter.impl.MedalPresenterImpl;
import com.ralreren.albatross.adapter.personal.HistoryMedalAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.medal.HistoryMedalEntity;
import com.ralreren.albatross.entity.medal.MedalEntity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

/**
 * @description 个人勋章
 */

public class PersonalMedalActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,  HistoryMedalView, MedalView {

    /**
     * Side length in pixels of the square main medal image. It is set in initData2 and reused when
     * loading the image in showMainMedal.
     */
    private int medalImageSize;

    @BindView(R.id.layout_empty)
    RelativeLayout layoutEmpty;

    @BindView(R.id.empty_text)
    TextView emptyText;
    @BindView(R.id.empty_text_tip)
    TextView emptyTextTip;
    @BindView(R.id.empty_image_2)
    ImageView emptyImage2;
    @BindView(R.id.layout_detail)
    RelativeLayout layoutDetail;

    @BindView(R.id.img_main_medal)
    SimpleDraweeView imgMainMedal;
    @BindView(R.id.layout_main_detail)
    LinearLayout layoutMainDetail;
    @BindView(R.id.text_medal_tip)
    TextView txtMedalTip;

    @BindView(R.id.swipe_layout)
    AutoSwipeRefreshLayout autoSwipeRefreshLayout;
    @BindView(R.id.history_list)
    RecyclerView historyList;



    private HistoryMedalAdapter adapter;

    private HistoryMedalPresenter historyMedalPresenter;
    private MedalPresenter medalPresenter;

    /**
     * Page number for the next history request. It is 0 for a refresh and only advanced when a
     * response reports hasNext.
     */
    private int currentPage = 0;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        // Presenters and the adapter are created here, before views are bound, so initData2 and
        // initListeners can use them.
        setUseTitleBar(false);
        medalPresenter = new MedalPresenterImpl(this);
        historyMedalPresenter = new HistoryMedalPresenterImpl(this);
        // Starts with no data, so the first refresh response decides between the list and the
        // empty view.
        adapter = new HistoryMedalAdapter(null);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_meal;
    }

    @Override
    public void initViews() {
        // Fills the fields marked with BindView and wires the back button. It must run before any
        // field is read.
        ButterKnife.bind(this);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // The main medal loads in parallel with the first history page that onRefresh requests
        // below.
        medalPresenter.loadMedal(UserCenterPrefs.getInstance(this).getUserId());
        autoSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        historyList.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .colorResId(R.color.gray_divider)
                        .sizeResId(R.dimen.community_message_divider_height)
                        .build());

        historyList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must be attached before onRefresh, so the response has a list to fill.
        historyList.setAdapter(adapter);
        onRefresh();


        // The main medal is 42% of the screen width, so a 1080 px screen gives 453 px. The 130 dp
        // size is used only when no positive width is reported.
        int screenWidth = DeviceUtils.getScreenWidth(this);
        medalImageSize = DensityUtils.dpToPx(this, 130);
        if(screenWidth > 0) {
            medalImageSize = (int)(screenWidth * 0.42);

        }
        // The cast requires the main image's parent to be a RelativeLayout. Width and height are
        // set equal to keep the image square.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgMainMedal.getLayoutParams();
        lp.width = lp.height = medalImageSize;
        imgMainMedal.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) emptyImage2.getLayoutParams();
        // The empty-state image is 26% of the screen width, so 1080 px gives 280 px. This size
        // has no fallback, so a zero width gives 0 px.
        lp2.width = lp2.height = (int)(screenWidth * 0.26);
        emptyImage2.setLayoutParams(lp2);





    }



    @Override
    public void initListeners() {
        autoSwipeRefreshLayout.setOnRefreshListener(this);
        // Load-more calls come from the adapter when the list reaches its end.
        adapter.setOnLoadMoreListener(this);
    }

    private void showEmptyView() {
        layoutEmpty.setVisibility(View.VISIBLE);
        // The empty text is rebuilt with a link span each time the empty view is shown.
        setClickableText(emptyText, R.string.empty_personal_medal_tip);
    }

    private void setClickableText(TextView textView, @StringRes int stringRes) {

        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Link text is drawn in a fixed color without underline.
                ds.setColor(Color.parseColor("#834ba5"));
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                //跳转到勋章说明页
                AnalyticsUtil.trackEvent("app::my_medal::medal_introductions");
                ((TextView) widget).setHighlightColor(PersonalMedalActivity.this.getResources().getColor(R.color.transparent));
                ActivityNavigator.goToWebView(PersonalMedalActivity.this, "勋章说明",
                        ApiUrls.DEBUG ? "http://www.golf-app.example/topic/z/golf-medal-test/index.html" :
                        "http://www.golf-app.example/topic/z/golf-medal/index.html" , true);

            }
        };


        // the last six characters of the text form the link
        SpannableString spanString = new SpannableString(
                getString(stringRes));
        // The text must be at least six characters long for this start index to be valid.
        spanString.setSpan(clickableSpan, spanString.length() - 6, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without a LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(getResources().getColor(R.color.transparent));
        textView.setText(spanString);
    }


    @Override
    public void showMedals(List<MedalEntity> medals) {

    }

    @Override
    public void showMainMedal(MedalEntity medal) {
        ImageLoader2.getInstance().load(this,
                new ImageConfig.Builder()
                        .setDraweeView(imgMainMedal)
                        .setUrl(medal == null ? "" : medal.getLarge_icon_url())
                        .setPlaceholderResId(R.drawable.personal_medal_default)
                        .setSquareSize(medalImageSize)
                        .build());
        // A null medal shows the empty tip and empty image and hides the main image. A non-null
        // medal does the reverse.
        emptyTextTip.setVisibility(medal == null ? View.VISIBLE : View.GONE);
        emptyImage2.setVisibility(medal == null ? View.VISIBLE : View.GONE);
        imgMainMedal.setVisibility(medal != null ? View.VISIBLE : View.GONE);
        // The tip link is reapplied on every call, so repeated loads leave one span.
        setClickableText(txtMedalTip, R.string.personal_medal_tip);

    }

    @Override
    public void showHistoryMedals(List<HistoryMedalEntity> medals, boolean hasNext) {
        // Either outcome ends the refresh spinner and enables pull-to-refresh again, undoing
        // onLoadMoreRequested.
        autoSwipeRefreshLayout.setRefreshing(false);
        autoSwipeRefreshLayout.setEnabled(true);
        // Page 0 replaces the list, so a refresh drops earlier pages. Later pages are appended.
        if(currentPage == 0) {
            adapter.setNewData(medals);
            // The adapter's data is checked after setNewData, so both a null and an empty page
            // count as empty.
            if(adapter.getData().size() == 0) {
                //表示medals为空
                showEmptyView();
            }else {
                layoutEmpty.setVisibility(View.GONE);
                layoutDetail.setVisibility(View.VISIBLE);
            }

        }else {
            adapter.addData(medals);
        }
        // Example: page 0 returns with hasNext true, so currentPage becomes 1 and the next
        // load-more asks for page 1. With hasNext false the counter stays and the adapter shows
        // the end of the list.
        if (hasNext) {
            adapter.loadMoreComplete();
            currentPage ++;
        }else {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void showLoadError() {
        autoSwipeRefreshLayout.setRefreshing(false);
        autoSwipeRefreshLayout.setEnabled(true);
        // The empty view is shown only for a failed first page when nothing is listed yet.
        if(currentPage == 0 && adapter.getData().size() == 0) {
            //表示medals为空
            showEmptyView();
        }
        if(currentPage > 0) {
            // Only a failed later page marks load-more as failed. A failed first page leaves the
            // adapter's load-more state unchanged.
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting before the request makes the response replace the list rather than append to
        // it.
        currentPage = 0;
        // Pages hold 20 items. The same size is used for load-more, so page numbers line up.
        historyMedalPresenter.loadHistoryMedals(UserCenterPrefs.getInstance(this).getUserId(), currentPage, 20);
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh is disabled while the page request is pending. It is enabled again once
        // the response or an error arrives.
        autoSwipeRefreshLayout.setEnabled(false);
        // The request is posted 100 ms later on the list view rather than made at once. It reads
        // currentPage when it runs.
        historyList.postDelayed(new Runnable() {
            @Override
            public void run() {
                historyMedalPresenter.loadHistoryMedals(UserCenterPrefs.getInstance(PersonalMedalActivity.this).getUserId(), currentPage,20);
            }
        }, 100);
    }

    @OnClick
    void onClickProcess(View view) {
        // Only the back button is bound to this handler; it closes the screen.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }
}
