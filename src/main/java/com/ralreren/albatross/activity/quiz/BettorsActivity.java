/*
 * Lists the bettors of one quiz option in a grid and opens a bettor's moments page when one is
 * tapped. handleArguments reads the bettor count, option name and parcelable bet list from the
 * launching intent, and initViews finds the grid. initData2 fills the count and option texts,
 * binds a BettorAdapter over the bets and sends an analytics event. initData2 reads the fields
 * from handleArguments and the grid from initViews, so both must have run before it. The same
 * click handler is set in initData2 and in initListeners, so whichever runs later holds it.
 */
package com.ralreren.albatross.activity.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.quiz.BettorAdapter;
import com.ralreren.albatross.entity.quiz.Bet;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.LogUtils;

import java.util.List;

/**
 * Bettors activity.
 * <p/>
 * Shows the users who bet on one option of a quiz. Reads the intent extras
 * "count" (number of bettors), "option" (option name) and "list" (the bets).
 * </p>
 */
public class BettorsActivity extends BaseActivity {
    private int count;
    private String optionName = "A选项";

    private GridView gridView;
    private List<Bet> bets;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        // Falls back to 0 when the intent carries no "count" extra.
        count = getIntent().getIntExtra("count", 0);
        // Replaces the initializer value with the "option" extra whenever this method runs.
        optionName = getIntent().getStringExtra("option");
        bets = getIntent().getParcelableArrayListExtra("list");
        LogUtils.log(" count = " + count);
        LogUtils.log(" optionName = " + optionName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bettors;
    }

    @Override
    public void initViews() {
        setMiddleText("投注人");
        setRightVisible(false);
        gridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        TextView tvCount = (TextView) findViewById(R.id.tv_count);
        tvCount.setText(String.valueOf(count));
        TextView tvOption = (TextView) findViewById(R.id.tv_option);
        // This text follows the count text, so the two read as one phrase.
        tvOption.setText("人投注了" + optionName);
        BettorAdapter bettorAdapter = new BettorAdapter(this, bets);
        gridView.setAdapter(bettorAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes bets directly, so the adapter's item order must match the
                // list's order.
                UserBean userBean = bets.get(position).getBettor();
                ActivityNavigator.goToUserMoments(BettorsActivity.this, userBean.getUserId());
            }
        });
        AnalyticsUtil.trackEvent("app::quiz::bettors");
    }

    @Override
    public void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserBean userBean = bets.get(position).getBettor();
                ActivityNavigator.goToUserMoments(BettorsActivity.this, userBean.getUserId());
            }
        });
    }
}
