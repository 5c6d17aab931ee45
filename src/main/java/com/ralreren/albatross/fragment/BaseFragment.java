/*
 * Base fragment that builds its view once in onCreate instead of in onCreateView, then calls
 * subclass hooks in a fixed order: createView and bindViews in onCreate, and loadArguments,
 * initViews and initAfterCreate in onActivityCreated. onCreateView just returns the cached view.
 * It also owns one lazily created progress dialog that subclasses show and hide, and that is
 * dismissed and dropped when the fragment detaches.
 */
package com.ralreren.albatross.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralreren.albatross.custom.dialog.LeProgressDialog;

public abstract class BaseFragment extends Fragment{

    private LeProgressDialog progressDialog;
    private View createdView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is already attached here, so getActivity can supply the inflater.
        createdView = createView(LayoutInflater.from(getActivity()));
        bindViews(createdView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Returns the same instance built in onCreate each time the view is requested.
        return createdView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes getArguments through unchanged, so subclasses get null when no arguments were
        // set.
        loadArguments(getArguments());
        initViews(LayoutInflater.from(getActivity()));
        initAfterCreate();
    }

    @Override
    public void onDetach() {
        // Dismissed on detach so the dialog is not left showing for an activity the fragment has
        // left.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDetach();
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void bindViews(View createdView);

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        showProgressDialog(true);
    }

    public void showProgressDialog(boolean cancel) {
        // Nothing is shown without an activity or while it is finishing; the dialog is created
        // once and reused on later calls.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new LeProgressDialog(getActivity());
            }
            progressDialog.setCancelable(cancel);
            progressDialog.show();
        }
    }

    public abstract void loadArguments(Bundle arguments);

    public abstract void initViews(LayoutInflater inflater);

    public abstract void initAfterCreate();
}
