/*
 * Builds the main screen's tab bar and the page behind each tab. start() runs the build at most
 * once per presenter. It returns at once if the tabs already exist, and it reuses a model that
 * already has data. Otherwise it shows the loading view and fetches the tag list through
 * NetworkImp. showView fills one set of per-tab lists in a single loop. It records each tab id in
 * mTitleIds and stores each page's tab index in static MainFragment fields. It then gives the view
 * a CustomedTabLayout and the fragment list. getPageIndex maps a tab id to its position through
 * mTitleIds, so it can only find ids after showView has run.
 */
package com.ralrebex.game.presenter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ralrebex.game.R;
import com.ralrebex.game.callback.IMainView;
import com.ralrebex.game.fragment.BaseFragment;
import com.ralrebex.game.fragment.MainFragment;
import com.ralrebex.game.fragment.MostPlayedGameFragment;
import com.ralrebex.game.fragment.MyGamesFragment;
import com.ralrebex.game.fragment.NewRecommendFragment;
import com.ralrebex.game.fragment.RemoteControlGameFragment;
import com.ralrebex.game.model.TagModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.view.CustomedTabLayout;
import com.ralrebex.game.view.TabItem;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends BasePresenter<TagModel, IMainView> {
    private static final String TAG = "MainPresenter";
    private static final int TAB_BACKGROUND_MEMBERSHIP = R.drawable.membership_tab_bg;
    private static final int TAB_BACKGROUND_NORMAL = R.drawable.tab_layout_bg;
    private static final String HIGHLIGHT_TEXT_COLORS_MEMBERSHIP = "#8C5600";
    private static final String HIGHLIGHT_NO_FOCUS_TEXT_COLORS_MEMBERSHIP = "#E3BF8D";

    /**
     * showView gives every tab this normal pair of highlight colours, one entry per tab in each
     * colour list.
     */
    private static final String HIGHLIGHT_TEXT_COLORS_NORMAL = "#ffffff";
    private static final String HIGHLIGHT_NO_FOCUS_TEXT_COLORS_NORMAL = "#E07800";
    /**
     * Tag ids in tab order, so list index i is tab index i. getPageIndex searches this list, and
     * showView clears and refills it.
     */
    private List<String> mTitleIds;
    /**
     * showView sets this to true, and start() then returns immediately. No shown code sets it back
     * to false, so a failed fetch is the only case in which a later start() tries again.
     */
    private boolean mAddLayoutSuccess;

    public MainPresenter(IMainView view) {
        mModel = new TagModel();
        mView = view;
        mTitleIds = new ArrayList<>();
        mAddLayoutSuccess = false;
    }

    @Override
    public void start() {
        LogUtils.d(TAG, "start, mAddLayoutSuccess = " + mAddLayoutSuccess);
        // 子界面已显示，不再切换tab
        if (mAddLayoutSuccess) {
            return;
        }

        // 有数据直接显示，不需要再请求一遍
        if (mModel.hasData()) {
            showView(mModel.getList());
            return;
        }

        // A fetch is already in flight, so this returns to avoid sending a second request and
        // replacing the listener.
        if (mLoading) {
            return;
        }
        mLoading = true;
        mView.showLoadingView();
        // The listener is kept in the base-class field mNetworkListener. Both callbacks do nothing
        // once the view reports itself destroyed.
        mNetworkListener = new NetworkListener<TagModel>() {
            @Override
            public void onSuccess(TagModel netModel) {
                if (mView.isDestroyed()) {
                    return;
                }
                mLoading = false;
                // Keeping the fetched model lets a later start() take the hasData() path instead
                // of fetching again.
                mModel = netModel;
                showView(mModel.getList());
            }

            @Override
            public void onFail(String error) {
                if (mView.isDestroyed()) {
                    return;
                }
                mLoading = false;
                // mAddLayoutSuccess stays false here, so calling start() again sends a new
                // request.
                mView.requestFail(error);
            }
        };
        NetworkImp networkImp = NetworkImp.getInstance();
        networkImp.fetchData(networkImp.getTagListUrl(), mNetworkListener);
    }

    private void addTags(List<TagModel.TagItem> dataList, String id, String title) {
        TagModel.TagItem tag = new TagModel.TagItem();
        tag.setId(id);
        tag.setTitle(title);
        dataList.add(tag);
    }

    /**
     * The list passed in is replaced by the fixed local tags. Every per-tab list built below is
     * indexed by tab position and gets exactly one entry per loop pass.
     */
    private void showView(List<TagModel.TagItem> dataList) {
        // 使用本地固定的标签，不使用传入的数据
        List<TagModel.TagItem> localTagList = new ArrayList<>();
        addTags(localTagList, "5", "\u6211\u7684");
        addTags(localTagList, "6", "\u70ed\u95e8");
        addTags(localTagList, "7", "\u9065\u63a7\u5668\u6e38\u620f");
        addTags(localTagList, "8", "\u5927\u5bb6\u90fd\u5728\u73a9");
        dataList = localTagList;
        // The flag is set before the layout is built, so any start() call after this point returns
        // early.
        mAddLayoutSuccess = true;
        mView.showContentView();
        // Old ids are cleared so they cannot shift the indices that getPageIndex returns.
        mTitleIds.clear();
        ArrayList<String> titleList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        ArrayList<Boolean> boldList = new ArrayList<>();
        ArrayList<Integer> backgroundList = new ArrayList<>();
        ArrayList<String> highlightTextColors = new ArrayList<>();
        ArrayList<String> highlightNoFocusTextColors = new ArrayList<>();
        List<TabItem.OnSomeKeyListener> onSomeKeyListeners = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            TagModel.TagItem item = dataList.get(i);
            mTitleIds.add(item.getId());
            titleList.add(getTitleStr(item.getTitle()));
            boldList.add(false);
            backgroundList.add(TAB_BACKGROUND_NORMAL);
            highlightTextColors.add(HIGHLIGHT_TEXT_COLORS_NORMAL);
            highlightNoFocusTextColors.add(HIGHLIGHT_NO_FOCUS_TEXT_COLORS_NORMAL);
            // The kind checks run in order and the first match wins. A tag that matches none of
            // the four kinds still gets a title and style entries, but it gets no fragment and no
            // key listener.
            if (item.isMineId()) {
                // This static field publishes the tab index for other code to read. Every build
                // overwrites it.
                MainFragment.TAB_MINE_INDEX = i;
                MyGamesFragment fragment = MyGamesFragment.newInstance(i);
                fragmentList.add(fragment);
                onSomeKeyListeners.add(fragment);
                LogUtils.d(TAG, "Mine index = " + i + ", title = " + item.getTitle());
            } else if (item.isHotId()) {
                MainFragment.TAB_HOT_INDEX = i;
                // The hot page comes from the view and is not a newly created instance like the
                // other three pages.
                NewRecommendFragment fragment = mView.getRecommendFragment();
                fragmentList.add(fragment);
                onSomeKeyListeners.add(fragment);
                LogUtils.d(TAG, "Hot index = " + i + ", title = " + item.getTitle());
            } else if (item.isRemoteId()) {
                MainFragment.TAB_REMOTE_INDEX = i;
                RemoteControlGameFragment fragment = RemoteControlGameFragment.newInstance(i);
                fragmentList.add(fragment);
                onSomeKeyListeners.add(fragment);
                LogUtils.d(TAG, "Remote index = " + i + ", title = " + item.getTitle());
            } else if (item.isEveryoneId()) {
                MainFragment.TAB_EVERYONE_INDEX = i;
                MostPlayedGameFragment fragment = MostPlayedGameFragment.newInstance(i);
                fragmentList.add(fragment);
                onSomeKeyListeners.add(fragment);
                LogUtils.d(TAG, "Everyone index = " + i + ", title = " + item.getTitle());
            }
        }
        LogUtils.d(TAG, "title id = " + mTitleIds + ", title = " + titleList);
        // The tabs go to the view first. addFragmentList then reads the tab layout back from the
        // view and gives it to each fragment.
        addTabLayout(titleList, boldList, backgroundList, highlightTextColors,
                highlightNoFocusTextColors, onSomeKeyListeners);
        addFragmentList(fragmentList, titleList);
    }

    /**
     * Limits a tab title to its first 5 characters, and a null or empty title gives "". For
     * example, "ABCDEFG" becomes "ABCDE", while "ABC" is returned unchanged.
     */
    private String getTitleStr(String originStr) {
        String result;
        if (TextUtils.isEmpty(originStr)) {
            result = "";
        } else if (originStr.length() <= 5) {
            result = originStr;
        } else {
            result = originStr.substring(0, 5);
        }
        return result;
    }

    private void addTabLayout(List<String> titleList, ArrayList<Boolean> boldList,
            ArrayList<Integer> backgroundList, ArrayList<String> highlightTextColors,
            ArrayList<String> highlightNoFocusTextColors,
            List<TabItem.OnSomeKeyListener> onSomeKeyListeners) {
        // The builder gets a copy of the titles, so later changes to titleList do not reach the
        // layout. Margins, padding and item size are fixed for every tab.
        CustomedTabLayout customedTabLayout = new CustomedTabLayout(mView.getContext()).newBuilder()
                .setTitles(new ArrayList<String>(titleList))
                .setLeftMargin(6)
                .setRightMargin(6)
                .setPaddingLeft(32)
                .setPaddingRight(32)
                .setNormalTextColor("#99ffffff")
                .setItemSizeUnit(1)
                .setItemWidth(78).setItemHeight(40)
                .setBoldList(boldList)
                .setBackgroundIds(backgroundList)
                .setHighlightTextColors(highlightTextColors)
                .setHighlightNoFocusTextColors(highlightNoFocusTextColors)
                .build();
        mView.addTabLayout(customedTabLayout, onSomeKeyListeners);
    }

    /**
     * Each fragment must be a BaseFragment, or the cast throws ClassCastException. The tab layout
     * is assigned before the view receives the list.
     */
    private void addFragmentList(List<Fragment> fragmentList, List<String> titleList) {
        for (int i = 0; i < fragmentList.size(); i++) {
            ((BaseFragment) fragmentList.get(i)).customedTabLayout = mView.getCustomedTabLayout();
        }
        mView.addFragmentList(fragmentList, titleList);
    }

    /**
     * Finds the tab index for an id, ignoring case. With ids [5, 6, 7, 8], id "7" gives 2. An
     * empty id, an empty id list or an unknown id all give 0, so these fall back to the first tab.
     */
    public int getPageIndex(String id) {
        LogUtils.d(TAG, "page id = " + id);
        if (TextUtils.isEmpty(id)) {
            LogUtils.d(TAG,"page id is empty");
            return 0;
        }
        if (mTitleIds != null) {
            if (mTitleIds.size() > 0) {
                for (int i = 0; i < mTitleIds.size(); i++) {
                    if (id.equalsIgnoreCase(mTitleIds.get(i))) {
                        LogUtils.d(TAG,
                                String.format("find, page id = %s, page index = %s", id, i));
                        return i;
                    }
                }
                return 0;
            }
        }
        LogUtils.d(TAG,"title id is null or size is 0");
        return 0;
    }
}
