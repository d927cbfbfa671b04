/*
 * Shows the games of one category in a grid, keyed by a group id passed in through newInstance.
 * onCreate builds the presenter and adapter, onActivityCreated hands the arguments to the
 * presenter, and onStart and every retry start it. The presenter answers through the view
 * callbacks, which fill in the name and grid, show an empty page, or open a game's detail page.
 * While the grid has focus, the selected item is enlarged and restyled, and mFocusView remembers
 * what to focus again on return. Back pops the parent's child back stack and focuses the previous
 * page, and page visits are reported to StatService and NetworkImp.
 */
package com.ralrebex.game.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.adapter.CategoryDetailAdapter;
import com.ralrebex.game.callback.ICategoryDetailView;
import com.ralrebex.game.model.GameItem;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.presenter.CategoryDetailPresenter;
import com.ralrebex.game.presenter.GameOfflineHelper;
import com.ralrebex.game.util.LogUtils;

import java.util.List;

public class CategoryDetailFragment
        extends BaseFragment<CategoryDetailPresenter>
        implements ICategoryDetailView, View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    public static final String TAG = "CategoryDetailFragment";
    private static final String KEY_IS_RECENT = "key_is_recent";
    private static final String KEY_GROUP_ID = "key_group_id";
    private static final int MAX_COUNT_PER_LINE = 4;
    private static final int REQUEST_FOCUS_DEFAULT_INDEX = 0;

    private static final float CATEGORY_ITEM_X_SCALE = 1.1188f;
    private static final float CATEGORY_ITEM_Y_SCALE = 1.0592f;

    /**
     * Adapter position of the last selected item, used to find its child view when the grid's
     * focus changes.
     */
    private int mLastChildIndex;

    private TextView mCategoryName;
    private FrameLayout mNoGameLayout;
    private GridView mGridView;
    private CategoryDetailAdapter mAdapter;

    private View mLastView;
    /**
     * The view that requestFocus restores. It becomes the grid on any grid key, click, selection
     * or focus, and is null before any of these.
     */
    private View mFocusView;
    private NetworkImp networkImp;
    /**
     * Held as a string because newInstance stores the long with groupId + "", so 42 becomes "42".
     * It is null until onActivityCreated runs.
     */
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public static CategoryDetailFragment newInstance(boolean isRecent, long groupId) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_RECENT, isRecent);
        args.putString(KEY_GROUP_ID, groupId + "");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        boolean isRecent = args.getBoolean(KEY_IS_RECENT);
        groupId = args.getString(KEY_GROUP_ID);
        LogUtils.d(TAG, "isRecent = " + isRecent + ", groupId = " + groupId);
        // The presenter already exists because onCreate runs first. This call must come before the
        // presenter.start in onStart.
        presenter.setData(isRecent, groupId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CategoryDetailPresenter(this);
        networkImp = NetworkImp.getInstance();
        FragmentActivity activity = getActivity();
        mAdapter = new CategoryDetailAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
        // Every start reloads through the presenter, just as retryRequest does.
        presenter.start();
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume");
        super.onResume();
        StatService.onPageStart(getContext(), CategoryDetailFragment.class.getSimpleName());
        // Start time used for the seconds reported in onPause.
        enterTime = System.currentTimeMillis();
        networkImp.collectUserBehaviour(getContext(), "1007", 0, 0L, "", groupId);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        StatService.onPageEnd(getContext(), CategoryDetailFragment.class.getSimpleName());
        // Integer division truncates the time: a page entered at 10,000 ms and paused at 25,500 ms
        // reports 15 seconds. All of this page's report calls pass the same code string and differ
        // in the second argument: 0 on resume, 3 on pause, 4 on opening a game, 5 on going back.
        networkImp.collectUserBehaviour(getContext(), "1007", 3, (System.currentTimeMillis() - enterTime) / 1000L, "", groupId);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to a child of the destroyed grid, so a later selection does not
        // unselect a stale view.
        mLastView = null;
        LogUtils.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    @Override
    public int getTitlePosition() {
        return MainFragment.TAB_HOT_INDEX;
    }

    @Override
    public void requestFocus() {
        // The view was set to INVISIBLE when a detail page was opened over it, so it is made
        // visible again before focus is restored.
        getView().setVisibility(View.VISIBLE);
        if (mFocusView != null) {
            mFocusView.requestFocus();
        }
    }

    @Override
    public void showCategoryName(String name) {
        mCategoryName.setText(name);
    }

    @Override
    public void showCategoryList(List<GameItem> gameList, int position) {
        mAdapter.setGameItemList(gameList);
        // Focus is requested before setSelection because selectView only enlarges an item while
        // the grid is focused.
        mGridView.requestFocus();
        mGridView.setSelection(position);
    }

    @Override
    public void showNoGamePage() {
        mGridView.setVisibility(View.GONE);
        mNoGameLayout.setVisibility(View.VISIBLE);
        // The empty layout is made focusable so it can still receive the back key after the grid
        // is hidden.
        mNoGameLayout.setFocusable(true);
        mNoGameLayout.setFocusableInTouchMode(true);
        mNoGameLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                LogUtils.d(TAG, "onKey, keyCode = " + keyCode + ", action = " + action);
                // Back is consumed on both key-down and key-up but acted on only on key-up, so one
                // press leaves the page only once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (action == KeyEvent.ACTION_UP) {
                        returnBack();
                    }
                    return true;
                }
                return false;
            }
        });
        mNoGameLayout.requestFocus();
    }

    @Override
    public void returnBack() {
        LogUtils.d(TAG, "returnBack, mStopped = " + mStopped);
        // Back is ignored while the fragment is stopped, so a stopped fragment never changes the
        // back stack.
        if (mStopped) {
            return;
        }
        Fragment parentFragment = getParentFragment();
        // This page lives in its parent's child fragment manager, so popping that back stack
        // removes it. getParentFragment must not return null here.
        parentFragment.getChildFragmentManager().popBackStack();
        if (mLastPage != null) {
            LogUtils.d(TAG, "mLastPage.requestFocus");
            mLastPage.requestFocus();
        }
        networkImp.collectUserBehaviour(getContext(), "1007", 5, 0L, "", groupId);
    }

    @Override
    public void enterGameDetailPage(int position, GameItem item) {
        // The detail page receives the tab layout and the listener, and gets this page as its last
        // page, so leaving it can call requestFocus here.
        GameDetailInfoFragment fragment = GameDetailInfoFragment.newInstance(item.getId(), item.playTypeId);
        fragment.customedTabLayout = customedTabLayout;
        fragment.setMainActionListener(mMainActionListener);
        fragment.setLastPage(this);
        Fragment parent = getParentFragment();
        FragmentTransaction ft = parent.getChildFragmentManager().beginTransaction();
        ft.add(R.id.fragment_content_full_screen, fragment);
        // The detail page is added rather than replacing this one, so this page keeps its state
        // underneath.
        ft.addToBackStack(TAG);
        ft.commitAllowingStateLoss();
        // INVISIBLE rather than GONE keeps the grid's layout in place while the detail page covers
        // it.
        getView().setVisibility(View.INVISIBLE);
        networkImp.collectUserBehaviour(getContext(), "1007", 4, 0L, "", groupId);
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because BaseFragment adds the view to its content frame.
        View view = inflater.inflate(R.layout.fragment_category_detail, container, false);
        mCategoryName = (TextView) view.findViewById(R.id.category_detail_name);
        mNoGameLayout = (FrameLayout) view.findViewById(R.id.category_detail_no_game_layout);
        mGridView = (GridView) view.findViewById(R.id.category_detail_grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemSelectedListener(this);
        mGridView.setOnKeyListener(this);
        mGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "grid view, hasFocus = " + hasFocus + ", mLastChildIndex = " + mLastChildIndex + ",mDestroyed = " + mDestroyed);
                // Focus changes can arrive while the view is being torn down, and this flag stops
                // work on views that are going away.
                if (mDestroyed) {
                    return;
                }
                // The grid only has child views for visible rows, so the adapter position is
                // converted to a child index: last index 9 with first visible position 4 gives
                // child 5. An index out of range gives null, which selectView and unselectView
                // ignore.
                View view = mGridView.getChildAt(mLastChildIndex - mGridView.getFirstVisiblePosition());
                if (hasFocus) {
                    mFocusView = mGridView;
                    selectView(view);
                } else {
                    unselectView(view);
                }
            }
        });
        return view;
    }

    @Override
    public void retryRequest() {
        presenter.start();
    }

    @Override
    public boolean retryButtonBackKey(int action) {
        if (action == KeyEvent.ACTION_UP) {
            returnBack();
        }
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKey " + keyCode + ", " + event.getAction());
        // Any key pressed on the grid makes the grid the view to focus again later.
        mFocusView = mGridView;
        int action = event.getAction();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_UP) {
                returnBack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d(TAG, "onItemClick, position = " + position);
        mFocusView = mGridView;

        presenter.enterNextPage(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d(TAG, "grid view, onItemSelected, position = " + position + ", mLastChildIndex =  " + mLastChildIndex);
        mFocusView = mGridView;
        // Remembers the position, moves the highlight from the previous child to the new one, then
        // scrolls so that the item sits 300 pixels below the top.
        mLastChildIndex = position;
        unselectView(mLastView);
        selectView(view);
        mLastView = view;
        mGridView.smoothScrollToPositionFromTop(position, 300);
    }

    private void selectView(View view) {
        LogUtils.d(TAG, "view != null = " + (view != null) + ", grid view is focused = " + mGridView.isFocused());
        // The highlight only shows while the grid is focused, so an item selected while focus is
        // elsewhere stays plain until the focus listener selects it.
        if (view != null && mGridView.isFocused()) {
            View textView = view.findViewById(R.id.item_category_detail_game_name);
            if (textView != null) {
                textView.setBackgroundResource(R.drawable.category_detail_item_selected_bg);
            }
            // Scales of about 1.12 in width and 1.06 in height enlarge the item. unselectView sets
            // both back to 1.
            view.setScaleX(CATEGORY_ITEM_X_SCALE);
            view.setScaleY(CATEGORY_ITEM_Y_SCALE);
        }
    }

    private void unselectView(View view) {
        if (view != null) {
            View textView = view.findViewById(R.id.item_category_detail_game_name);
            if (textView != null) {
                textView.setBackgroundResource(R.drawable.category_detail_item_unselected_bg);
            }
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        LogUtils.d(TAG, "onNothingSelected");
    }

    @Override
    public void showGameOffline(long gameId, String gameName, int position) {
        // When there is no host listener, only a toast is shown.
        if (mMainActionListener != null) {
            // The offline type tells the host the current fragment is the category detail page.
            mMainActionListener.showGameOffline(GameOfflineHelper.GAME_OFFLINE_TYPE_CATEGORY_DETAIL, gameId, gameName, position);
        } else {
            Toast.makeText(getContext(), R.string.game_offline_tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void removeRecommendPageOfflineGame(long id) {
        //currently nothing to process.
        getParentFragment();
    }

    public void hideGameOffline(long gameId, int position) {
        presenter.hideGameOffline(gameId, position);
    }
}
