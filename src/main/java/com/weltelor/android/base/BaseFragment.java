package com.weltelor.android.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates the layout of setLayoutId (with the container's layout params) and hands it to
 * bindView; mBaseActivity is the host activity by then. The title names the fragment's tab.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity mBaseActivity;
    private String mTitle;

    public abstract int setLayoutId();

    public abstract void bindView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBaseActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setLayoutId(), container, false);
        bindView(view);
        return view;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
