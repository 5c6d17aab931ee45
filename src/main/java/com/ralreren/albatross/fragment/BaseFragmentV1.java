/*
 * Base fragment that logs each lifecycle and visibility callback it overrides, using the concrete
 * subclass's simple name, and keeps a base title across saved state. The title is written to the
 * saved bundle in onSaveInstanceState and read back in onActivityCreated, which both call the
 * superclass first.
 */
package com.ralreren.albatross.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralreren.albatross.utils.LogUtils;

/**
 * 基类Fragment
 */
public abstract class BaseFragmentV1 extends Fragment {
    /**
     * The tag is taken from BaseFragment, so every log line from this class carries that name.
     */
    private static final String LOG_TAG = BaseFragment.class.getSimpleName();
    /**
     * Starts empty; this class exposes only a getter.
     */
    private String baseTitle = "";

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d(LOG_TAG, getClass().getSimpleName() + " onHiddenChanged (" + hidden + ") invoked!!");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(LOG_TAG, getClass().getSimpleName() + " onPause() invoked!!");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(LOG_TAG, getClass().getSimpleName() + " onResume() invoked!!");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(LOG_TAG, getClass().getSimpleName() + " onStart() invoked!!");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(LOG_TAG, getClass().getSimpleName() + " onStop() invoked!!");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d(LOG_TAG, getClass().getSimpleName() + " setUserVisibleHint(" + isVisibleToUser + ") invoked!!");
    }

    public String getBaseTitle() {
        return baseTitle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key "baseTitle", the same key read in onActivityCreated.
        outState.putString("baseTitle", baseTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is absent, the current value is kept as the default.
            baseTitle = savedInstanceState.getString("baseTitle", getBaseTitle());
        }
    }
}
