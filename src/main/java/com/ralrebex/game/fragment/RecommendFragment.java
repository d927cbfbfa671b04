/*
 * Builds a D-pad driven recommend page: a slide carousel, an optional middle area with a popular
 * grid and a recently used grid, and a category grid, all inside one scroll view. A
 * RecommendPresenter is created in onCreate, loads data on every onStart, and calls back into the
 * show methods here to fill the adapters and set visibility. Focus highlighting is done by hand:
 * each grid's selection and focus listeners scale the child at a stored visible index, and ignore
 * flags swallow chosen selection events after a load. Before a detail fragment replaces this one,
 * the selections and a request source are saved, and showCategories later uses that source to
 * restore selections and decide which view gets focus back.
 */
package com.ralrebex.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.adapter.CategoryAdapter;
import com.ralrebex.game.adapter.TopGameAdapter;
import com.ralrebex.game.contract.RecommendView;
import com.ralrebex.game.model.GameCategory;
import com.ralrebex.game.model.GameList;
import com.ralrebex.game.model.GameSection;
import com.ralrebex.game.model.SlideData;
import com.ralrebex.game.presenter.RecommendPresenter;
import com.ralrebex.game.report.ReportManager;
import com.ralrebex.game.util.Logger;
import com.ralrebex.game.view.CustomSlideView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Needs a grandparent fragment implementing MainJumpListener, and a parent fragment whose child
 * FragmentManager holds the R.id.game_content container that detail fragments replace this one in.
 */
public class RecommendFragment extends BaseFragment<RecommendPresenter> implements RecommendView {
    private ScrollView recommendScrollView;
    private FrameLayout gameListLayout;
    private FrameLayout noGameListLayout;
    private CustomSlideView customSlideView;
    private LinearLayout middleLayout;
    private View placeholderView;
    private LinearLayout topGameRoot;
    private TextView topGameTitle;
    private GridView popularGridView;
    private LinearLayout latestUsedGameRoot;
    private GridView latestGridView;
    private MainJumpListener mainJumpListener;
    private GridView categoryGridView;
    private CategoryAdapter categoryAdapter;
    private TopGameAdapter popularAdapter;
    private TopGameAdapter latestAdapter;
    private View.OnKeyListener fragmentKeyListener;
    /**
     * When true, the next category onItemSelected event only clears this flag and changes no
     * scaling; set in onCreate and, for game detail, when the category selection was not 0.
     */
    private boolean shouldIgnoreCategory;
    /**
     * Index counted from the first visible child, because it is passed to getChildAt, which only
     * indexes visible children.
     */
    private int lastCategoryIndex;
    private View lastCategoryView;
    private View currentCategoryView;
    /**
     * Carousel index saved in showDetailFragment and handed to the slide builder and
     * setSelectIndex when this page comes back.
     */
    private int selectedSlideIndex;
    /**
     * Category, popular and latest positions saved before leaving for a detail fragment and
     * reapplied with setSelection on return.
     */
    private int selectedGridIndex;
    private int selectedPopularIndex;
    private int selectedLatestIndex;
    private int lastPopularIndex;
    private View lastPopularView;
    private View currentPopularView;
    private int lastLatestIndex;
    private View lastLatestView;
    private View currentLatestView;
    private boolean shouldIgnoreLatestGame;
    private boolean shouldIgnorePopularGame;
    /**
     * Keys are "popularCount latestCount" and values are "popularIndex latestIndex" pairs, both
     * built by joining the two numbers with a single space.
     */
    private static HashMap<String, List<String>> specialStatus1Combos;
    private boolean isSpecialStatus1;
    private static HashMap<String, List<String>> specialStatus2Combos;
    private boolean isSpecialStatus2;
    /**
     * Number of popular selection events still to swallow while special status 1 is active;
     * checkSpecialStatus1 sets it to 2.
     */
    private int specialStatus1Count;
    /**
     * 1 for a normal load, 2 after opening a category detail, 3 after opening a game detail;
     * showCategories switches on it.
     */
    private int requestSource = 1;
    /**
     * True until the category grid first gains focus, and set again by scrollToTopIfNeeded, so
     * that focus can pull the selection back to item 0.
     */
    private boolean isFirstCategoryFocus = true;
    /**
     * Set in saveSelectionState and cleared 100 ms after focus is requested on return, so the
     * popular grid's focus changes do no scaling in between.
     */
    private boolean ignorePopularFocus;
    private ReportManager statisticsManager;

