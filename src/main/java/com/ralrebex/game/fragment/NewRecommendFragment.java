/*
 * Builds and drives one tab page of a D-pad controlled home screen: a recommendation strip, a
 * recent-games grid with a "more" button, a category grid and a bottom game grid on a page
 * scrolled by one ScrollView. A RecommendPresenter created in onCreate loads the data and hands it
 * back through the showHot* callbacks, which fill adapters that live as long as the fragment while
 * the views are rebuilt in getSubContentView. Each section's key listener moves focus to a fixed
 * item in the neighbouring section, or to the tab bar through customedTabLayout, and its focus and
 * selection listeners enlarge the highlighted item. Descendant focus stays blocked until
 * showHotFoot runs, after which focusTitle is called unless a sub-page is open. Clicks either
 * start a game through NewPresenterUtil or add a detail or category page to the parent fragment's
 * back stack, and mFocusView remembers which section to refocus when the page gets focus back.
 */
package com.ralrebex.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.adapter.GameItemNewAdapter;
import com.ralrebex.game.adapter.HotCategoryAdapter;
import com.ralrebex.game.adapter.HotRecentGameAdapter;
import com.ralrebex.game.callback.IRecommendView;
import com.ralrebex.game.callback.ITopPageSelectListener;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.GameItem;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.model.PopularGameModel;
import com.ralrebex.game.model.RecommendModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.presenter.NewPresenterUtil;
import com.ralrebex.game.presenter.RecommendPresenter;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.view.TabItem;
import com.ralrebex.game.view.TopRecommendView;

import java.util.List;

/**
 * Acts as the presenter's view, as the listener for the top strip's clicks and keys, and as the
 * target of the tab bar's key callbacks while this tab is current.
 */
public class NewRecommendFragment extends BaseFragment<RecommendPresenter> implements IRecommendView , TopRecommendView.TopRecommendViewClickedListener, TopRecommendView.TopRecommendViewKeyListener, ITopPageSelectListener, TabItem.OnSomeKeyListener{
    public static final String TAG = "NewRecommendFragment";

    private List<GameDetailInfoModel.GameDetailInfoData> mLatestGameList;
    /**
     * Singleton fetched in onCreate; used only to report page visits, time on page and sub-page
     * entries.
     */
    private NetworkImp networkImp;
    /**
     * Holds the page's sections; its focusability is switched by blockCildViewFocus and
     * restoreCildViewFocus, and several key paths scroll it back to the top.
     */
    private ScrollView mScrollView;

    private FrameLayout mTopRecommendGameLayout;
    //顶部推荐
    private TopRecommendView mTopRecommendView;

    //最近游玩
    private TextView recentGameTextView;
    private Button moreRecentGameButton;
    private GridView mRecentGameGridView;
    private HotRecentGameAdapter mRecentGameAdapter;

    //游戏分类
    private GridView mCategoryGridView;
    private HotCategoryAdapter mCategoryRecyclerAdapter;

    /**
     * Bottom grid; unlike the other two grids, its highlight is drawn by its adapter through
     * selectItem.
     */
    private GridView mFootGridView;
    private GameItemNewAdapter mFootGridAdapter;
    private int mSelectedFootPosition = -1;
    /**
     * Set again in getSubContentView, so every newly built view is scrolled to the top on its
     * first onResume.
     */
    private boolean isFirstShowView = true;
    /**
     * The three isFirstSelect flags make each grid ignore its first onItemSelected after the view
     * is built, so no item is enlarged until a later selection or until the grid takes focus.
     */
    private boolean isFirstSelectRecent = true;
    private boolean isFirstSelectCategory = true;
    private boolean isFirstSelectFoot = true;
    /**
     * Child views that are currently enlarged, kept so the next selection or a focus loss can
     * shrink them back to 1.0; both are cleared in onDestroyView because they belong to the old
     * view tree.
     */
    private View mLastRecentView;
    /**
     * Adapter positions of the last selected recent and category items, written in the
     * onItemSelected callbacks.
     */
    private int mLastRecentChildIndex;
    private View mLastCategoryView;
    private int mLastCategoryIndex;
    /**
     * Section or top card that last took focus or was clicked; requestFocus gives focus back to
     * it.
     */
    private View mFocusView;

    /**
     * Scale factors used while an item is highlighted; the unselect methods return the same views
     * to 1.0.
     */
    private static final float CATEGORY_ITEM_X_SCALE = 1.1282f;
    private static final float CATEGORY_ITEM_Y_SCALE = 1.1263f;

