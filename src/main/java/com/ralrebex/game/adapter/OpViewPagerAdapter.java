/*
 * Pages through a fixed list of ImageViews given at construction. Each page is the view at its
 * index, added to the pager's container when needed and removed when the pager drops it. The view
 * itself serves as the page key, so isViewFromObject compares by identity.
 */
package com.ralrebex.game.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class OpViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "com.ralrebex.game.adapter.OpViewPagerAdapter";
    private List<ImageView> mViewList;

    public OpViewPagerAdapter(List<ImageView> views) {
        mViewList = views;

    }

    //返回view的数量
    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // The default result keeps every page where it is, so pages already created are not
        // rebuilt after notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
