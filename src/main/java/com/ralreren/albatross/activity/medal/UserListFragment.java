/*
 * Lists the users holding one medal in a paged grid with pull-to-refresh and load-more. A refresh
 * resets pageIndex to 0 and asks the presenter for the first page. Load-more advances pageIndex
 * only when the last reply said more exist. The presenter answers through showUsers, which
 * replaces the list on page 0 and appends on later pages. On page 0 the current user is prepended
 * if the host activity reports the medal as owned. The tip text and the choice between content and
 * empty layouts depend on that ownership and on whether anyone else holds the medal.
 */
package com.ralreren.albatross.activity.medal;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.medal.presenter.UserPresenter;
import com.ralreren.albatross.activity.medal.presenter.impl.UserPresenterImpl;
import com.ralreren.albatross.activity.medal.ui.MedalListActivity;
import com.ralreren.albatross.activity.medal.ui.UserListView;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.NetworkUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment-勋章拥有者列表
 */
public class UserListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, UserListView {

    /**
     * Page size passed to every presenter request; pageIndex counts pages from 0.
     */
    private static final int size = 20;
    private int pageIndex = 0;
    private String medalId;
    private List<String> ownedMedalIds;
    /**
     * Set by the latest showUsers; it starts false, so load-more before any reply ends the list.
     */
    private boolean hasMore;
    private UserPresenter presenter;

    @BindView(R.id.swipe_layout)
    AutoSwipeRefreshLayout autoSwipeRefreshLayout;
    @BindView(R.id.grant_list)
    RecyclerView recyclerView;
    @BindView(R.id.grant_tip)
    TextView tvGrantTip;
    @BindView(R.id.layout_empty)
    View emptyView;
    @BindView(R.id.layout_content)
    View layoutContent;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    private UserListAdapter adapter;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_user_list, null);
    }

    @Override
    public void bindViews(View parent) {
        ButterKnife.bind(this, parent);
    }

    @Override
    public void loadArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments leave an empty medal id rather than null.
        medalId = args != null ? args.getString("key_medal_id") : "";
        presenter = new UserPresenterImpl(this);
        ownedMedalIds = new ArrayList<>();
        adapter = new UserListAdapter();
        adapter.setLoadMoreView(new CustomLoadMoreView());
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        autoSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        // The empty-state text gets the same clickable last-six-character link as the grant tip.
        setClickableText(tvEmpty, getString(R.string.grant_only_you_tip));
    }


    @Override
    public void initAfterCreate() {
        autoSwipeRefreshLayout.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        // Load-more stays off until the delayed refresh task re-enables it, so the first page is
        // never requested by both paths.
        adapter.setEnableLoadMore(false);
        autoSwipeRefreshLayout.autoRefresh();

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions include the prepended current user, so tapping the first cell can open
                // the viewer's own moments.
                UserBean user = (UserBean) adapter.getItem(position);
                ActivityNavigator.goToUserMoments(getActivity(), user.getUserId());
            }
        });
    }

    @Override
    public void onRefresh() {
        NetworkUtils3.checkNetwork(getActivity());
        adapter.setEnableLoadMore(false);
        // After 100 ms the first page is requested. The refresh spinner is cleared right after the
        // request is issued, not when the reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 0;
                presenter.loadUsers(medalId, pageIndex, size);
                autoSwipeRefreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }, 100);
    }


    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled during a load-more so that a refresh cannot reset pageIndex
        // halfway through a page; showUsers, or the no-more branch, enables it again.
        autoSwipeRefreshLayout.setEnabled(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    // Incrementing before the request matters because showUsers uses pageIndex to
                    // choose between replacing and appending.
                    pageIndex++;
                    presenter.loadUsers(medalId, pageIndex, size);
                } else {
                    adapter.loadMoreEnd(true);
                    autoSwipeRefreshLayout.setEnabled(true);
                }
            }
        }, 100);
    }


    /**
     * Ends both the load-more and refresh states and re-enables pull-to-refresh before handling
     * the data.
     */
    @Override
    public void showUsers(List<UserBean> users, boolean hasMore) {
        adapter.loadMoreComplete();
        autoSwipeRefreshLayout.setRefreshing(false);
        autoSwipeRefreshLayout.setEnabled(true);
        this.hasMore = hasMore;
        if (pageIndex == 0) {
            // Assumes the host is MedalListActivity; any other host fails with a
            // ClassCastException.
            ownedMedalIds = ((MedalListActivity) getActivity()).getOwnedMedalIds();
            boolean contain = ownedMedalIds.contains(medalId);
            List<UserBean> userList = new ArrayList<>();
            // The current user is built from stored preferences. For example, if the medal is
            // owned and the server returns 3 users, the grid shows 4 cells with the viewer first.
            if (contain) {
                UserBean user = new UserBean();
                user.setUserId(UserCenterPrefs.getInstance(getActivity()).getUserId());
                user.setNickname(UserCenterPrefs.getInstance(getActivity()).getNickName());
                user.setAvatarUri(UserCenterPrefs.getInstance(getActivity()).getUserIcon());
                userList.add(user);
            }

            // With no other holders a single-column list is used; otherwise the five-column grid
            // is restored, since an earlier refresh may have switched it.
            if (users == null || users.size() == 0) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                userList.addAll(users);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
            }
            adapter.setEmptyView(R.layout.empty_grant_medal, ((ViewGroup) recyclerView.getParent()));
            adapter.setNewData(userList);
            updateGrantTip(contain, users != null && users.size() > 0);
        } else {
            adapter.addData(users);
        }
    }

    private void updateGrantTip(boolean contain, boolean all) {
        String tip = "";
        // Ownership is bit 1 and "others exist" is bit 0. For example, owned with no other holders
        // gives 2: the only-you tip, the content hidden and the empty layout shown.
        int status = (contain ? 1 : 0) << 1 | (all ? 1 : 0);
        switch (status) {
            case 0:
                tip = getString(R.string.grant_nobody_tip);
                break;
            case 1:
                tip = getString(R.string.grant_except_you_tip);
                break;
            case 2:
                tip = getString(R.string.grant_only_you_tip);
                break;
            case 3:
                tip = getString(R.string.grant_all_tip);
                break;
        }
        setClickableText(tvGrantTip, tip);
        layoutContent.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
    }

    private void setClickableText(TextView tv, String tip) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Colours the link text and removes the underline.
                ds.setColor(Color.parseColor("#7d5198"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                AnalyticsUtil.trackEvent("app::medal_rank::medal_introductions");
                // ApiUrls.DEBUG picks the test page instead of the release page.
                String url = ApiUrls.DEBUG ? "http://www.golfapp.example/topic/z/golf-medal-test/index.html" : "http://www.golfapp.example/topic/z/golf-medal/index.html";
                ActivityNavigator.goToWebView(getActivity(), "勋章说明", url, true);
            }
        };
        SpannableString spannableString = new SpannableString(tip);
        // The span covers the last six characters of the tip. A tip shorter than six makes the
        // start negative, which setSpan rejects with an exception.
        spannableString.setSpan(clickableSpan, spannableString.length() - 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for taps to reach the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setFocusable(true);
        tv.setText(spannableString);
    }

}
