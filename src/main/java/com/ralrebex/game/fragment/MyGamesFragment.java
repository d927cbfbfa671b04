/*
 * Shows two four-column game grids inside one ScrollView, recently played games above and up to 12
 * suggested games below, and routes remote-control D-pad keys between them and the tab bar above.
 * MyGamesPresenter loads the data and calls back into getRecentGamesSuccess and
 * getSuggestGamesSuccess, which fill the two GameItemNewAdapter instances. Focus inside the
 * ScrollView stays blocked until suggestions arrive, then is restored. Key listeners on both grids
 * use the selected position, divided and taken modulo 4, to find the row and column, and hand
 * focus to the title, the other grid or a neighbouring tab. mFocusView remembers which grid last
 * had focus or a click, so requestFocus can return to it.
 */
package com.ralrebex.game.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.adapter.GameItemNewAdapter;
import com.ralrebex.game.callback.IMyGamesView;
import com.ralrebex.game.callback.ITopPageSelectListener;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.model.PopularGameModel;
import com.ralrebex.game.model.SuggestGameModel;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.presenter.MyGamesPresenter;
import com.ralrebex.game.presenter.NewPresenterUtil;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.view.TabItem;

import java.util.List;

public class MyGamesFragment extends BaseFragment<MyGamesPresenter> implements IMyGamesView,
        ITopPageSelectListener,TabItem.OnSomeKeyListener{

    private static final String TAG = MyGamesFragment.class.getSimpleName();
    private static final String ARG_POSITION = "arg_position";
    private GridView mRecentGameGridView;
    private GridView mSuggestGameGridView;
    private GameItemNewAdapter recentGameItemAdapter;
    private GameItemNewAdapter suggestGameItemAdapter;
    /**
     * Written nowhere in this class; selection state lives in the GridViews themselves.
     */
    private int recentSelect = -1;
    private int suggestSelect = -1;
    /**
     * Both flags are reset in getSubContentView each time the view is inflated, so they apply per
     * view, not per fragment instance.
     */
    private boolean isFirstShowView = true;
    /**
     * When true, the next onItemSelected on the recent grid skips its scroll and highlight; the
     * flag is then cleared.
     */
    private boolean isFirstSelectRecent = true;
    private MainJumpListener mMainJumpListener;
    private ScrollView mScrollView;
    /**
     * Set on item click and on gaining focus; null until one of the grids has been focused or
     * clicked.
     */
    private View mFocusView;

    @Override
    public int getTitlePosition() {
        // The position comes from the arguments in onCreate, or -1 when the arguments hold no
        // position; key handlers step it by one to move between tabs.
        return presenter.getPosition();
    }

    @Override
    public void requestFocus() {
        // Recent data is checked again before focus is restored, so the list can be refreshed each
        // time the page takes focus; if no grid was ever focused, nothing is focused here.
        presenter.checkRecentData(getActivity());
        if (mFocusView != null) {
            mFocusView.requestFocus();
        }
    }

    /**
     * The tab index travels in the arguments bundle, so the fragment can be recreated by the
     * system and still know its tab.
     */
    public static MyGamesFragment newInstance(int position) {
       MyGamesFragment fragment = new MyGamesFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_POSITION,position);
       fragment.setArguments(arg);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The presenter is built here, before onStart calls presenter.start(), so every later
        // callback can rely on it.
        isTopPage = true;
        presenter = new MyGamesPresenter(this);
        Bundle arg = getArguments();
        if (arg != null) {
            int position = arg.getInt(ARG_POSITION, -1);
            presenter.setPosition(position);
        }
        recentGameItemAdapter = new GameItemNewAdapter(getContext());
        suggestGameItemAdapter = new GameItemNewAdapter(getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The check runs one second later on a new Handler, whether the fragment became visible or
        // hidden; the activity is tested again inside because the fragment may be detached by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    presenter.checkRecentData(getActivity());
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        Fragment parentFragment = getParentFragment();
        // The parent fragment must implement MainJumpListener, otherwise this throws and the
        // fragment fails to start.
        if (!(parentFragment instanceof MainJumpListener)) {
            throw new IllegalArgumentException("Parent fragment must implement MainJumpListener");
        }
        mMainJumpListener = (MainJumpListener) parentFragment;
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart");
        super.onStart();
        // Starts loading data each time the fragment starts; retryRequest uses the same call.
        presenter.start();
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume");
        super.onResume();
        // Only the first resume after inflation forces the scroll to the top; later resumes keep
        // the current scroll offset.
        if (isFirstShowView) {
            isFirstShowView = false;
            mScrollView.scrollTo(0, 0);
        }
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "getSubContentView");
        isFirstShowView = true;
        isFirstSelectRecent = true;
        View root = inflater.inflate(R.layout.fragment_my_games, container, false);
        mScrollView = (ScrollView) root.findViewById(R.id.fragment_my_games_scroll_view);
        // Focus stays blocked until getSuggestGamesSuccess restores it, so neither grid can grab
        // focus while still empty.
        blockCildViewFocus();

        mRecentGameGridView = (GridView)root.findViewById(R.id.fragment_my_games_local_games_grid_view);
        mRecentGameGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                int action = keyEvent.getAction();
                int selectPosition = mRecentGameGridView.getSelectedItemPosition();
                int count = recentGameItemAdapter.getCount();
                // The column count 4 is fixed here and in every modulo and division below; it must
                // match the grid's layout or the row and column maths breaks.
                boolean last = recentGameItemAdapter.isInLastRow(selectPosition, 4);
                LogUtils.d(TAG, "mRecentGameGridView keyCode = " + keyCode + ", action = " + action
                        + ", selectPosition = " + selectPosition + ", count = " + count + ",isInLastRow=" + last);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            focusTitle();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            int selectPos = mRecentGameGridView.getSelectedItemPosition();
                            // Integer division gives the row: positions 0 to 3 are row 0, so Up
                            // from the top row goes to the title and resets the scroll.
                            if (selectPos / 4 == 0) {
                                focusTitle();
                                mScrollView.scrollTo(0, 0);
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left in column 0 moves tab focus to the previous tab; the key is
                        // consumed even on the first tab, where nothing moves.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                                && selectPosition % 4 == 0) {
                            int prevPosition = getTitlePosition() - 1;
                            if (prevPosition >= 0) {
                                customedTabLayout.setFocusPosition(prevPosition);
                            }
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right in column 3 moves to the next tab, bounded by
                        // MainFragment.TAB_COUNT; other columns return false so the GridView moves
                        // right itself.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                                && (selectPosition % 4 == 3)) {
                            int nextPosition = getTitlePosition() + 1;
                            if (nextPosition < MainFragment.TAB_COUNT) {
                                customedTabLayout.setFocusPosition(nextPosition);
                            }
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        //焦点已在最后一排，焦点跳转到"猜你喜欢"图标
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && last) {
                            int i = selectPosition % 4;

                                if (i == 0) {
                                    selectSuggestGameGrid(0);
                                    return true;
                                } else if (i == 1) {
                                    selectSuggestGameGrid(1);
                                    return true;
                                } else if (i == 2) {
                                    selectSuggestGameGrid(2);
                                    return true;
                                } else if (i == 3) {
                                    selectSuggestGameGrid(3);
                                    return true;
                                }


                        }
                        break;
                }
                return false;
            }
        });

        // A click also records this grid as the one to refocus when the page regains focus.
        mRecentGameGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFocusView = mRecentGameGridView;
                Object item = recentGameItemAdapter.getItem(position);
                LogUtils.d(TAG, "mRecentGameGridView onItemClick, position = " + position + ", item = " + item);
                if (item == null) {
                    return;
                }
                // The fixed true argument and the adapter position are passed on unchanged to the
                // shared start-play helper.
                NewPresenterUtil.startPlayGame(MyGamesFragment.this, true, (NewGameDetailedItem) item, position);
            }
        });

        mRecentGameGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "mRecentGameGridView, onItemSelected, position = " + position + ",isFirstSelectRecent=" +isFirstSelectRecent);
                // The first selection after inflation comes from setting up the grid, not from the
                // user, so it neither scrolls nor highlights.
                if (!isFirstSelectRecent) {
                    mRecentGameGridView.smoothScrollToPositionFromTop(position, 300);
                    recentGameItemAdapter.selectItem(view);
                }
                isFirstSelectRecent = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mRecentGameGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                LogUtils.d(TAG, "mRecentGameGridView, hasFocus = " + b + ", mDestroyed = " + mDestroyed);
                // Focus events can still arrive while the view is torn down; mDestroyed stops them
                // from touching the adapter.
                if (mDestroyed) {
                    return;
                }
                if (b) {
                    LogUtils.d(TAG, "mRecentGameGridView on get focus select pos: " + mRecentGameGridView.getSelectedItemPosition());
                    mFocusView = mRecentGameGridView;
                    // The highlight goes to the child at the index equal to the selected position;
                    // losing focus passes null to clear it.
                    View select = mRecentGameGridView.getChildAt(mRecentGameGridView.getSelectedItemPosition());
                    recentGameItemAdapter.selectItem(select);

                } else {
                    recentGameItemAdapter.selectItem(null);
                }
            }

        });
        // The adapter is attached after the listeners are set, and gets its data later from
        // getRecentGamesSuccess.
        mRecentGameGridView.setAdapter(recentGameItemAdapter);

        mSuggestGameGridView = (GridView)root.findViewById(R.id.fragment_my_games_suggest_games_grid_view);
        mSuggestGameGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFocusView = mSuggestGameGridView;
                NewGameDetailedItem item = (NewGameDetailedItem)suggestGameItemAdapter.getItem(position);
                LogUtils.d(TAG, "mSuggestGameGridView onItemClick, position = " + position + ", item = " + item);
                if (item == null) {
                    return;
                }
                // The jump id is a string; if it does not parse as a long, the click is dropped
                // after printing the stack trace and no detail page opens.
                long gameId = 0;
                try {
                    gameId = Long.parseLong(item.getJumpId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                // The detail page goes through the parent fragment's child fragment manager, so it
                // is shown at the parent's level rather than inside this fragment.
                jumpToGameDetail(gameId,item.play_type_id, getParentFragment().getChildFragmentManager(), MyGamesFragment.this);
            }
        });

        mSuggestGameGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "mSuggestGameGridView, onItemSelected, position = " + position);
                // Unlike the recent grid, every selection here scrolls and highlights, including
                // the first one.
                mSuggestGameGridView.smoothScrollToPositionFromTop(position, 300);
                suggestGameItemAdapter.selectItem(view);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtils.d(TAG, "mSuggestGameGridView onNothingSelected");
            }
        });

        mSuggestGameGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                LogUtils.d(TAG, "mSuggestGameGridView, hasFocus = " + b + ", mDestroyed = " + mDestroyed);
                if (mDestroyed) {
                    return;
                }
                // Same focus handling as the recent grid: remember the grid, highlight the
                // selected child, clear the highlight on focus loss.
                if (b) {
                    LogUtils.d(TAG, "mSuggestGameGridView on get focus select pos: " + mSuggestGameGridView.getSelectedItemPosition());
                    mFocusView = mSuggestGameGridView;
                    View select = mSuggestGameGridView.getChildAt(mSuggestGameGridView.getSelectedItemPosition());
                    suggestGameItemAdapter.selectItem(select);

                } else {
                    suggestGameItemAdapter.selectItem(null);
                }


            }
        });
        mSuggestGameGridView.setAdapter(suggestGameItemAdapter);
        mSuggestGameGridView.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                int action = keyEvent.getAction();
                // No Down case exists here, so Down from the last suggestion row is left to the
                // GridView.
                int selectPosition = mSuggestGameGridView.getSelectedItemPosition();
                int count = suggestGameItemAdapter.getCount();
                LogUtils.d(TAG, "mSuggestGameGridView keyCode = " + keyCode + ", action = " + action
                        + ", selectPosition = " + selectPosition + ", count = " + count);
                switch(keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            focusTitle();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        	// Up from the first suggestion row keeps the column and targets
                        	// the last row of the recent grid, or its last item when that row
                        	// is shorter. An empty recent grid is ignored by selectRecentGameGrid,
                        	// yet the key is still consumed. From lower rows, false lets the
                        	// GridView move up itself.
                        	if (selectPosition == 0) {
                        		selectRecentGameGrid(lastRowRecentPosition(0));
                        		return true;
                        	} else if (selectPosition == 1) {
                        		selectRecentGameGrid(lastRowRecentPosition(1));
                        		return true;
                        	} else if (selectPosition == 2) {
                        		selectRecentGameGrid(lastRowRecentPosition(2));
                        		return true;
                        	} else if (selectPosition == 3) {
                        		selectRecentGameGrid(lastRowRecentPosition(3));
                        		return true;
                        	}
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left and Right at the grid's edges behave as in the recent grid, moving
                        // tab focus and consuming the key at the outer columns.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                                && selectPosition % 4 == 0) {
                            int prevPosition = getTitlePosition() - 1;
                            if (prevPosition >= 0) {
                                customedTabLayout.setFocusPosition(prevPosition);
                            }
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                                && (selectPosition % 4 == 3)) {
                            int nextPosition = getTitlePosition() + 1;
                            if (nextPosition < MainFragment.TAB_COUNT) {
                                customedTabLayout.setFocusPosition(nextPosition);
                            }
                            return true;
                        }
                        break;
                }

                return false;
            }
        });


        return root;
    }

    /**
     * Used while data is loading, so that focus cannot land inside the scroll content before the
     * grids are filled.
     */
    private void blockCildViewFocus() {
        mScrollView.setFocusable(false);// 没焦点
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);// 阻止子view获取到焦点
    }

    private void restoreCildViewFocus() {
        mScrollView.setFocusable(true);// 有焦点
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);// 焦点优先给Scrollview自己，防止GridView自动获取到第一个焦点
    }

    private void selectRecentGameGrid(int position) {
        LogUtils.d(TAG, "selectRecentGameGrid " + position);
        // Out-of-range positions, including -1 and any position in an empty grid, are ignored, so
        // callers can pass an unchecked position.
        if (mRecentGameGridView != null && (position >= 0 && position < mRecentGameGridView.getCount())){
            mRecentGameGridView.setSelection(position);
            mRecentGameGridView.requestFocus();
        }
    }

    /**
     * Picks the given column in the last row, falling back to the last item when that row is
     * short. With 6 items, column 3 gives (5/4)*4+3 = 7, capped to 5; column 0 gives 4. With 0
     * items the result is -1, which selectRecentGameGrid rejects.
     */
    private int lastRowRecentPosition(int column) {
        int count = mRecentGameGridView.getCount();
        return Math.min((count - 1) / 4 * 4 + column, count - 1);
    }

    private void selectSuggestGameGrid(int position) {
        LogUtils.d(TAG, "selectSuggestGameGrid " + position);
        // Same bounds check as selectRecentGameGrid, so the Down key from the recent grid can pass
        // a column that has no suggestion.
        if (mSuggestGameGridView != null && (position >= 0 && position < mSuggestGameGridView.getCount())){
            mSuggestGameGridView.setSelection(position);
            mSuggestGameGridView.requestFocus();
        }
    }

    @Override
    public void retryRequest() {
        // Retrying repeats the full start request rather than one failed part.
        presenter.start();
    }

    @Override
    public void getSuggestGamesSuccess(SuggestGameModel.DataBean data) {
        // At most 12 suggestions are kept: a list of 15 is cut to positions 0 to 11 by subList,
        // which is a view over the original list.
        if (data.mine_like != null && data.mine_like.size() > 12) {
            data.mine_like = data.mine_like.subList(0, 12);
        }
        suggestGameItemAdapter.setGameItemList(data.mine_like);
        // The size passed here is the count after the cap, so the grid is sized for at most 12
        // items.
        setViewHeight(mSuggestGameGridView, data.mine_like.size());
        suggestGameItemAdapter.notifyDataSetChanged();
        // Restoring focus is posted with no delay, so it runs after the current work on the main
        // thread, after the adapter update above.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreCildViewFocus();
            }
        }, 0);
    }

    @Override
    public void getSuggestGamesFail() {

    }

    @Override
    public void getLocalGamesSuccess(PopularGameModel data) {

    }

    @Override
    public void getLocalGamesFail() {

    }

    @Override
    public void getRecentGamesSuccess(List<NewGameDetailedItem> games) {
        recentGameItemAdapter.setGameItemList(games);
        // The recent list is used as given, with no cap, so its item count sets this grid's size.
        setViewHeight(mRecentGameGridView, games.size());
        recentGameItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause");
        super.onPause();

    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * The listener from onActivityCreated is dropped here so the parent fragment is no longer held
     * once this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        mMainJumpListener = null;
        super.onDestroy();
    }

    @Override
    public void gameOffline() {
        // The toast needs the fragment to be attached, since it reads resources from getContext().
        Context context = getContext();
        Toast.makeText(
                context,
                context.getResources().getString(R.string.game_offline_tip),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void noEnoughTimePlay() {
        Context context = getContext();
        Toast.makeText(
                context,
                context.getResources().getString(R.string.no_enough_time),
                Toast.LENGTH_SHORT).show();
        // The number 6 is passed unchanged to the VIP parameter upload before the membership page
        // opens.
        MainActivityHelper.uploadEnterVipParams(getActivity(), 6);
        // Like the detail page, the membership page is opened through the parent fragment's child
        // fragment manager.
        jumpToMembershipPage(getParentFragment().getChildFragmentManager(), MyGamesFragment.this);
    }

    @Override
    public void startPlayGame(GameDetailInfoModel.GameDetailInfoData data, int position, String gameLocation, String playsource, Bundle allPlayData) {
        LogUtils.d(TAG, "startPlayGame, mMainActionListener = " + mMainActionListener);
        // Starting play depends on mMainActionListener from the base class; when it is null the
        // request is only logged.
        if (mMainActionListener != null) {
            mMainActionListener.startPlayGame(data, position, gameLocation, playsource, allPlayData, data.getOperationGuides(), this);
        }
    }

    @Override
    public void onPageSelected() {
        LogUtils.d(TAG, "onPageSelected");
        // Selecting this page always shows its top, so the recent grid is visible first.
        mScrollView.scrollTo(0, 0);
    }

    @Override
    public boolean onTabKeyDpadUp(int tabPos) {
        LogUtils.d(TAG, "onTabKeyDpadUp " + tabPos);
        // Returning false leaves the Up key to the tab itself.
        return false;
    }

    @Override
    public boolean onTabKeyDpadDown(int tabPos) {
        LogUtils.d(TAG, "onTabKeyDpadDown " + tabPos + ", mContent.getVisibility():" +mContent.getVisibility());
        // Down from the tab enters the first recent item only when the content view is visible;
        // with an empty recent grid the selection is ignored, yet the key is still consumed.
        if (mContent.getVisibility() == View.VISIBLE) {
            selectRecentGameGrid(0);
            mScrollView.scrollTo(0, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTabKeyDpadLeft(int tabPos) {
        // Left, Right and Back on the tab are not handled here; returning false lets the tab
        // layout process them.
        LogUtils.d(TAG, "onTabKeyDpadLeft " + tabPos);
        return false;
    }

    @Override
    public boolean onTabKeyDpadRight(int tabPos) {
        LogUtils.d(TAG, "onTabKeyDpadRight " + tabPos);
        return false;
    }

    @Override
    public boolean onTabKeyBack(int tabPos) {
        LogUtils.d(TAG, "onTabKeyBack " + tabPos);
        return false;
    }
}