    static {
        // status 1
        specialStatus1Combos = new HashMap<>();
        // With 2 popular and 3 latest games, a saved popular index 0 and latest index 1 form the
        // key "2 3" and the value "0 1", which marks status 1.
        specialStatus1Combos.put("2 3", listOf("0 1"));
        specialStatus1Combos.put("2 2", listOf("0 1"));
        specialStatus1Combos.put("3 3", listOf("0 1", "0 2"));
        specialStatus1Combos.put("3 2", listOf("0 1"));
        // status 2
        specialStatus2Combos = new HashMap<>();
        specialStatus2Combos.put("3 3", listOf("1 2", "2 1"));
        specialStatus2Combos.put("3 2", listOf("2 1"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("RecommendFragment", "onCreate");
        super.onCreate(savedInstanceState);
        presenter = new RecommendPresenter(this);
        statisticsManager = ReportManager.getInstance();
        requestSource = 1;
        selectedSlideIndex = 0;
        shouldIgnoreCategory = true;
        shouldIgnoreLatestGame = true;
        shouldIgnorePopularGame = true;
        FragmentActivity activity = getActivity();
        categoryAdapter = new CategoryAdapter(activity);
        popularAdapter = new TopGameAdapter(activity, " popular");
        latestAdapter = new TopGameAdapter(activity, " latest");
        // Shared by the carousel and the empty layout: D-pad up scrolls the page back to its top.
        fragmentKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                int action = event.getAction();
                final String TAG = "RecommendFragment";
                Logger.debug(TAG, "onKey, keyCode = " + keyCode + ", action = " + action);
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    int scrollY = recommendScrollView.getScrollY();
                    Logger.debug(TAG, "scrollY = " + scrollY);
                    // Scrolling by minus the current offset lands exactly at 0, e.g. scrollY 420
                    // scrolls by -420; this runs for both the down and up actions.
                    if (scrollY > 0) {
                        recommendScrollView.scrollBy(0, -scrollY);
                    }
                    // Only the ACTION_DOWN of D-pad up is consumed and calls onReachTop; the
                    // release and every other key pass on unconsumed.
                    if (action == KeyEvent.ACTION_DOWN) {
                        onReachTop();
                        consumed = true;
                    }
                }
                return consumed;
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks two levels up, past the direct parent, for the jump listener; any other
        // grandparent type throws at this point.
        Fragment parent = getParentFragment().getParentFragment();
        if (parent instanceof MainJumpListener) {
            mainJumpListener = (MainJumpListener) parent;
        } else {
            throw new IllegalArgumentException("Parent fragment must implement MainJumpListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("RecommendFragment", "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("RecommendFragment", "onStart");
        // Loading on every onStart means that coming back from a detail fragment reloads the data
        // and reaches showCategories with the stored requestSource.
        presenter.loadData();
    }

    @Override
    public void onResume() {
        Logger.debug("RecommendFragment", "onResume");
        super.onResume();
        // resumeTime is read in onPause to report the visit length in whole seconds, e.g. 90,500
        // ms gives 90 through integer division.
        resumeTime = System.currentTimeMillis();
        statisticsManager.report(getHostContext(), "1006", 0, 0, "", "");
        StatService.onPageStart(getHostContext(), RecommendFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("RecommendFragment", "onPause");
        StatService.onPageEnd(getHostContext(), RecommendFragment.class.getSimpleName());
        statisticsManager.report(getHostContext(), "1006", 3, (System.currentTimeMillis() - resumeTime) / 1000, "", "");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("RecommendFragment", "onStop");
        // Stops the carousel auto play while the page is not shown.
        changePicture(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These views belong to the destroyed hierarchy; left null, the selection listeners fetch
        // fresh ones with getChildAt and the stored indices.
        lastCategoryView = lastPopularView = lastLatestView = null;
        Logger.debug("RecommendFragment", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("RecommendFragment", "onDestroy");
        mainJumpListener = null;
    }

    @Override
    public void reload() {
        presenter.loadData();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookups are ordered because each init helper needs a view found just before it:
        // initSlideView needs gameListLayout, and the two grid helpers need their section roots.
        View root = inflater.inflate(R.layout.fragment_recommend, container, false);
        recommendScrollView = root.findViewById(R.id.recommend_scroll_view);
        gameListLayout = root.findViewById(R.id.recommend_game_list_layout);
        noGameListLayout = root.findViewById(R.id.recommend_no_game_list);
        // slide view
        initSlideView();
        // middle layout
        middleLayout = root.findViewById(R.id.fragment_recommend_middle_layout);
        placeholderView = root.findViewById(R.id.fragment_recommend_placeholder);
        topGameRoot = root.findViewById(R.id.fragment_recommend_top_game_root);
        initPopularGrid();
        latestUsedGameRoot = root.findViewById(R.id.fragment_recommend_latest_used_game_root);
        initLatestGrid();
        // bottom layout
        categoryGridView = root.findViewById(R.id.recommend_category_grid_view);
        initCategoryGrid();
        return root;
    }

    private void initLatestGrid() {
        // Both middle sections use the same child ids, so the grid is looked up inside its own
        // section root.
        latestGridView = latestUsedGameRoot.findViewById(R.id.top_game_grid_view);
        latestGridView.setAdapter(latestAdapter);
        latestGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = latestAdapter.getItem(position);
                Logger.debug("RecommendFragment", "latest game, onItemClick, position = " + position + ", item = " + obj);
                if (null != obj) {
                    // The true flag tells the presenter the click came from the latest grid; the
                    // popular grid passes false.
                    presenter.onGameClick(true, (GameList.Game) obj, position);
                }
            }
        });
        latestGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("RecommendFragment", "latest game, onItemSelected, position = " + position + ", mShouldIgnoreLatestGame = " + shouldIgnoreLatestGame);
                // The first event after the flag is set only clears it, so a setSelection done
                // during restore does not move the highlight.
                if (shouldIgnoreLatestGame) {
                    shouldIgnoreLatestGame = false;
                } else {
                    Logger.debug("RecommendFragment", "mLastView = " + lastLatestView);
                    // After onDestroyView the reference is null, so the previously highlighted
                    // child is recovered from the stored visible index before it is unscaled.
                    if (lastLatestView == null) {
                        lastLatestView = latestGridView.getChildAt(lastLatestIndex);
                    }
                    unselectTopGame(lastLatestView);
                    currentLatestView = view;
                    highlightTopGame(currentLatestView);
                    lastLatestView = currentLatestView;
                    // Position 5 with first visible position 3 stores 2, the child index
                    // getChildAt needs later.
                    lastLatestIndex = position - latestGridView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug("RecommendFragment", "latest game, onNothingSelected");
            }
        });
        latestGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("RecommendFragment", "latest view, hasFocus = " + hasFocus + ", mDestroyed = " + destroyed);
                if (!destroyed) {
                    // handle latest game first view focus event
                    if (isLatestGridVisible() && ignorePopularFocus) {
                        Logger.debug("RecommendFragment", "latest is first view, ignore focus");
                    } else {
                        // Scales the child at the index onItemSelected keeps current, so gaining
                        // or losing focus highlights or clears the last selected game.
                        View targetView = latestGridView.getChildAt(lastLatestIndex);
                        if (hasFocus) {
                            highlightTopGame(targetView);
                        } else {
                            unselectTopGame(targetView);
                        }
                    }
                }
            }
        });
    }

    private boolean isLatestGridVisible() {
        // Placeholder visibility is set by showMiddleGames, onGameRemoved and
        // refreshLatestUsedGame.
        return latestGridView.getVisibility() == View.VISIBLE
                && placeholderView.getVisibility() == View.VISIBLE;
    }

    private static List<String> listOf(String... strings) {
        // Wraps the fixed-size list from Arrays.asList in a resizable ArrayList.
        return new ArrayList<>(Arrays.asList(strings));
    }

    private void initPopularGrid() {
        // Lookups are scoped to topGameRoot because the latest section reuses the same ids.
        topGameTitle = topGameRoot.findViewById(R.id.top_game_title);
        popularGridView = topGameRoot.findViewById(R.id.top_game_grid_view);
        popularGridView.setAdapter(popularAdapter);
        popularGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = popularAdapter.getItem(position);
                Logger.debug("RecommendFragment", "popular game, onItemClick, position = " + position + ", item = " + obj);
                if (null != obj) {
                    presenter.onGameClick(false, (GameList.Game) obj, position);
                }
            }
        });
        popularGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("RecommendFragment", "popular game, onItemSelected, position = " + position + ", mShouldIgnorePopularGame = " + shouldIgnorePopularGame);
                // While status 2 is set, the first event clears only isSpecialStatus2 and leaves
                // the ignore flag true, so two events are swallowed in total before highlighting
                // resumes.
                if (shouldIgnorePopularGame) {
                    // first load data
                    if (isSpecialStatus2) {
                        // this is special status 2,ignore
                        isSpecialStatus2 = false;
                    } else {
                        shouldIgnorePopularGame = false;
                    }
                } else {
                    // no first loading
                    Logger.debug("RecommendFragment", "isSpecialStatus1 = " + isSpecialStatus1 + ", currentCount = " + specialStatus1Count);
                    // In status 1 the next two events after the ignore flag is cleared are
                    // swallowed: the count drops 2 to 1, then 1 to 0, which ends the status.
                    if (isSpecialStatus1 && specialStatus1Count > 0) {
                        specialStatus1Count--;
                        if (specialStatus1Count <= 0) {
                            isSpecialStatus1 = false;
                        }
                    } else {
                        Logger.debug("RecommendFragment", "mLastView = " + lastPopularView);
                        if (lastPopularView == null) {
                            lastPopularView = popularGridView.getChildAt(lastPopularIndex);
                        }
                        unselectTopGame(lastPopularView);
                        currentPopularView = view;
                        highlightTopGame(currentPopularView);
                        lastPopularView = currentPopularView;
                        // Stored relative to the first visible position for the same getChildAt
                        // lookup the focus listener uses.
                        lastPopularIndex = position - popularGridView.getFirstVisiblePosition();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug("RecommendFragment", "popular game, onNothingSelected");
            }
        });
        popularGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("RecommendFragment", "popular view, hasFocus = " + hasFocus + ", mDestroyed = " + destroyed
                        + ", mIgnorePopularFocus = " + ignorePopularFocus);
                // Focus changes cause no scaling at all while ignorePopularFocus is set.
                if (!destroyed && !ignorePopularFocus) {
                    View targetView = popularGridView.getChildAt(lastPopularIndex);
                    if (hasFocus) {
                        highlightTopGame(targetView);
                    } else {
                        unselectTopGame(targetView);
                    }
                }
            }
        });
    }

    private void initCategoryGrid() {
        categoryGridView.setAdapter(categoryAdapter);
        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("RecommendFragment", "onItemClick, position = " + position);
                GameCategory category = (GameCategory) categoryAdapter.getItem(position);
                // Uses the category's isRecent flag and id; openCategoryDetail sets requestSource
                // to 2 before the fragment switch.
                openCategoryDetail(category.isRecent(), category.getId());
            }
        });
        categoryGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("RecommendFragment", "grid view, onItemSelected, position = " + position + ", mShouldIgnore = " + shouldIgnoreCategory);
                // Same ignore-once rule as the game grids; the flag is set again by
                // showDetailFragment only when leaving for game detail with a non-zero category
                // selection.
                if (shouldIgnoreCategory) {
                    shouldIgnoreCategory = false;
                } else {
                    Logger.debug("RecommendFragment", "mLastView = " + lastCategoryView);
                    if (lastCategoryView == null) {
                        lastCategoryView = categoryGridView.getChildAt(lastCategoryIndex);
                    }
                    unselectGridItem(lastCategoryView);
                    currentCategoryView = view;
                    selectGridItem(currentCategoryView);
                    lastCategoryView = currentCategoryView;
                    lastCategoryIndex = position - categoryGridView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug("RecommendFragment", "category view,onNothingSelected");
            }
        });
        categoryGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                int action = event.getAction();
                // D-pad right on the last category moves focus to the tab bar; e.g.
                // recommendPosition 1 and tabCount 4 focuses tab 2.
                int selectIndex = categoryGridView.getSelectedItemPosition();
                int totalCount = categoryAdapter.getCount();
                Logger.debug("RecommendFragment", "keyCode = " + keyCode + ", action = " + action
                        + ", selectedItemPosition = " + selectIndex + ", count = " + totalCount);
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        && action == KeyEvent.ACTION_DOWN
                        && selectIndex == totalCount - 1) {
                    int nextIndex = MainFragment.recommendPosition + 1;
                    if (nextIndex < MainFragment.tabCount) {
                        tabBar.setFocusPosition(nextIndex);
                    }
                    // The key is consumed even when there is no next tab, so it goes no further
                    // when the last tab is already selected.
                    consumed = true;
                }
                return consumed;
            }
        });
        categoryGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("RecommendFragment", "grid view, hasFocus = " + hasFocus + ", mDestroyed = " + destroyed);
                if (!destroyed) {
                    View targetView = categoryGridView.getChildAt(lastCategoryIndex);
                    if (hasFocus) {
                        // first focus this view
                        if (isFirstCategoryFocus) {
                            isFirstCategoryFocus = false;
                            // check if selection position is 0
                            if (categoryGridView.getSelectedItemPosition() == 0) {
                                selectGridItem(targetView);
                            } else {
                                categoryGridView.setSelection(0);
                            }
                        } else {
                            selectGridItem(targetView);
                        }
                    } else {
                        // Losing focus clears the scale of the child at the stored index, leaving
                        // lastCategoryIndex for the next focus.
                        unselectGridItem(targetView);
                    }
                }
            }
        });
    }

    @Override
    public int getTabPosition() {
        // Reports the tab index stored in MainFragment as this page's position.
        return MainFragment.recommendPosition;
    }

    private void initSlideView() {
        FragmentActivity activity = getActivity();
        // The selected slide is drawn larger than the others; selectIndex uses selectedSlideIndex,
        // which holds the saved value when the view is rebuilt after returning from a detail
        // fragment.
        customSlideView = new CustomSlideView.Builder(activity)
                .selectedSize(dimenToPx(activity, R.dimen.dp_257), dimenToPx(activity, R.dimen.dp_147))
                .normalSize(dimenToPx(activity, R.dimen.dp_197), dimenToPx(activity, R.dimen.dp_120))
                .spacing(dimenToPx(activity, R.dimen.dp_90))
                .selectIndex(selectedSlideIndex)
                .build();
        // The extra listener gives the carousel the same D-pad up handling as the empty layout.
        customSlideView.setExtraOnKeyListener(fragmentKeyListener);
        customSlideView.setOnClickListener(new CustomSlideView.OnSlideClickListener() {
            @Override
            public void onSlideClick(SlideData.Slide slideItem) {
                String jumpId = slideItem.getJumpId();
                Logger.debug("RecommendFragment", "jumpId = " + jumpId);
                // A game-detail slide must carry a numeric jump id; when it cannot be parsed,
                // gameId stays -1 and that value is passed to openGameDetail.
                if (slideItem.jumpGameDetail()) {
                    long gameId = -1;
                    try {
                        gameId = Long.parseLong(jumpId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    openGameDetail(gameId);
                } else {
                    // Other slides jump by page id through the grandparent listener.
                    jumpToPage(jumpId);
                }
            }
        });
        // The layout size comes from the built carousel, which knows its width and height from the
        // configured sizes and spacing.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                customSlideView.getShouldWidth(), customSlideView.getShouldHeight());
        params.gravity = Gravity.CENTER;
        gameListLayout.addView(customSlideView, params);
    }

    private int dimenToPx(Context context, int dimenId) {
        // getDimension returns pixels as a float and the cast truncates, e.g. 147.6 becomes 147.
        return (int) context.getResources().getDimension(dimenId);
    }

    @Override
    public void showSlides(final List<SlideData.Slide> slideList, final int defaultSelection) {
        // Hands the slides and their initial selection straight to the carousel.
        customSlideView.setData(slideList, defaultSelection);
    }

    @Override
    public void showNoGameList() {
        // The empty layout takes the list's place and is made focusable, in touch mode too, so it
        // can hold focus and answer D-pad up.
        gameListLayout.setVisibility(View.GONE);
        noGameListLayout.setVisibility(View.VISIBLE);
        noGameListLayout.setFocusable(true);
        noGameListLayout.setFocusableInTouchMode(true);
        noGameListLayout.setOnKeyListener(fragmentKeyListener);
    }

    @Override
    public void showCategories(List<GameCategory> gameCategoryList) {
        categoryAdapter.setData(gameCategoryList);
        ViewGroup.LayoutParams layoutParams = categoryGridView.getLayoutParams();
        // The grid height comes from the presenter for the given number of categories.
        layoutParams.height = presenter.getGridHeight(gameCategoryList.size());
        categoryGridView.setLayoutParams(layoutParams);
        Logger.debug("RecommendFragment", "requestFocus");
        // Posting delays the focus work until the new data and height have been applied to the
        // grid.
        categoryGridView.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("RecommendFragment", "mSource = " + requestSource);
                switch (requestSource) {
                    // Back from a category detail: game grid selections and the category selection
                    // are restored, and focus returns to the category grid 100 ms later.
                    case 2:
                        // back from category detail
                        restoreSelection();
                        categoryGridView.setSelection(selectedGridIndex);
                        Logger.debug("RecommendFragment", "request focus 1");
                        categoryGridView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("RecommendFragment", "request focus 2");
                                categoryGridView.requestFocus();
                                ignorePopularFocus = false;
                            }
                        }, 100);
                        break;
                    // Back from a game detail: selections are restored and focus returns to the
                    // carousel at its saved slide 100 ms later.
                    case 3:
                        // back from game detail
                        onReachTop();
                        restoreSelection();
                        customSlideView.setSelectIndex(selectedSlideIndex);
                        Logger.debug("RecommendFragment", "request focus 1");
                        customSlideView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("RecommendFragment", "request focus 2");
                                customSlideView.requestFocus();
                                // Clearing the flag here, after focus has been requested, lets
                                // popular focus changes scale items again.
                                ignorePopularFocus = false;
                            }
                        }, 100);
                        break;
                    default:
                        // A normal load returns to the top of the page with the scroll at 0.
                        onReachTop();
                        recommendScrollView.scrollTo(0, 0);
                        break;
                }
            }
        });
    }

    private void restoreSelection() {
        Logger.debug("RecommendFragment", "mSelectedPopularGridIndex = " + selectedPopularIndex
                + ", mSelectedLatestGridIndex = " + selectedLatestIndex);
        // setSelection is only called on grids that have items.
        if (latestAdapter.getCount() > 0) {
            latestGridView.setSelection(selectedLatestIndex);
        }
        if (popularAdapter.getCount() > 0) {
            popularGridView.setSelection(selectedPopularIndex);
        }
    }

    public void jumpToPage(String pageId) {
        Logger.debug("RecommendFragment", "jumpToOtherPage, pageId = " + pageId);
        // Empty or null page ids are ignored; others go to the grandparent listener.
        if (!TextUtils.isEmpty(pageId)) {
            mainJumpListener.jumpTo(pageId);
        }
    }

    public void openGameDetail(long gameId) {
        // Source 3 tells showCategories, after the return reload, to restore focus to the
        // carousel; the report call then logs the open.
        requestSource = 3;
        showDetailFragment("GameDetailInfoFragment", true, false, gameId);
        statisticsManager.report(getHostContext(), "1006", 4, 0, "", "");
    }

    public void openCategoryDetail(boolean isRecentType, long categoryId) {
        // Source 2 makes the return path put focus back on the category grid.
        requestSource = 2;
        showDetailFragment("CategoryDetailFragment", false, isRecentType, categoryId);
        statisticsManager.report(getHostContext(), "1006", 5, 0, "", "");
    }

    @Override
    public void showQuestionnaire() {
        // The broadcast is sent only while this fragment is visible to the user.
        if (getUserVisibleHint()) {
            getHostContext().sendBroadcast(new Intent("show_questionnaire_action"));
        }
    }

    private void showDetailFragment(String fragmentTag, boolean isGameDetail, boolean isRecentType, long targetId) {
        // record the current selection state before change fragment
        selectedGridIndex = categoryGridView.getSelectedItemPosition();
        selectedSlideIndex = customSlideView.getSelectIndex();
        Logger.debug("RecommendFragment", "mSelectedSlideIndex = " + selectedSlideIndex + ", mSelectedGridIndex = " + selectedGridIndex);
        saveSelectionState();
        // create new fragment
        BaseFragment newFragment;
        if (isGameDetail) {
            // Only a game detail updates the category ignore flag, true when the saved category
            // selection is not 0; a category detail leaves the flag as it was.
            shouldIgnoreCategory = selectedGridIndex != 0;
            newFragment = GameDetailInfoFragment.newInstance(targetId);
        } else {
            newFragment = CategoryDetailFragment.newInstance(isRecentType, targetId);
        }
        // The new fragment gets the same action listener and tab bar that this fragment uses.
        newFragment.setMainActionListener(mainActionListener);
        newFragment.tabBar = tabBar;
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing in the parent's child manager with a back stack entry brings this fragment
        // back on back; commitAllowingStateLoss lets the commit run even after state has been
        // saved.
        transaction.replace(R.id.game_content, newFragment, fragmentTag);
        transaction.addToBackStack("RecommendFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Save the selection state of latest game grid view and popular game grid view
     */
    private void saveSelectionState() {
        // ignore popular focus
        ignorePopularFocus = true;
        // save popular game selection
        int popularDataSize = popularAdapter.getCount();
        // With an empty popular grid the index is not read, and the last saved value is used in
        // the special status check.
        if (popularDataSize > 0) {
            selectedPopularIndex = popularGridView.getSelectedItemPosition();
            // The first popular selection event on return is swallowed only when the saved index
            // is not 0.
            shouldIgnorePopularGame = selectedPopularIndex != 0;
        }
        // save latest game selection
        int latestDataSize = latestAdapter.getCount();
        if (latestDataSize > 0) {
            selectedLatestIndex = latestGridView.getSelectedItemPosition();
            // Same rule for the latest grid: swallow one event only when its saved index is not 0.
            shouldIgnoreLatestGame = selectedLatestIndex != 0;
        }
        // E.g. 3 popular, 2 latest, indices 2 and 1: the status 1 list for "3 2" holds only "0 1",
        // so status 2 is checked and its list for "3 2" contains "2 1".
        checkSpecialStatus(popularDataSize, latestDataSize, selectedPopularIndex, selectedLatestIndex);
        Logger.debug("RecommendFragment", "mShouldIgnorePopularGame = " + shouldIgnorePopularGame + ", mShouldIgnoreLatestGame = " + shouldIgnoreLatestGame);
    }

    private void checkSpecialStatus(int popularSize, int latestSize, int popularIndex, int latestIndex) {
        Logger.debug("RecommendFragment", "checkSpecialStatus, popularSize = " + popularSize
                + ", latestSize = " + latestSize + ", popularIndex = " + popularIndex + ", latestIndex = " + latestIndex);
        // first, check status 1
        boolean status1 = checkSpecialStatus1(popularSize, latestSize, popularIndex, latestIndex);
        // Status 2 is checked only when status 1 did not match, so one save sets at most one of
        // the two flags.
        if (!status1) {
            // second, check status 2
            checkSpecialStatus2(popularSize, latestSize, popularIndex, latestIndex);
        }
    }

    private boolean checkSpecialStatus1(int popularSize, int latestSize, int popularIndex, int latestIndex) {
        boolean status = false;
        // Grids with fewer than 2 items never match status 1.
        if (popularSize < 2 || latestSize < 2) {
            return status;
        }
        String configKey = popularSize + " " + latestSize;
        List<String> selections = specialStatus1Combos.get(configKey);
        if (selections != null && selections.size() > 0) {
            String curSelection = popularIndex + " " + latestIndex;
            status = selections.contains(curSelection);
            if (status) {
                isSpecialStatus1 = true;
                // Two popular selection events are to be skipped once the ignore flag has been
                // cleared.
                specialStatus1Count = 2;
                Logger.debug("RecommendFragment", "this is special status 1");
            }
        }
        return status;
    }

    private boolean checkSpecialStatus2(int popularSize, int latestSize, int popularIndex, int latestIndex) {
        boolean status = false;
        // Status 2 needs exactly 3 popular games and at least 2 latest ones; its table only has
        // keys "3 3" and "3 2".
        if (popularSize != 3 || latestSize < 2) {
            return status;
        }
        String configKey = popularSize + " " + latestSize;
        List<String> selections = specialStatus2Combos.get(configKey);
        if (selections != null && selections.size() > 0) {
            String curSelection = popularIndex + " " + latestIndex;
            status = selections.contains(curSelection);
            if (status) {
                // No counter here: the popular onItemSelected first-load branch clears this flag
                // on its first event.
                isSpecialStatus2 = true;
                Logger.debug("RecommendFragment", "this is special status 2");
            }
        }
        return status;
    }

    private void highlightTopGame(View view) {
        // A null view, e.g. getChildAt with an index outside the visible children, is skipped.
        if (view != null) {
            ImageView imageView = view.findViewById(R.id.top_game_icon);
            TextView textView = view.findViewById(R.id.top_game_name);
            // The icon grows by a quarter and the name by about 1.11 across and 1.12 down;
            // unselectTopGame resets all four to 1.
            imageView.setScaleX(1.25f);
            imageView.setScaleY(1.25f);
            textView.setScaleX(1.1111f);
            textView.setScaleY(1.12f);
        }
    }

    private void unselectTopGame(View view) {
        Logger.debug("RecommendFragment", "unSelect view = " + (view != null));
        if (view != null) {
            ImageView imageView = view.findViewById(R.id.top_game_icon);
            TextView textView = view.findViewById(R.id.top_game_name);
            imageView.setScaleX(1f);
            imageView.setScaleY(1f);
            textView.setScaleX(1f);
            textView.setScaleY(1f);
        }
    }

    private void selectGridItem(View view) {
        if (view != null) {
            // The whole category cell is scaled, slightly more across than down; unselectGridItem
            // resets it to 1.
            view.setScaleX(1.1308f);
            view.setScaleY(1.127f);
        }
    }

    private void unselectGridItem(View view) {
        Logger.debug("RecommendFragment", "unselect view = " + (view != null));
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    /**
     * Returns true only when the page was scrolled, and then also marks the next category focus as
     * a first focus so it goes back to item 0.
     */
    public boolean scrollToTopIfNeeded() {
        boolean scrolled = false;
        int scrollY = recommendScrollView.getScrollY();
        Logger.debug("RecommendFragment", "scrollY = " + scrollY);
        if (scrollY > 0) {
            recommendScrollView.scrollBy(0, -scrollY);
            isFirstCategoryFocus = true;
            scrolled = true;
        }
        return scrolled;
    }

    @Override
    public void showMiddleGames(GameSection hotGame, GameSection latestUsedGame) {
        boolean showTopGame = hotGame != null && hotGame.hasData();
        boolean showLatestUsedGame = latestUsedGame != null && latestUsedGame.hasData();
        boolean showMiddleLayout = showTopGame || showLatestUsedGame;
        // XOR: the placeholder shows when exactly one section has data; e.g. hot games only gives
        // middle visible, placeholder visible, top shown, latest gone.
        boolean showPlaceholder = showTopGame ^ showLatestUsedGame;
        Logger.debug("RecommendFragment", "showTopGame = " + showTopGame
                + ", showLatestUsedGame = " + showLatestUsedGame
                + ", showMiddleLayout = " + showMiddleLayout
                + ", showPlaceholder = " + showPlaceholder);
        if (showMiddleLayout) {
            middleLayout.setVisibility(View.VISIBLE);
            if (showPlaceholder) {
                placeholderView.setVisibility(View.VISIBLE);
            } else {
                placeholderView.setVisibility(View.GONE);
            }
            if (showTopGame) {
                topGameRoot.setVisibility(View.VISIBLE);
                topGameTitle.setText(hotGame.getTitle());
                popularAdapter.setData(hotGame.getList());
            } else {
                topGameRoot.setVisibility(View.GONE);
            }
            if (showLatestUsedGame) {
                latestUsedGameRoot.setVisibility(View.VISIBLE);
                latestAdapter.setData(latestUsedGame.getList());
            } else {
                latestUsedGameRoot.setVisibility(View.GONE);
            }
        } else {
            // With neither section the whole middle area is hidden and its children are left as
            // they were.
            middleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGameRemoved(GameSection hotGame, int removedGameId) {
        boolean showTopGame = hotGame != null && hotGame.hasData();
        // removeGame returns how many latest games remain, and that count decides whether the
        // latest section stays.
        int latestGameCount = latestAdapter.removeGame(removedGameId);
        boolean showLatestUsedGame = latestGameCount > 0;
        boolean showMiddleLayout = showTopGame || showLatestUsedGame;
        boolean showPlaceholder = showTopGame ^ showLatestUsedGame;
        Logger.debug("RecommendFragment", "showTopGame = " + showTopGame
                + ", showLatestUsedGame = " + showLatestUsedGame
                + ", showMiddleLayout = " + showMiddleLayout
                + ", showPlaceholder = " + showPlaceholder);
        // This path only hides views and never shows a section again; e.g. removing the last
        // latest game while hot games remain hides the latest section and shows the placeholder.
        if (!showLatestUsedGame) {
            latestUsedGameRoot.setVisibility(View.GONE);
        }
        if (showPlaceholder) {
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            placeholderView.setVisibility(View.GONE);
        }
        if (!showMiddleLayout) {
            middleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showGameOffline() {
        Context context = getHostContext();
        Toast.makeText(context, context.getResources().getString(R.string.game_offline_tip), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNotEnoughTime() {
        Context context = getHostContext();
        Toast.makeText(context, context.getResources().getString(R.string.no_enough_time), Toast.LENGTH_SHORT).show();
        // After the toast the grandparent listener jumps to page id "4".
        mainJumpListener.jumpTo("4");
    }

    @Override
    public void startPlayGame(GameList.Game item, int gameStatus, String shareUrl, String qrCodeImg, Bundle bundle) {
        Logger.debug("RecommendFragment", "startPlayGame, mMainActionListener = " + mainActionListener);
        // Nothing is started when no action listener has been set.
        if (mainActionListener != null) {
            mainActionListener.startPlayGame(item, gameStatus, shareUrl, qrCodeImg, bundle, item.getOperationGuides());
        }
    }

    public void refreshLatestUsedGame(GameList.Game latestUsedGame) {
        // The game is also passed to the presenter for saving; when addGame returns true, the
        // middle area and the latest section are made visible.
        boolean addLayout = latestAdapter.addGame(latestUsedGame);
        presenter.saveLatestUsedGame(latestUsedGame);
        Logger.debug("RecommendFragment", "refreshLatestUsedGame, addLayout = " + addLayout);
        if (addLayout) {
            // The placeholder shows only when the popular section is hidden, keeping the
            // one-section rule used elsewhere.
            if (topGameRoot.getVisibility() == View.VISIBLE) {
                placeholderView.setVisibility(View.GONE);
            } else {
                placeholderView.setVisibility(View.VISIBLE);
            }
            middleLayout.setVisibility(View.VISIBLE);
            latestUsedGameRoot.setVisibility(View.VISIBLE);
        }
    }

    public void removeOfflineGame(long gameId) {
        Logger.debug("RecommendFragment", "removeOfflineGame, game id = " + gameId);
        // The presenter does the removal and reports back through onGameRemoved.
        presenter.removeOfflineGame(gameId);
    }

    public void changePicture(boolean start) {
        Logger.debug("RecommendFragment", "changePicture, start = " + start
                + ", mCustomSlideView != null is " + (customSlideView != null)
                + ", recommend layout visible = " + (gameListLayout.getVisibility() == View.VISIBLE));
        // Auto play is toggled only when the carousel exists and the list layout is visible, so
        // after showNoGameList it is left unchanged.
        if (customSlideView != null && gameListLayout.getVisibility() == View.VISIBLE) {
            Logger.debug("RecommendFragment", "changePicture");
            if (start) {
                customSlideView.startAutoPlay();
            } else {
                customSlideView.stopAutoPlay();
            }
        }
    }
}
