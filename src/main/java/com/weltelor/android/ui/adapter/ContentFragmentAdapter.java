package com.weltelor.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltelor.android.base.BaseFragment;

import java.util.List;

/**
 * Pages over the given fragments; a page's title is its fragment's title, so a TabLayout set up
 * with the pager names its tabs after them.
 */
public class ContentFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public ContentFragmentAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = mFragments.get(position);
        return fragment instanceof BaseFragment ? ((BaseFragment) fragment).getTitle() : null;
    }
}
