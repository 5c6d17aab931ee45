/*
 * Hosts a two-page ViewPager of RecentFragment feeds, one for "NEWEST" and one for "FOLLOW", and
 * lets the host drive whichever page is showing. initViews creates both pages, stores them in
 * fields and hands them to the inner adapter. The adapter's instantiateItem then rewrites those
 * fields with the instances the fragment manager actually attached. The public command methods
 * resolve the current page through the adapter and forward the call, so they depend on initViews
 * having set pagerAdapter. Page switches and soft-keyboard changes are announced to the rest of
 * the app as broadcasts.
 */
package com.ralreren.albatross.fragment.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.fragment.BaseFragment;
import com.ralreren.albatross.utils.SoftKeyboardListener;

public class CommunityFragment extends BaseFragment {
    private ViewPager viewPager;
    private CommunityPagerAdapter pagerAdapter;

    /**
     * Serves pages from the outer fragment's fields instead of building new ones, so the fields
     * and the pager refer to the same instances.
     */
    private class CommunityPagerAdapter extends FragmentPagerAdapter {

        CommunityPagerAdapter(FragmentManager fms) {
            super(fms);
        }

        /**
         * Position 0 is the newest feed and 1 the followed feed; getCount returns 2, so the pager
         * never reaches the null default.
         */
        @Override
        public Fragment getItem(int position) {
            RecentFragment fragment;
            switch (position) {
                case 0:
                    fragment = newestFragment;
                    break;
                case 1:
                    fragment = followFragment;
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        /**
         * The casts rely on every page at positions 0 and 1 being a RecentFragment, which getItem
         * guarantees.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the manager may hand back existing pages; keep the fields in step.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                newestFragment = (RecentFragment) item;
            } else if (position == 1) {
                followFragment = (RecentFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Both tabs get an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    private RecentFragment newestFragment;
    private RecentFragment followFragment;

    @Override
    public void loadArguments(Bundle args) {
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_community, null);
    }

    @Override
    public void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        // The pages exist before the adapter is created, so getItem never returns a null field on
        // first load.
        newestFragment = RecentFragment.newInstance("NEWEST");
        followFragment = RecentFragment.newInstance("FOLLOW");

        // The activity's fragment manager is used, so the pages are added under the activity
        // rather than as children of this fragment.
        pagerAdapter = new CommunityPagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // hide the float view while the soft keyboard is shown
        SoftKeyboardListener.register(getActivity(), new SoftKeyboardListener.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                getActivity().sendBroadcast(new Intent("com.ralreren.albatross.community_dimiss_floatview"));
            }

            @Override
            public void onKeyboardHide(int keyboardHeight) {
                getActivity().sendBroadcast(new Intent("com.ralreren.albatross.community_show_floatview"));
            }
        });
    }

    /**
     * Results go only to the newest page, whichever page is showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (newestFragment != null) {
            newestFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initAfterCreate() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Announces each page change: position 0 sends the news action and 1 the tags action.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        getActivity().sendBroadcast(new Intent("com.ralreren.albatross.community_news"));
                        break;
                    case 1:
                        getActivity().sendBroadcast(new Intent("com.ralreren.albatross.community_tags"));
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Each command method below follows the same path: the current pager index goes to getItem,
     * which returns the field for that position, cast to RecentFragment. They need initViews to
     * have run first, since it sets pagerAdapter.
     */
    public void scrollCurrentPageToTop() {
        ((RecentFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).scrollToTop();
    }

    public void refreshCurrentPageWithSpinner() {
        ((RecentFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).refreshWithSpinner();
    }

    public void loadCurrentPageUserId() {
        ((RecentFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).loadCurrentUserId();
    }

    public void fetchCurrentPageMessageCount() {
        ((RecentFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).fetchMessageCount();
    }

    public void removeCurrentPageMessageHeader() {
        ((RecentFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).removeMessageHeader();
    }

    /**
     * Published entities always go to the newest page, not to the current one.
     */
    public void addNewEntity(CommunityEntity entity) {
        newestFragment.addPublishedEntity(entity);
    }

    /**
     * 0 means the newest page and 1 the follow page, matching showNewestPage and showFollowPage.
     */
    public int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    public void showNewestPage() {
        viewPager.setCurrentItem(0);
    }

    public void showFollowPage() {
        viewPager.setCurrentItem(1);
    }
}
