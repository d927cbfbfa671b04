/*
 * Backs the home page ViewPager with caller-supplied lists, one fragment per page, with the titles
 * matched to fragments by index.
 */
package com.ralrebex.game.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页各标签页的ViewPager适配器：每页一个Fragment，标题与页一一对应
 */
public class MainpageViewPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "MainpageViewPagerAdapter";
    /**
     * The caller's lists are held by reference, so later changes to them show through getItem and
     * getCount.
     */
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;

    public MainpageViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList,
                                    List<String> titleList) {
        super(fragmentManager);
        mFragmentList = fragmentList;
        mTitleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions index straight into the list, so the pager must not ask beyond getCount().
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of an exception.
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null for a null list or an index out of range, so the title list may be shorter
        // than the fragment list.
        if (mTitleList == null || position < 0 || position >= mTitleList.size()) {
            return null;
        }
        return mTitleList.get(position);
    }
}
