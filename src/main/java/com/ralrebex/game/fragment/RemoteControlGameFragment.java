/*
 * Shows one tab page of a remote-control TV home screen: a top carousel of recommended games above
 * four titled grids of games, all inside one scroll view. The presenter loads data when the
 * fragment starts; its callbacks fill the carousel and the grids, and only then does the scroll
 * view let its children take focus. Most of the code routes D-pad keys by hand. Keys on the first
 * row of a grid move to the same index in the grid above or below, keys at a row's left or right
 * edge move to the neighbouring tab, and Back returns to the tab title. The last focused view is
 * kept in a field so focus can be restored when the user comes back from a detail or play screen.
 */
package com.ralrebex.game.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.adapter.GameItemNewAdapter;
import com.ralrebex.game.callback.IRemoteGameControlView;
import com.ralrebex.game.callback.ITopPageSelectListener;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.model.RemoteControlGameModel;
import com.ralrebex.game.model.RemoteTopModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.presenter.NewPresenterUtil;
import com.ralrebex.game.presenter.RemoteControlGamePresenter;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.view.TabItem;
import com.ralrebex.game.view.TopRecommendView;

import java.util.List;

/**
 * Acts as the view for the presenter and as the key and click listener for the carousel and the
 * tab bar, so every focus move between the tabs, the carousel and the grids goes through this
 * class.
 */
