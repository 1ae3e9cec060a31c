/*
 * Keeps the IMainView passed to its constructor in a private field.
 */
package com.weltelor.android.ui.activity.main;

public class MainPresenter {

    private IMainView mIMainView;

    public MainPresenter(IMainView mIMainView) {
        this.mIMainView = mIMainView;
    }

}
