/*
 * Shows a two-page pager of quiz fragments, with two text tabs above it acting as the page switch.
 * Each page is a PersonalQuizFragment created with its page title as the argument. Tab clicks move
 * the pager, and the page-change listener recolours the tabs. The tab styling therefore follows
 * the pager whether the page was changed by a swipe or by a click.
 */
package com.ralreren.albatross.activity.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.fragment.personal.PersonalQuizFragment;
import com.ralreren.albatross.utils.NetworkUtils2;

/**
 * 我的竞猜页面,包括已开赛和未开赛
 */
public class PersonalQuizActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView inProgressTab;
    private TextView finishedTab;

    @Override
    public void handleArguments(Bundle data) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_quiz;
    }

    @Override
    public void initViews() {
        inProgressTab = (TextView) findViewById(R.id.tv_inprogress);
        finishedTab = (TextView) findViewById(R.id.tv_finished);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText("我的竞猜");
        setRightVisible(false);
        QuizPagerAdapter quizPagerAdapter = new QuizPagerAdapter(getSupportFragmentManager());
        // The adapter uses the activity's support FragmentManager, so the page fragments are kept
        // there.
        viewPager.setAdapter(quizPagerAdapter);

    }


    @Override
    public void initListeners() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets white text on the tab_selected colour, and the other tab
                // gets tab_selected text over personal_quiz_status_bg; position 0 is the
                // in-progress tab and position 1 the finished tab.
                switch (position) {
                    case 0:
                        inProgressTab.setTextColor(ContextCompat.getColor(PersonalQuizActivity.this, R.color.white));
                        finishedTab.setTextColor(ContextCompat.getColor(PersonalQuizActivity.this, R.color.tab_selected));
                        inProgressTab.setBackgroundResource(R.color.tab_selected);
                        finishedTab.setBackgroundResource(R.drawable.personal_quiz_status_bg);
                        break;
                    case 1:
                        inProgressTab.setTextColor(ContextCompat.getColor(PersonalQuizActivity.this, R.color.tab_selected));
                        finishedTab.setTextColor(ContextCompat.getColor(PersonalQuizActivity.this, R.color.white));
                        inProgressTab.setBackgroundResource(R.drawable.personal_quiz_status_bg);
                        finishedTab.setBackgroundResource(R.color.tab_selected);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        inProgressTab.setOnClickListener(this);
        finishedTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that NetworkUtils2.isFastClick reports as too quick are ignored.
        if (!NetworkUtils2.isFastClick()) {
            switch (v.getId()) {
                case R.id.tv_inprogress:
                    // The pager is moved only when it is not already on that page, so the
                    // page-change listener does not run for a no-op.
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0);
                    }
                    break;
                case R.id.tv_finished:
                    if (viewPager.getCurrentItem() != 1) {
                        viewPager.setCurrentItem(1);
                    }
                    break;
                default:
                    // Any other id is passed on to BaseActivity's click handling.
                    super.onClick(v);
                    break;
            }
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
     * position yet, so each page's fragment is created once and then reused.
     */
    private class QuizPagerAdapter extends FragmentPagerAdapter {
        QuizPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page title doubles as the fragment argument: position 0 gives "INPROGRESS" and
            // position 1 gives "FINISHED".
            return PersonalQuizFragment.newInstance(getPageTitle(position).toString());
        }

        @Override
        public int getCount() {
            // The fixed count of 2 matches the two tabs and the two cases in getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Any position outside 0–1 yields an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = "INPROGRESS";
                    break;
                case 1:
                    title = "FINISHED";
                    break;
            }
            return title;
        }
    }
}
