package com.ralreren.albatross.fragment.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the event pages. Each onCreateView runs createView, bindViews, loadArguments (with the
 * fragment's arguments), initViews and setListeners, in that order.
 */
public abstract class EventBaseFragment extends Fragment {

    public abstract View createView(LayoutInflater inflater);

    public abstract void bindViews(View view);

    public abstract void loadArguments(Bundle bundle);

    public abstract void initViews(LayoutInflater inflater);

    public abstract void setListeners();

    /** True when the page's own list should take this touch. */
    public abstract boolean interceptTouch(MotionEvent ev);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);
        bindViews(view);
        loadArguments(getArguments());
        initViews(inflater);
        setListeners();
        return view;
    }
}