public class RemoteControlGameFragment extends BaseFragment<RemoteControlGamePresenter> implements IRemoteGameControlView,
        View.OnKeyListener, TopRecommendView.TopRecommendViewClickedListener, TopRecommendView.TopRecommendViewKeyListener, ITopPageSelectListener,
        TabItem.OnSomeKeyListener {
    private static final String TAG = "RemoteControlGameFragment";

    /**
     * Bundle key for this page's tab index; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_POSITION = "arg_position";

    /**
     * Parent fragment, checked in onActivityCreated and cleared in onDestroy; nothing else in this
     * class reads it.
     */
    private MainJumpListener mMainJumpListener;
    private NetworkImp networkImp;

    /**
     * One adapter per grid, in top-to-bottom screen order, filled from entries 0 to 3 of the list
     * the presenter delivers.
     */
    private GameItemNewAdapter typeOneAdapter;
    private GameItemNewAdapter typeTwoAdapter;
    private GameItemNewAdapter typeThreeAdapter;
    private GameItemNewAdapter typeFourAdapter;

    /**
     * Last view that held focus or took a click; requestFocus returns focus to it, for example
     * after a detail page closes. It stays null until the first key, focus change or click, and
     * requestFocus does nothing while it is null.
     */
    private View mFocusView;
    private TopRecommendView topRecommendView;
    private TextView textTypeOne;
    private TextView textTypeTwo;
    private TextView textTypeThree;
    private TextView textTypeFour;
    private GridView gridTypeOne;
    private GridView gridTypeTwo;
    private GridView gridTypeThree;
    private GridView gridTypeFour;

    private Animator mZoomInAnimator;
    private Animator mZoomOutAnimator;
    private FrameLayout mRecommendGameLayout;
    private ScrollView mScrollView;

    /**
     * Starts true and is cleared as soon as the content view is built, so the scroll reset in
     * onResume only runs while no content view has been created yet.
     */
    private boolean isFirstShowView = true;


    /**
     * Stores the tab index in the fragment arguments rather than in a field, so the index is still
     * there when the framework recreates the fragment from its arguments.
     */
    public static RemoteControlGameFragment newInstance(int position) {
        RemoteControlGameFragment fragment = new RemoteControlGameFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        isTopPage = true;
        // The presenter calls back into this view with data and play results, so it must exist
        // before onStart calls presenter.start().
        presenter = new RemoteControlGamePresenter(this);
        networkImp = NetworkImp.getInstance();

        mZoomInAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.game_detail_info_zoom_in);
        mZoomOutAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.game_detail_info_zoom_out);

        // When there are no arguments, setPosition is never called. When arguments exist but lack
        // the key, the position becomes -1, so getTitlePosition returns -1 and the grid left and
        // right handlers compute tab -2 (ignored) or 0.
        Bundle args = getArguments();
        if (args != null) {
            int position = args.getInt(ARG_POSITION, -1);
            presenter.setPosition(position);
        }

        // The adapters are created here, once per fragment instance, rather than with the view. A
        // recreated view is therefore attached to the same adapters and the data they already
        // hold.
        typeOneAdapter = new GameItemNewAdapter(getContext());
        typeTwoAdapter = new GameItemNewAdapter(getContext());
        typeThreeAdapter = new GameItemNewAdapter(getContext());
        typeFourAdapter = new GameItemNewAdapter(getContext());
    }

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "getSubContentView");
        isFirstShowView = false;
        View root = inflater.inflate(R.layout.fragment_remote_control_game, container, false);

        mScrollView = (ScrollView) root.findViewById(R.id.fragment_remote_control_game_scroll_view);
        // While descendants are blocked, D-pad movement cannot land on empty grids before the
        // presenter has delivered data; getRemoteContolGameDataSuccess lifts the block.
        blockCildViewFocus();

        mRecommendGameLayout = (FrameLayout) root.findViewById(R.id.fragment_remote_control_game_top_view);
        topRecommendView = new TopRecommendView(getContext());
        topRecommendView.setListener(this);
        topRecommendView.setKeyListener(this);
        // The carousel is created in code and fills the whole top container. This fragment is its
        // click listener and its key listener, so carousel keys reach onTopViewKey.
        mRecommendGameLayout.addView(topRecommendView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textTypeOne = (TextView) root.findViewById(R.id.fragment_recontrol_games_type_one__text_view);
        gridTypeOne = (GridView) root.findViewById(R.id.fragment_recontrol_games_type_one__grid_view);

        textTypeTwo = (TextView) root.findViewById(R.id.fragment_recontrol_games_type_two__text_view);
        gridTypeTwo = (GridView) root.findViewById(R.id.fragment_recontrol_games_type_two__grid_view);

        textTypeThree = (TextView) root.findViewById(R.id.fragment_recontrol_games_type_three__text_view);
        gridTypeThree = (GridView) root.findViewById(R.id.fragment_recontrol_games_type_three__grid_view);

        textTypeFour = (TextView) root.findViewById(R.id.fragment_recontrol_games_type_four__text_view);
        gridTypeFour = (GridView) root.findViewById(R.id.fragment_recontrol_games_type_four__grid_view);

        // Must run after all eight views are found, because the listeners refer to the grid fields
        // and their adapters.
        initGameGridView();
        return root;
    }

    /**
     * Makes the scroll view and everything inside it unreachable by focus.
     */
    private void blockCildViewFocus() {
        mScrollView.setFocusable(false);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * FOCUS_AFTER_DESCENDANTS lets the grids and carousel take focus first; the scroll view itself
     * only gets focus if no child wants it.
     */
    private void restoreCildViewFocus() {
        mScrollView.setFocusable(true);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Each grid gets the same four listeners and differs only in its neighbours. Grid one's up key
     * goes to the carousel, grids two and three go to the grid above and below, and grid four only
     * goes up. Every grid assumes four columns: selectPosition % 4 gives the column and positions
     * 0 to 3 form the first row.
     */
    private void initGameGridView() {
        gridTypeOne.setAdapter(typeOneAdapter);
        gridTypeOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before the item checks, so even a click that ends early leaves focus
                // restorable to this grid.
                mFocusView = gridTypeOne;
                NewGameDetailedItem item = (NewGameDetailedItem) typeOneAdapter.getItem(position);
                LogUtils.d(TAG, "gridTypeOne onItemClick, position = " + position + ", item = " + item);
                if (item == null) {
                    return;
                }
                // The jump id arrives as a string. If it is not a whole number, for example blank
                // or containing letters, the stack trace is printed and the click does nothing.
                long id1 = 0;
                try {
                    id1 = Long.parseLong(item.getJumpId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }

                // Opens the detail page through the parent's child fragment manager and passes
                // this fragment along with it; mFocusView, set above, lets focus come back to this
                // grid.
                jumpToGameDetail(id1, item.play_type_id, getParentFragment().getChildFragmentManager(), RemoteControlGameFragment.this);
            }
        });
        gridTypeOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                LogUtils.d(TAG, "gridTypeOne onItemSelected " + position);
                // Scrolls so the selected item sits 300 pixels below the top of the grid, then
                // moves the adapter's highlight to the newly selected child view.
                gridTypeOne.smoothScrollToPositionFromTop(position, 300);
                typeOneAdapter.selectItem(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtils.d(TAG, "gridTypeOne, onNothingSelected");
            }
        });
        gridTypeOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "gridTypeOne onFocusChange hasFocus = " + hasFocus + ", mDestroyed = " + mDestroyed);
                // Focus can still change while the fragment is being torn down; mDestroyed
                // (inherited) stops the adapter from being touched then.
                if (mDestroyed) {
                    return;
                }
                if (hasFocus) {
                    LogUtils.d(TAG, "gridTypeOne on get focus select pos: " + gridTypeOne.getSelectedItemPosition());
                    mFocusView = gridTypeOne;
                    // getChildAt takes the index of a child view that is currently laid out. If
                    // that index has no child, a null view is passed, which is the same call used
                    // to clear the highlight.
                    View view = gridTypeOne.getChildAt(gridTypeOne.getSelectedItemPosition());
                    typeOneAdapter.selectItem(view);
                } else {
                    // Losing focus clears the highlight, so at most the focused grid shows a
                    // selected item.
                    typeOneAdapter.selectItem(null);
                }
            }
        });
        gridTypeOne.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                // The selected position is read before the grid handles the key, so it is the
                // position being left. For example, pressing down on item 2 reads 2.
                int selectPosition = gridTypeOne.getSelectedItemPosition();
                int count = typeOneAdapter.getCount();
                LogUtils.d(TAG, "gridTypeOne keyCode = " + keyCode + ", action = " + action + ", selectPosition = " + selectPosition
                        + ", count = " + count);
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Column 0, the left edge of a four-wide row, for example positions 0,
                            // 4 and 8. The key is consumed even on the first tab, where no
                            // previous tab exists, so focus does not wrap to another view.
                            if (selectPosition % 4 == 0) {
                                int position = getTitlePosition() - 1;
                                if (position >= 0) {
                                    customedTabLayout.setFocusPosition(position);
                                }
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Column 3, the right edge, for example positions 3, 7 and 11. The
                            // next tab gets focus only if it is below MainFragment.TAB_COUNT, but
                            // the key is consumed either way.
                            if (selectPosition % 4 == 3) {
                                int position = getTitlePosition() + 1;
                                if (position < MainFragment.TAB_COUNT) {
                                    customedTabLayout.setFocusPosition(position);
                                }
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Only first-row items 0 to 3 jump to the same column in grid two. Any
                            // other position returns false and the GridView moves within its own
                            // rows. If grid two has fewer items, selectGridTwo ignores the index
                            // but the key is still consumed, so focus stays put.
                            if (selectPosition == 0) {
                                selectGridTwo(0);
                                handled = true;
                            } else if (selectPosition == 1) {
                                selectGridTwo(1);
                                handled = true;
                            } else if (selectPosition == 2) {
                                selectGridTwo(2);
                                handled = true;
                            } else if (selectPosition == 3) {
                                selectGridTwo(3);
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Maps the first row onto carousel slots: columns 0 and 1 both go to
                            // slot 0, column 2 to slot 3 and column 3 to slot 4. This is the
                            // reverse of the down mapping in onTopViewKey.
                            if (selectPosition == 0) {
                                topRecommendView.select(0);
                                handled = true;
                            } else if (selectPosition == 1) {
                                topRecommendView.select(0);
                                handled = true;
                            } else if (selectPosition == 2) {
                                topRecommendView.select(3);
                                handled = true;
                            } else if (selectPosition == 3) {
                                topRecommendView.select(4);
                                handled = true;
                            }
                        }
                        break;
                    // Back moves focus to the tab title instead of letting the activity handle the
                    // key. Only ACTION_DOWN is consumed; the matching ACTION_UP returns false.
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            focusTitle();
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the GridView apply its default movement, for example down
                // from position 5 to position 9.
                return handled;
            }
        });

        // Grid two follows the same scheme as grid one, but its first row leads down to grid three
        // and up to grid one.
        gridTypeTwo.setAdapter(typeTwoAdapter);
        gridTypeTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFocusView = gridTypeTwo;
                NewGameDetailedItem item = (NewGameDetailedItem) typeTwoAdapter.getItem(position);
                LogUtils.d(TAG, "gridTypeTwo onItemClick, position = " + position + ", item = " + item);
                if (item == null) {
                    return;
                }
                long id1 = 0;
                try {
                    id1 = Long.parseLong(item.getJumpId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }

                jumpToGameDetail(id1, item.play_type_id, getParentFragment().getChildFragmentManager(), RemoteControlGameFragment.this);
            }
        });
        gridTypeTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                LogUtils.d(TAG, "gridTypeTwo onItemSelected " + position);
                gridTypeTwo.smoothScrollToPositionFromTop(position, 300);
                typeTwoAdapter.selectItem(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtils.d(TAG, "gridTypeTwo onNothingSelected");
            }
        });
        gridTypeTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "gridTypeTwo onFocusChange hasFocus = " + hasFocus + ", mDestroyed = " + mDestroyed);
                if (mDestroyed) {
                    return;
                }
                if (hasFocus) {
                    LogUtils.d(TAG, "gridTypeTwo on get focus select pos: " + gridTypeTwo.getSelectedItemPosition());
                    mFocusView = gridTypeTwo;
                    View view = gridTypeTwo.getChildAt(gridTypeTwo.getSelectedItemPosition());
                    typeTwoAdapter.selectItem(view);
                } else {
                    typeTwoAdapter.selectItem(null);
                }
            }
        });
        gridTypeTwo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                int selectPosition = gridTypeTwo.getSelectedItemPosition();
                int count = typeTwoAdapter.getCount();
                LogUtils.d(TAG, "gridTypeTwo keyCode = " + keyCode + ", action = " + action + ", selectPosition = " + selectPosition
                        + ", count = " + count);
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Same left-edge rule as grid one: column 0 moves focus to the
                            // previous tab and the key is consumed even when no previous tab
                            // exists.
                            if (selectPosition % 4 == 0) {
                                int position = getTitlePosition() - 1;
                                if (position >= 0) {
                                    customedTabLayout.setFocusPosition(position);
                                }
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition % 4 == 3) {
                                int position = getTitlePosition() + 1;
                                if (position < MainFragment.TAB_COUNT) {
                                    customedTabLayout.setFocusPosition(position);
                                }
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // First-row items go to the same column of grid three. If grid three
                            // has fewer items, the key is consumed and focus stays in grid two.
                            if (selectPosition == 0) {
                                selectGridThree(0);
                                handled = true;
                            } else if (selectPosition == 1) {
                                selectGridThree(1);
                                handled = true;
                            } else if (selectPosition == 2) {
                                selectGridThree(2);
                                handled = true;
                            } else if (selectPosition == 3) {
                                selectGridThree(3);
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Up from the first row returns straight down the column to grid one,
                            // for example position 2 goes to grid one item 2.
                            if (selectPosition == 0) {
                                selectGridOne(0);
                                handled = true;
                            } else if (selectPosition == 1) {
                                selectGridOne(1);
                                handled = true;
                            } else if (selectPosition == 2) {
                                selectGridOne(2);
                                handled = true;
                            } else if (selectPosition == 3) {
                                selectGridOne(3);
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            focusTitle();
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });

        // Grid three follows the same scheme, with grid four below it and grid two above it.
        gridTypeThree.setAdapter(typeThreeAdapter);
        gridTypeThree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFocusView = gridTypeThree;
                NewGameDetailedItem item = (NewGameDetailedItem) typeThreeAdapter.getItem(position);
                LogUtils.d(TAG, "gridTypeThree onItemClick, position = " + position + ", item = " + item);
                if (item == null) {
                    return;
                }
                long id1 = 0;
                try {
                    id1 = Long.parseLong(item.getJumpId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }

                jumpToGameDetail(id1, item.play_type_id, getParentFragment().getChildFragmentManager(), RemoteControlGameFragment.this);
            }
        });
        gridTypeThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                LogUtils.d(TAG, "gridTypeThree onItemSelected " + position);
                gridTypeThree.smoothScrollToPositionFromTop(position, 300);
                typeThreeAdapter.selectItem(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtils.d(TAG, "gridTypeThree onNothingSelected");
            }
        });
        gridTypeThree.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "gridTypeThree onFocusChange hasFocus = " + hasFocus + ", mDestroyed = " + mDestroyed);
                if (mDestroyed) {
                    return;
                }
                if (hasFocus) {
                    LogUtils.d(TAG, "gridTypeThree on get focus select pos: " + gridTypeThree.getSelectedItemPosition());
                    mFocusView = gridTypeThree;
                    View view = gridTypeThree.getChildAt(gridTypeThree.getSelectedItemPosition());
                    typeThreeAdapter.selectItem(view);
                } else {
                    typeThreeAdapter.selectItem(null);
                }
            }
        });
        gridTypeThree.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                int selectPosition = gridTypeThree.getSelectedItemPosition();
                int count = typeThreeAdapter.getCount();
                LogUtils.d(TAG, "gridTypeThree keyCode = " + keyCode + ", action = " + action + ", selectPosition = " + selectPosition
                        + ", count = " + count);
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition % 4 == 0) {
                                int position = getTitlePosition() - 1;
                                if (position >= 0) {
                                    customedTabLayout.setFocusPosition(position);
                                }

                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition % 4 == 3) {
                                int position = getTitlePosition() + 1;
                                if (position < MainFragment.TAB_COUNT) {
                                    customedTabLayout.setFocusPosition(position);
                                }
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // For example, from position 1, down selects grid four item 1,
                            // provided grid four has at least two items.
                            if (selectPosition == 0) {
                                selectGridFour(0);
                                handled = true;
                            } else if (selectPosition == 1) {
                                selectGridFour(1);
                                handled = true;
                            } else if (selectPosition == 2) {
                                selectGridFour(2);
                                handled = true;
                            } else if (selectPosition == 3) {
                                selectGridFour(3);
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition == 0) {
                                selectGridTwo(0);
                                handled = true;
                            } else if (selectPosition == 1) {
                                selectGridTwo(1);
                                handled = true;
                            } else if (selectPosition == 2) {
                                selectGridTwo(2);
                                handled = true;
                            } else if (selectPosition == 3) {
                                selectGridTwo(3);
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            focusTitle();
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });

        // Grid four is the bottom grid. Its key handler has no down case, so down keys fall
        // through to the GridView's own handling.
        gridTypeFour.setAdapter(typeFourAdapter);
        gridTypeFour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFocusView = gridTypeFour;
                NewGameDetailedItem item = (NewGameDetailedItem) typeFourAdapter.getItem(position);
                LogUtils.d(TAG, "gridTypeFour onItemClick, position = " + position + ", item = " + item);
                if (item == null) {
                    return;
                }
                long id1 = 0;
                try {
                    id1 = Long.parseLong(item.getJumpId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }

                jumpToGameDetail(id1, item.play_type_id, getParentFragment().getChildFragmentManager(), RemoteControlGameFragment.this);
            }
        });
        gridTypeFour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                LogUtils.d(TAG, "gridTypeFour onItemSelected " + position);
                gridTypeFour.smoothScrollToPositionFromTop(position, 300);
                typeFourAdapter.selectItem(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtils.d(TAG, "gridTypeFour onNothingSelected");
            }
        });
        gridTypeFour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, "gridTypeFour onFocusChange hasFocus = " + hasFocus + ", mDestroyed = " + mDestroyed);
                if (mDestroyed) {
                    return;
                }
                if (hasFocus) {
                    LogUtils.d(TAG, "gridTypeFour on get focus select pos: " + gridTypeFour.getSelectedItemPosition());
                    mFocusView = gridTypeFour;
                    View view = gridTypeFour.getChildAt(gridTypeFour.getSelectedItemPosition());
                    typeFourAdapter.selectItem(view);
                } else {
                    typeFourAdapter.selectItem(null);
                }
            }
        });
        gridTypeFour.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                int selectPosition = gridTypeFour.getSelectedItemPosition();
                int count = typeFourAdapter.getCount();
                LogUtils.d(TAG, "gridTypeFour keyCode = " + keyCode + ", action = " + action + ", selectPosition = " + selectPosition
                        + ", count = " + count);
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition % 4 == 0) {
                                int position = getTitlePosition() - 1;
                                if (position >= 0) {
                                    customedTabLayout.setFocusPosition(position);
                                }
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition % 4 == 3) {
                                int position = getTitlePosition() + 1;
                                if (position < MainFragment.TAB_COUNT) {
                                    customedTabLayout.setFocusPosition(position);
                                }
                                handled = true;
                            }
                        }
                        break;
                    // Up from the first row goes to the same column of grid three.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (selectPosition == 0) {
                                selectGridThree(0);
                                handled = true;
                            } else if (selectPosition == 1) {
                                selectGridThree(1);
                                handled = true;
                            } else if (selectPosition == 2) {
                                selectGridThree(2);
                                handled = true;
                            } else if (selectPosition == 3) {
                                selectGridThree(3);
                                handled = true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            focusTitle();
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs the parent fragment, which is only available once attached. A parent that does not
        // implement MainJumpListener stops the fragment here with IllegalArgumentException.
        super.onActivityCreated(savedInstanceState);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof MainJumpListener) {
            mMainJumpListener = (MainJumpListener) parentFragment;
        } else {
            throw new IllegalArgumentException("Parent fragment must implement MainJumpListener");
        }
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart");
        super.onStart();
        // Starts a load on every onStart, so the data is requested again each time the page
        // becomes visible again.
        presenter.start();
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume");
        super.onResume();

        // Only runs when the flag is still set, which getSubContentView prevents after the view is
        // built; when it does run, the page returns to its top.
        if (isFirstShowView) {
            isFirstShowView = false;
            mScrollView.scrollTo(0, 0);
        }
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

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // Drops the parent reference before the base class tears down.
        mMainJumpListener = null;
        super.onDestroy();
    }

    /**
     * Fragment-level key listener: it only records which view saw the key, so requestFocus can
     * return there, and returns false so the view still handles the key itself.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKey " + keyCode + ", " + event.getAction());
        mFocusView = v;
        return false;
    }

    /**
     * The index stored by newInstance and passed to the presenter, which the grid handlers shift
     * by one to focus the neighbouring tab.
     */
    @Override
    public int getTitlePosition() {
        return presenter.getPosition();
    }


    /**
     * Called from outside to give focus back to this page. It does nothing until some view has
     * been recorded.
     */
    @Override
    public void requestFocus() {
        if (mFocusView != null) {
            mFocusView.requestFocus();
        }
    }

    /**
     * Runs the same load as onStart, for example after a failed request.
     */
    @Override
    public void retryRequest() {
        presenter.start();
    }

    //轮播view，点击
    @Override
    public void onTopRecommendViewClicked(TopRecommendView topRecommendView, RelativeLayout view, int position, NewGameDetailedItem item) {
        // Remembers the clicked carousel cell for later focus restore, then hands the item and its
        // slot to the shared start-play helper.
        LogUtils.d(TAG, "onTopRecommendViewClicked position=" + position + ", " + item + ", mMainActionListener=" + mMainActionListener);
        mFocusView = view;
        NewPresenterUtil.startPlayGame(this, false, item, position);
    }

    @Override
    public void getRemoteContolGameDataSuccess(List<RemoteControlGameModel.ListBean> listDatas) {
        // An entry is used only if it is non-null and hasData() is true; otherwise only a log line
        // is written and that grid keeps its old title and items.
        if (listDatas.size() >= 1) {
            RemoteControlGameModel.ListBean gridOne = listDatas.get(0);
            if (gridOne != null && gridOne.hasData()) {
                textTypeOne.setText(gridOne.name);
                typeOneAdapter.setGameItemList(gridOne.game_list);
                // The grid height is sized from the item count before the adapter is notified, so
                // the scroll view can show the whole grid without the grid scrolling itself.
                setViewHeight(gridTypeOne, gridOne.game_list.size());
                typeOneAdapter.notifyDataSetChanged();
            } else {
                LogUtils.d(TAG, "remote module 1 has no valid data!");
            }
        }

        if (listDatas.size() >= 2) {
            RemoteControlGameModel.ListBean gridTwo = listDatas.get(1);
            if (gridTwo != null && gridTwo.hasData()) {
                textTypeTwo.setText(gridTwo.name);
                typeTwoAdapter.setGameItemList(gridTwo.game_list);
                setViewHeight(gridTypeTwo, gridTwo.game_list.size());
                typeTwoAdapter.notifyDataSetChanged();
            } else {
                LogUtils.d(TAG, "remote module 2 has no valid data!");
            }
        }

        if (listDatas.size() >= 3) {
            RemoteControlGameModel.ListBean gridThree = listDatas.get(2);
            if (gridThree != null && gridThree.hasData()) {
                textTypeThree.setText(gridThree.name);
                typeThreeAdapter.setGameItemList(gridThree.game_list);
                setViewHeight(gridTypeThree, gridThree.game_list.size());
                typeThreeAdapter.notifyDataSetChanged();
            } else {
                LogUtils.d(TAG, "remote module 3 has no valid data!");
            }
        }

        if (listDatas.size() >= 4) {
            RemoteControlGameModel.ListBean gridFour = listDatas.get(3);
            if (gridFour != null && gridFour.hasData()) {
                textTypeFour.setText(gridFour.name);
                typeFourAdapter.setGameItemList(gridFour.game_list);
                setViewHeight(gridTypeFour, gridFour.game_list.size());
                typeFourAdapter.notifyDataSetChanged();
            } else {
                LogUtils.d(TAG, "remote module 4 has no valid data!");
            }
        }
        // Focus is unblocked through the scroll view's message queue instead of inline, so it runs
        // after this callback returns. It runs even when no entry had data, so the grids then
        // become reachable while empty.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreCildViewFocus();
            }
        }, 0);
    }

    @Override
    public void getTopDataSuccess(RemoteTopModel.DataBean dataBean) {
        if (dataBean != null && dataBean.remote_recommend != null && dataBean.remote_recommend.size() > 0) {
            topRecommendView.setGames(dataBean.remote_recommend);
        }
    }

    @Override
    public void gameOffline() {
        // Shows a short toast for a game that is no longer available; nothing else changes.
        Context context = getContext();
        Toast.makeText(context, context.getResources().getString(R.string.game_offline_tip), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void noEnoughTimePlay() {
        // Warns that the user has too little play time, reports the event with a fixed code, then
        // opens the membership page through the parent's child fragment manager.
        Context context = getContext();
        Toast.makeText(context, context.getResources().getString(R.string.no_enough_time), Toast.LENGTH_SHORT).show();
        MainActivityHelper.uploadEnterVipParams(getActivity(), 6);
        jumpToMembershipPage(getParentFragment().getChildFragmentManager(), RemoteControlGameFragment.this);
    }

    @Override
    public void startPlayGame(GameDetailInfoModel.GameDetailInfoData result, int playType, String playTypeId, String id, Bundle extras) {
        LogUtils.d(TAG, "startPlayGame, mMainActionListener = " + mMainActionListener);
        // mMainActionListener comes from the base class. When it is null the play request is
        // dropped silently; otherwise the result's operation guides are forwarded along with this
        // fragment.
        if (mMainActionListener != null) {
            mMainActionListener.startPlayGame(result, playType, playTypeId, id, extras, result.getOperationGuides(), RemoteControlGameFragment.this);
        }
    }

    @Override
    public boolean onTopViewKey(View view, int position, int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "TopRecommendView onKey position=" + position + ", key=" + keyCode + "," + event.getAction());
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (position == 0 || position == 1 || position == 2) {
                    focusTitle();
                    // Scrolling to the top together with the title focus keeps the carousel in
                    // view when the user comes back down from the tabs.
                    mScrollView.scrollTo(0, 0);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Matches the grid-one up mapping, so up then down from grid one item 2 or 3 lands
                // on the same item again.
                if (position == 0) {
                    selectGridOne(0);
                    return true;
                } else if (position == 3) {
                    selectGridOne(2);
                    return true;
                } else if (position == 4) {
                    selectGridOne(3);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves focus to an item of grid one, ignoring any index outside 0 to count minus 1. Callers
     * have already marked the key as handled, so an ignored index leaves focus where it was.
     */
    private void selectGridOne(int index) {
        LogUtils.d(TAG, "selectGridOne " + index);
        if (gridTypeOne == null) {
            return;
        }
        if (index >= 0 && index < gridTypeOne.getCount()) {
            gridTypeOne.setSelection(index);
            // setSelection is done before requestFocus, so the grid's focus listener reads the new
            // position when it highlights the item.
            gridTypeOne.requestFocus();
        }
    }

    /**
     * Same contract as selectGridOne, applied to grid two.
     */
    private void selectGridTwo(int index) {
        LogUtils.d(TAG, "selectGridTwo " + index);
        if (gridTypeTwo == null) {
            return;
        }
        if (index >= 0 && index < gridTypeTwo.getCount()) {
            gridTypeTwo.setSelection(index);
            gridTypeTwo.requestFocus();
        }
    }

    /**
     * Same contract as selectGridOne, applied to grid three.
     */
    private void selectGridThree(int index) {
        LogUtils.d(TAG, "selectGridThree " + index);
        if (gridTypeThree == null) {
            return;
        }
        if (index >= 0 && index < gridTypeThree.getCount()) {
            gridTypeThree.setSelection(index);
            gridTypeThree.requestFocus();
        }
    }

    /**
     * Same contract as selectGridOne, applied to grid four.
     */
    private void selectGridFour(int index) {
        LogUtils.d(TAG, "selectGridFour " + index);
        if (gridTypeFour == null) {
            return;
        }
        if (index >= 0 && index < gridTypeFour.getCount()) {
            gridTypeFour.setSelection(index);
            gridTypeFour.requestFocus();
        }
    }

    @Override
    public void onPageSelected() {
        LogUtils.d(TAG, "onPageSelected");
        mScrollView.scrollTo(0, 0);
    }

    @Override
    public boolean onTabKeyDpadUp(int tabPosition) {
        LogUtils.d(TAG, "onTabKeyDpadUp " + tabPosition);
        return false;
    }

    @Override
    public boolean onTabKeyDpadDown(int tabPosition) {
        // Down from the tab title enters this page at carousel slot 0, but only while mContent
        // (inherited) is visible. Otherwise, for example while the content is hidden, the key is
        // left to the tab bar.
        LogUtils.d(TAG, "onTabKeyDpadDown " + tabPosition + ", mContent.getVisibility():" + mContent.getVisibility());
        if (mContent.getVisibility() == View.VISIBLE) {
            topRecommendView.select(0);
            mScrollView.scrollTo(0, 0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTabKeyDpadLeft(int tabPosition) {
        LogUtils.d(TAG, "onTabKeyDpadLeft " + tabPosition);
        return false;
    }

    @Override
    public boolean onTabKeyDpadRight(int tabPosition) {
        LogUtils.d(TAG, "onTabKeyDpadRight " + tabPosition);
        return false;
    }

    @Override
    public boolean onTabKeyBack(int tabPosition) {
        LogUtils.d(TAG, "onTabKeyBack " + tabPosition);
        return false;
    }
}