    /**
     * Recent-game highlight: the icon grows by 1.25 on both axes and the name by 1.1111 across and
     * 1.12 down.
     */
    private static final float POPULAR_GAME_ITEM_ICON_SCALE = 1.25f;
    private static final float POPULAR_GAME_ITEM_NAME_X_SCALE = 1.1111f;
    private static final float POPULAR_GAME_ITEM_NAME_Y_SCALE = 1.12f;

    /**
     * The parent fragment, resolved in onActivityCreated; jumpToOtherPage calls it directly.
     */
    private MainJumpListener mMainJumpListener;

    /**
     * Set to true when consumeDpadDownKey scrolls the page back to the top.
     */
    private boolean mShouldSelectFirstItem = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        isTopPage = true;
        presenter = new RecommendPresenter(this);
        networkImp = NetworkImp.getInstance();

        FragmentActivity activity = getActivity();
        mCategoryRecyclerAdapter = new HotCategoryAdapter(activity);
        mRecentGameAdapter = new HotRecentGameAdapter(activity, " latest");
        mFootGridAdapter = new GameItemNewAdapter(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment parent = getParentFragment();
        if (parent instanceof MainJumpListener) {
            mMainJumpListener = (MainJumpListener) parent;
        } else {
            throw new IllegalArgumentException("Parent fragment must implement MainJumpListener");
        }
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
        presenter.start();
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume");
        super.onResume();
        if (isFirstShowView) {
            isFirstShowView = false;
            mScrollView.scrollTo(0, 0);
        }

        enterTime = System.currentTimeMillis();
        networkImp.collectUserBehaviour(getContext(), "1006", 0, 0L, "", "");
        StatService.onPageStart(getContext(), NewRecommendFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        StatService.onPageEnd(getContext(), NewRecommendFragment.class.getSimpleName());
        // Time on page is reported in whole seconds, truncated: resumed at 10,000 ms and paused at
        // 75,500 ms gives 65500 / 1000 = 65.
        networkImp.collectUserBehaviour(getContext(), "1006", 3, (System.currentTimeMillis() - enterTime)/1000, "", "");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLastCategoryView = null;
        mLastRecentView = null;
        LogUtils.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        mMainJumpListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached during that second, so the check is skipped
                    // when there is no activity.
                    if (getActivity() != null) {
                        presenter.checkRecentData(getActivity());
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void retryRequest() {
        presenter.start();
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "getSubContentView");

        isFirstShowView = true;
        isFirstSelectRecent = true;
        isFirstSelectCategory = true;
        isFirstSelectFoot = true;

        View content = inflater.inflate(R.layout.fragment_recommend_new, container, false);
        mScrollView = (ScrollView) content.findViewById(R.id.recommend_new_scroll_view);
        blockCildViewFocus();
        //顶部推荐
        mTopRecommendGameLayout = (FrameLayout) content.findViewById(R.id.fragment_recommend_new_top_view);
        mTopRecommendView = new TopRecommendView(getContext());
        mTopRecommendView.setListener(this);
        mTopRecommendView.setKeyListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mTopRecommendGameLayout.addView(mTopRecommendView, layoutParams);
        // Top cards 0 and 3 send DOWN to the recent grid by id; onTopViewKey also routes DOWN for
        // those cards by hand.
        mTopRecommendView.getItemView(0).setNextFocusDownId(R.id.fragment_recommend_new_recent_game_grid_view);
        mTopRecommendView.getItemView(3).setNextFocusDownId(R.id.fragment_recommend_new_recent_game_grid_view);

        //最近游戏
        recentGameTextView = (TextView) content.findViewById(R.id.fragment_recommend_new_recent_game_text_view);
        moreRecentGameButton = (Button) content.findViewById(R.id.fragment_recommend_new_more_recent_game_button);
        mRecentGameGridView = (GridView) content.findViewById(R.id.fragment_recommend_new_recent_game_grid_view);
        initRecentUsedGameView();

        //游戏分类
        mCategoryGridView = (GridView) content.findViewById(R.id.fragment_recommend_new_category_grid_view);
        initCategoryGridView();

        mFootGridView = (GridView) content.findViewById(R.id.fragment_recommend_new_game_foot_grid_view);
        initFootGridView();

        return content;
    }

    /**
     * Makes the ScrollView and everything under it unable to take focus, so no card can be focused
     * before the bottom grid's data arrives in showHotFoot.
     */
    private void blockCildViewFocus() {
        mScrollView.setFocusable(false);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * FOCUS_AFTER_DESCENDANTS lets the ScrollView itself take focus only when none of its children
     * want it.
     */
    private void restoreCildViewFocus() {
        mScrollView.setFocusable(true);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }
    /**
     * Wires the "more" button and the recent grid: click, selection, focus and key handling.
     */
    private void initRecentUsedGameView() {
        moreRecentGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" button moves tab focus to position 0.
                customedTabLayout.setFocusPosition(0);
            }
        });
        moreRecentGameButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.d(TAG, "moreRecentGameButton onKey "  + keyCode + ","  + event.getAction());
                // Only ACTION_DOWN is consumed; the matching ACTION_UP returns false and goes on
                // to normal handling.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // UP from the button selects top card 4; DOWN selects recent position
                            // 5, which selectRecentGameGrid clamps to the last game when fewer
                            // exist.
                            mTopRecommendView.select(4);
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            selectRecentGameGrid(5);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mRecentGameGridView.setAdapter(mRecentGameAdapter);
        mRecentGameGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remember this grid so requestFocus can come back to it after the game ends.
                mFocusView = mRecentGameGridView;
                Object item = mRecentGameAdapter.getItem(position);
                LogUtils.d(TAG, "mRecentGameGridView onItemClick, position = " + position + ", item = " + item);
                // A position with no item is ignored; any other item is cast to
                // NewGameDetailedItem and started with the flag set to true, whereas the top strip
                // passes false.
                if (item == null) return;
                NewPresenterUtil.startPlayGame(NewRecommendFragment.this, true, (NewGameDetailedItem)item, position);
            }
        });
        mRecentGameGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "mRecentGameGridView onItemSelected, position = " + position +
                        ", mLastRecentView = " + mLastRecentView + ",isFirstSelectRecent=" + isFirstSelectRecent);
                // First event after a rebuild is swallowed; the focus listener does the enlarging
                // when the grid takes focus.
                if (isFirstSelectRecent) {
                    isFirstSelectRecent = false;
                    return;
                }
                // Shrink the old item before enlarging the new one and remembering it, so only one
                // item is enlarged at a time.
                unSelectRecentGameView(mLastRecentView);
                selectRecentGameView(view);
                mLastRecentView = view;
                mLastRecentChildIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtils.d(TAG, "mRecentGameGridView onNothingSelected");
            }
        });
        mRecentGameGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "mRecentGameGridView hasFocus = " + hasFocus + ", mDestroyed = " + mDestroyed);
                // mDestroyed comes from the base class; focus changes during teardown are ignored
                // so no view is rescaled.
                if (mDestroyed) {
                    return;
                }
                if (hasFocus) {
                    LogUtils.d(TAG, "mRecentGameGridView on get focus select pos: " + mRecentGameGridView.getSelectedItemPosition());
                    mFocusView = mRecentGameGridView;
                    // The selected adapter position is used as the child index, and that child is
                    // enlarged and remembered for the shrink on focus loss.
                    View selectedView = mRecentGameGridView.getChildAt(mRecentGameGridView.getSelectedItemPosition());
                    selectRecentGameView(selectedView);
                    mLastRecentView = selectedView;
                } else {
                    unSelectRecentGameView(mLastRecentView);
                }
            }
        });
        mRecentGameGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.d(TAG, "mRecentGameGridView onKey " + keyCode + ","  + event.getAction());
                // The key handling treats the grid as rows of six. UP: 0–2 go to top card 0, 3–4
                // to top card 3, 5 to the "more" button. DOWN: 0–1 go to category 0, 2 to 1, 3 to
                // 2, 4–5 to 3. Any other position returns false and the GridView moves by itself.
                int selectPosition = mRecentGameGridView.getSelectedItemPosition();

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition == 0 || selectPosition == 1 || selectPosition == 2) {
                                mTopRecommendView.select(0);
                                return true;
                            } else if (selectPosition == 3 || selectPosition == 4) {
                                mTopRecommendView.select(3);
                                return true;
                            } else if (selectPosition == 5) {
                                moreRecentGameButton.requestFocus();
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition == 0 || selectPosition == 1) {
                                selectCategoryGrid(0);
                                return true;
                            } else if (selectPosition == 2) {
                                selectCategoryGrid(1);
                                return true;
                            } else if (selectPosition == 3) {
                                selectCategoryGrid(2);
                                return true;
                            } else if (selectPosition == 4 || selectPosition == 5) {
                                selectCategoryGrid(3);
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Left edge is every position with remainder 0 by six; for example
                            // position 6 gives 6 % 6 = 0 and jumps to the previous tab. The key is
                            // consumed even on the first tab, so focus cannot leave the grid
                            // sideways.
                            if (selectPosition % 6 == 0) {
                                int jumpTabPosition = getTitlePosition() - 1;
                                if (jumpTabPosition >= 0) {
                                    customedTabLayout.setFocusPosition(jumpTabPosition);
                                }
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Right edge is remainder 5; the next tab is focused only while its
                            // index is below MainFragment.TAB_COUNT, and the key is consumed
                            // either way.
                            if (selectPosition % 6 == 5) {
                                int jumpTabPosition = getTitlePosition() + 1;
                                if (jumpTabPosition < MainFragment.TAB_COUNT) {
                                    customedTabLayout.setFocusPosition(jumpTabPosition);
                                }
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // BACK returns focus to the title; on ACTION_UP the case falls through
                            // to default and returns false.
                            focusTitle();
                            return true;
                        }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Same pattern as the recent grid, with key handling that treats the category grid as rows of
     * four.
     */
    private void initCategoryGridView() {
        mCategoryGridView.setAdapter(mCategoryRecyclerAdapter);
        mCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFocusView = mCategoryGridView;
                NewGameDetailedItem item = (NewGameDetailedItem) mCategoryRecyclerAdapter.getItem(position);
                LogUtils.d(TAG, "mCategoryGridView onItemClick, position = " + position + ", item=" + item);
                // The reported position is 1-based: the first category is sent as 1.
                MainActivityHelper.uploadHomeCategoryParams(getActivity(), position + 1, item.id);
                // The item's isRecent value is passed as the history flag of the category page.
                enterCategoryDetailPage(item.isRecent, item.id);
            }
        });
        mCategoryGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "mCategoryGridView onItemSelected, position = " + position + ", isFirstSelectCategory = " + isFirstSelectCategory);
                if (isFirstSelectCategory) {
                    isFirstSelectCategory = false;
                    return;
                }
                LogUtils.d(TAG, "mLastCategoryView = " + mLastCategoryView);
                unselectCategoryView(mLastCategoryView);
                selectCategoryView(view);
                mLastCategoryView = view;
                mLastCategoryIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtils.d(TAG, "mCategoryGridView onNothingSelected");
            }
        });
        mCategoryGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "mCategoryGridView hasFocus = " + hasFocus + ", mDestroyed = " + mDestroyed);
                if (mDestroyed) {
                    return;
                }
                if (hasFocus) {
                    LogUtils.d(TAG, "mCategoryGridView on get focus select pos: " + mCategoryGridView.getSelectedItemPosition());
                    mFocusView = mCategoryGridView;
                    View selectedView = mCategoryGridView.getChildAt(mCategoryGridView.getSelectedItemPosition());
                    selectCategoryView(selectedView);
                    mLastCategoryView = selectedView;
                } else {
                    unselectCategoryView(mLastCategoryView);
                }
            }
        });
        mCategoryGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                final int action = event.getAction();
                // UP: 0 goes to recent 0, 1 to recent 2, 2 to recent 3, 3 to recent 5, clamped by
                // selectRecentGameGrid. DOWN: positions 0–3 go to the same index in the bottom
                // grid, and any other position returns false for default movement.
                int selectPosition = mCategoryGridView.getSelectedItemPosition();
                LogUtils.d(TAG, "mCategoryGridView keyCode = " + keyCode + ", action = " + action + ", selectPosition = " + selectPosition
                        + ", count = " + mCategoryRecyclerAdapter.getCount());
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition == 0) {
                                selectRecentGameGrid(0);
                                return true;
                            } else if (selectPosition == 1) {
                                selectRecentGameGrid(2);
                                return true;
                            } else if (selectPosition == 2) {
                                selectRecentGameGrid(3);
                                return true;
                            } else if (selectPosition == 3) {
                                selectRecentGameGrid(5);
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition == 0) {
                                selectFootGrid(0);
                                return true;
                            } else if (selectPosition == 1) {
                                selectFootGrid(1);
                                return true;
                            } else if (selectPosition == 2) {
                                selectFootGrid(2);
                                return true;
                            } else if (selectPosition == 3) {
                                selectFootGrid(3);
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Left edge is remainder 0 by four and right edge remainder 3, both
                            // consumed even when no neighbouring tab exists.
                            if (selectPosition % 4 == 0) {
                                int jumpTabPosition = getTitlePosition() - 1;
                                if (jumpTabPosition >= 0) {
                                    customedTabLayout.setFocusPosition(jumpTabPosition);
                                }
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition % 4 == 3) {
                                int jumpTabPosition = getTitlePosition() + 1;
                                if (jumpTabPosition < MainFragment.TAB_COUNT) {
                                    customedTabLayout.setFocusPosition(jumpTabPosition);
                                }
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            focusTitle();
                            return true;
                        }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Wires the bottom grid; the item highlight is delegated to its adapter.
     */
    private void initFootGridView() {
        mFootGridView.setAdapter(mFootGridAdapter);
        mFootGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "mFootGridView onItemClick, position = " + position);
                mFocusView = mFootGridView;
                NewGameDetailedItem item = (NewGameDetailedItem) mFootGridAdapter.getItem(position);
                long id_long;
                // The jump id must parse as a long: "42" opens game detail 42, while a non-numeric
                // id prints the stack trace and opens nothing.
                try {
                    id_long = Long.parseLong(item.getJumpId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                enterGameDetailPage(id_long, item.play_type_id);
            }
        });

        mFootGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "mFootGridView onItemSelected, position = " + position + ", isFirstSelectFoot=" + isFirstSelectFoot);
                if (isFirstSelectFoot) {
                    isFirstSelectFoot = false;
                    return;
                }
                // Scrolls the selected item to 300 pixels below the grid's top edge before
                // highlighting it.
                mFootGridView.smoothScrollToPositionFromTop(position, 300);
                mFootGridAdapter.selectItem(view);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mFootGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "mFootGridView hasFocus = " + hasFocus + ", mDestroyed = " + mDestroyed);
                if (mDestroyed) {
                    return;
                }
                if (hasFocus) {
                    LogUtils.d(TAG, "mFootGridView on get focus select pos: " + mFootGridView.getSelectedItemPosition());
                    mFocusView = mFootGridView;
                    View selectedView = mFootGridView.getChildAt(mFootGridView.getSelectedItemPosition());
                    // On gaining focus the child at the selected position is handed to the
                    // adapter; on losing focus the adapter is given null.
                    mFootGridAdapter.selectItem(selectedView);
                } else {
                    mFootGridAdapter.selectItem(null);
                }
            }
        });

        mFootGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                final int action = event.getAction();
                // UP from positions 0–3 goes to the category item with the same index. DOWN is not
                // consumed, and the edges are remainder 0 and 3 by four, as in the category grid.
                int selectPosition = mFootGridView.getSelectedItemPosition();
                LogUtils.d(TAG, "mFootGridView keyCode = " + keyCode + ", action = " + action + ", selectPosition = " + selectPosition
                        + ", count = " + mFootGridAdapter.getCount());
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition == 0) {
                                selectCategoryGrid(0);
                                return true;
                            } else if (selectPosition == 1) {
                                selectCategoryGrid(1);
                                return true;
                            } else if (selectPosition == 2) {
                                selectCategoryGrid(2);
                                return true;
                            } else if (selectPosition == 3) {
                                selectCategoryGrid(3);
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition % 4 == 0) {
                                int jumpTabPosition = getTitlePosition() - 1;
                                if (jumpTabPosition >= 0) {
                                    customedTabLayout.setFocusPosition(jumpTabPosition);
                                }
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition % 4 == 3) {
                                int jumpTabPosition = getTitlePosition() + 1;
                                if (jumpTabPosition < MainFragment.TAB_COUNT) {
                                    customedTabLayout.setFocusPosition(jumpTabPosition);
                                }
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            focusTitle();
                            return true;
                        }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public int getTitlePosition() {
        // Fixed tab index; every left and right edge jump computes the neighbouring tab from it.
        return MainFragment.TAB_HOT_INDEX;
    }

    @Override
    public void requestFocus() {
        LogUtils.d(TAG, "requestFocus mFocusView: " + mFocusView);
        presenter.checkRecentData(getActivity());
        if (mFocusView != null) {
            mFocusView.requestFocus();
            if (mFocusView == mRecentGameGridView) {
                mRecentGameGridView.setSelection(0);
            }
        }
        LogUtils.d(TAG, "after requestFocus getCurrentFocus: " + getParentFragment().getActivity().getCurrentFocus());
    }

    private int getDimension(Context context, int dimen) {
        // Converts a dimension resource to pixels and truncates it, so 12.7 px becomes 12.
        return (int) context.getResources().getDimension(dimen);
    }

    @Override
    public void showHotTop(List<NewGameDetailedItem> gameList) {
        LogUtils.d(TAG, "showHotTop: " + gameList);
        // The strip takes the whole list; which cards appear is decided by TopRecommendView.
        mTopRecommendView.setGames(gameList);
    }

    @Override
    public void showHotRecent(List<NewGameDetailedItem> gameList) {
        LogUtils.d(TAG, "showHotRecent: " + gameList);
        mRecentGameAdapter.refreshData(gameList);
    }

    @Override
    public void showHotCategory(List<NewGameDetailedItem> gameList) {
        LogUtils.d(TAG, "showHotCategory: " + gameList);
        mCategoryRecyclerAdapter.setGameItemList(gameList);
        ViewGroup.LayoutParams lp = mCategoryGridView.getLayoutParams();
        // The height is set from the item count through the presenter, so the grid takes an
        // explicit height instead of its default measurement inside the scroll page.
        lp.height = presenter.calculateGridViewHeight(gameList.size());
        mCategoryGridView.setLayoutParams(lp);
    }

    @Override
    public void showHotFoot(List<NewGameDetailedItem> gameList) {
        LogUtils.d(TAG, "showHotFoot: " + gameList);
        // A null list skips the height change but is still given to the adapter.
        if (gameList != null) {
            setViewHeight(mFootGridView, gameList.size());
        }
        mFootGridAdapter.setGameItemList(gameList);
        // Focus is unblocked on a later turn of the message loop, after the data above has been
        // set, and the title is focused 100 ms later, after the unblocking.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreCildViewFocus();
            }
        }, 0);
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A page opened over the tabs (a deep link's detail or category page) keeps focus.
                if (isAdded() && getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    return;
                }
                focusTitle();
            }
        }, 100);
    }

    /**
     * This and the next four IRecommendView callbacks only log; the page is filled by the showHot*
     * methods.
     */
    @Override
    public void showRecommendGameList(List<RecommendModel.RecommendItem> recommendItemList, int size) {
        LogUtils.d(TAG, "showRecommendGameList: " + recommendItemList);
    }

    @Override
    public void showNoRecommendGame() {
        LogUtils.d(TAG, "showNoRecommendGame");
    }

    @Override
    public void showTopGameAndLatestUsedGame(PopularGameModel topGame, PopularGameModel latestUsedGame) {
        LogUtils.d(TAG, "showLatestUsedGame");

    }

    @Override
    public void showCategoryList(List<GameItem> gameItemList) {
        LogUtils.d(TAG, "showCategoryList: " + gameItemList);
    }

    @Override
    public void showGameList(List<GameDetailInfoModel.GameDetailInfoData> gameDetailInfoDataList) {
        LogUtils.d(TAG, "showGameList = " + gameDetailInfoDataList);
    }

    @Override
    public void jumpToOtherPage(String url) {
        LogUtils.d(TAG, "jumpToOtherPage, pageId = " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mMainJumpListener.jumpTo(url);
    }

    @Override
    public void enterGameDetailPage(long gameId, List<Integer> playTypeId) {
        enterSubPage("GameDetailInfoFragment", true, false, gameId, playTypeId);
        networkImp.collectUserBehaviour(getContext(), "1006", 4, 0L, "", "");
    }

    @Override
    public void enterCategoryDetailPage(boolean isHistory, long categoryId) {
        enterSubPage("CategoryDetailFragment", false, isHistory, categoryId, null);
        networkImp.collectUserBehaviour(getContext(), "1006", 5, 0L, "", "");
    }

    @Override
    public void showQuestionnaireFragment() {
        boolean isVisibleFragment = getUserVisibleHint();
        LogUtils.d(TAG, "getUserVisibleHint = " + isVisibleFragment);
        if (isVisibleFragment) {
            LogUtils.d(TAG, "showQuestionnaireFragment");
            getContext().sendBroadcast(new Intent("show_questionnaire_action"));
        }
    }

    /**
     * Builds the detail or category fragment, links it back to this page and shares the action
     * listener and tab layout with it. It is added in the parent's full-screen container and put
     * on the parent's back stack under pageTag, which is the back stack showHotFoot checks.
     * commitAllowingStateLoss lets the commit go through after state has been saved, at the cost
     * of the transaction not being kept in that saved state.
     */
    private void enterSubPage(String pageTag, boolean isGameDetailPage, boolean isHistory, long itemId, List<Integer> playType) {

        BaseFragment subFragment;
        if (isGameDetailPage) {
            subFragment = GameDetailInfoFragment.newInstance(itemId, playType);
        } else {
            subFragment = CategoryDetailFragment.newInstance(isHistory, itemId);
        }
        subFragment.setLastPage(this);
        subFragment.setMainActionListener(mMainActionListener);
        subFragment.customedTabLayout = customedTabLayout;
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        transaction.addToBackStack(pageTag);
        transaction.add(R.id.fragment_content_full_screen, subFragment);
        transaction.commitAllowingStateLoss();
    }

    private void selectRecentGameView(View item) {
        LogUtils.d(TAG, "selectRecentGameView view = " + item);
        // A null item, such as a missing child view, is skipped.
        if (item != null) {
            View icon = item.findViewById(R.id.rl_game_icon);
            TextView gameName = (TextView) item.findViewById(R.id.top_game_name);
            icon.setScaleX(POPULAR_GAME_ITEM_ICON_SCALE);
            icon.setScaleY(POPULAR_GAME_ITEM_ICON_SCALE);
            gameName.setScaleX(POPULAR_GAME_ITEM_NAME_X_SCALE);
            gameName.setScaleY(POPULAR_GAME_ITEM_NAME_Y_SCALE);
        }
    }

    private void unSelectRecentGameView(View item) {
        LogUtils.d(TAG, "unSelectRecentGameView view = " + item);
        if (item != null) {
            View icon = item.findViewById(R.id.rl_game_icon);
            TextView gameName = (TextView) item.findViewById(R.id.top_game_name);
            icon.setScaleX(1.00f);
            icon.setScaleY(1.00f);
            gameName.setScaleX(1.00f);
            gameName.setScaleY(1.00f);
        }
    }

    private void selectCategoryView(View view) {
        LogUtils.d(TAG, "selectCategoryView view = " + view);
        // Scales the whole category cell, not its children.
        if (view != null) {
            view.setScaleX(CATEGORY_ITEM_X_SCALE);
            view.setScaleY(CATEGORY_ITEM_Y_SCALE);
        }
    }

    private void unselectCategoryView(View view) {
        LogUtils.d(TAG, "unselectCategoryView view = " + view);
        if (view != null) {
            view.setScaleX(1.00f);
            view.setScaleY(1.00f);
        }
    }

    /**
     * Scrolling by -scrollY returns the page to the top: at scrollY 480 it scrolls by -480.
     * Returns false on both paths, so the caller still handles the key itself.
     */
    public boolean consumeDpadDownKey() {
        int scrollY = mScrollView.getScrollY();
        LogUtils.d(TAG, "scrollY = " + scrollY);
        if (scrollY > 0) {
            mScrollView.scrollBy(0, -scrollY);
            mShouldSelectFirstItem = true;
        }

        return false;
    }

    @Override
    public void removeLocalOfflineGame(PopularGameModel topGame, int changedPosition) {
        boolean showTopGame = topGame != null && topGame.hasData();
        boolean showLatestUsedGame = mRecentGameAdapter.removeItem(changedPosition) > 0;
        boolean showMiddleLayout = showTopGame || showLatestUsedGame;
        boolean showPlaceholder = showTopGame ^ showLatestUsedGame;
        LogUtils.d(TAG, "showTopGame = " + showTopGame + ", showLatestUsedGame = "
                + showLatestUsedGame + ", showMiddleLayout = " + showMiddleLayout + ", showPlaceholder = " + showPlaceholder);

    }

    @Override
    public void gameOffline() {
        Context context = getContext();
        Toast.makeText(context, context.getResources().getString(R.string.game_offline_tip), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void noEnoughTimePlay() {
        Context context = getContext();
        Toast.makeText(context, context.getResources().getString(R.string.no_enough_time), Toast.LENGTH_SHORT).show();
        MainActivityHelper.uploadEnterVipParams(getActivity(), 6);
        jumpToMembershipPage(getParentFragment().getChildFragmentManager(), this);
    }

    @Override
    public void startPlayGame(GameDetailInfoModel.GameDetailInfoData gameDetailInfoData, int position, String categoryName, String pageId, Bundle bundle) {
        LogUtils.d(TAG, "startPlayGame, mMainActionListener = " + mMainActionListener);
        if (mMainActionListener != null) {
            mMainActionListener.startPlayGame(gameDetailInfoData, position, categoryName, pageId, bundle, gameDetailInfoData.getOperationGuides(), this);
        }
    }

    /**
     * Only delegates to the presenter.
     */
    public void removeOfflineGame(long id) {
        LogUtils.d(TAG, "removeOfflineGame, game id = " + id);
        presenter.removeOfflineGame(id);
    }

    @Override
    public void onTopRecommendViewClicked(TopRecommendView view, RelativeLayout item, int position, NewGameDetailedItem game) {
        LogUtils.d(TAG, "onTopRecommendViewClicked, position=" + position + ", " + game + ", mMainActionListener=" + mMainActionListener);
        mFocusView = item;
        NewPresenterUtil.startPlayGame(this, false, game, position);
    }

    @Override
    public boolean onTopViewKey(View view, int position, int keyCode, KeyEvent event) {

        LogUtils.d(TAG, "TopRecommendView onKey position=" + position + ", key=" + keyCode + ","  + event.getAction());
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (position == 0 || position == 1 || position == 2) {
                        focusTitle();
                        mScrollView.scrollTo(0, 0);
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (position == 0) {
                        selectRecentGameGrid(0);
                        return true;
                    } else if (position == 3) {
                        selectRecentGameGrid(3);
                        return true;
                    } else if (position == 4) {
                        moreRecentGameButton.requestFocus();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (position == 0) {
                        int jumpTabPosition = getTitlePosition() - 1;
                        if (jumpTabPosition >= 0) {
                            customedTabLayout.setFocusPosition(jumpTabPosition);
                        }
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (position == 2 || position == 4) {
                        int jumpTabPosition = getTitlePosition() + 1;
                        if (jumpTabPosition < MainFragment.TAB_COUNT) {
                            customedTabLayout.setFocusPosition(jumpTabPosition);
                        }
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    focusTitle();
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    private void selectRecentGameGrid(int position) {
        LogUtils.d(TAG, "selectRecentGameGrid " + position);
        // A position past a shorter row goes to its last game. For example, a request for 5 when
        // the grid holds 3 games selects game 2, as the caller has consumed the key.
        if (mRecentGameGridView != null) {
            position = Math.min(position, mRecentGameGridView.getCount() - 1);
        }
        // When the grid is empty the clamp gives 0 − 1 = −1, so this check fails and nothing is
        // selected.
        if (mRecentGameGridView != null && position >= 0 && position < mRecentGameGridView.getCount()) {
            mRecentGameGridView.setSelection(position);
            mRecentGameGridView.requestFocus();
        }
    }

    private void selectCategoryGrid(int position) {
        LogUtils.d(TAG, "selectCategoryGrid " + position);
        // No clamping here: a position past the end, such as 3 in a three-item grid, is ignored
        // and focus stays where it was.
        if (mCategoryGridView != null && position >= 0 && position < mCategoryGridView.getCount()) {
            mCategoryGridView.setSelection(position);
            mCategoryGridView.requestFocus();
        }
    }

    private void selectFootGrid(int position) {
        LogUtils.d(TAG, "selectFootGrid " + position);
        // Same bounds rule as selectCategoryGrid, without clamping.
        if (mFootGridView != null && position >= 0 && position < mFootGridView.getCount()) {
            mFootGridView.setSelection(position);
            mFootGridView.requestFocus();
        }
    }

    @Override
    public void onPageSelected() {
        LogUtils.d(TAG, "onPageSelected");
        // Every time this tab is selected the page starts at the top.
        mScrollView.scrollTo(0, 0);
    }

    @Override
    public boolean onTabKeyDpadUp(int keyCode) {
        LogUtils.d(TAG, "onTabKeyDpadUp " + keyCode);
        return false;
    }

    @Override
    public boolean onTabKeyDpadDown(int keyCode) {
        LogUtils.d(TAG, "onTabKeyDpadDown " + keyCode + ", mContent.getVisibility():" + mContent.getVisibility());
        // mContent comes from the base class; while it is visible, DOWN from the tab selects top
        // card 0, scrolls to the top and consumes the key.
        if (mContent.getVisibility() == View.VISIBLE) {
            mTopRecommendView.select(0);
            mScrollView.scrollTo(0, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTabKeyDpadLeft(int keyCode) {
        LogUtils.d(TAG, "onTabKeyDpadLeft " + keyCode);
        return false;
    }

    @Override
    public boolean onTabKeyDpadRight(int keyCode) {
        LogUtils.d(TAG, "onTabKeyDpadRight " + keyCode);
        return false;
    }

    @Override
    public boolean onTabKeyBack(int keyCode) {
        LogUtils.d(TAG, "onTabKeyBack " + keyCode);
        return false;
    }
}
