/*
 * Shows a remote-driven page with a strip of recommended games above a grid of games, both inside
 * a scroll view. Each start asks the presenter for data, and getTopDataSuccess and
 * getGameDataSuccess fill the strip and the grid. Focus inside the scroll view is blocked when the
 * view is built and is let back in only after the grid data arrives. The key handlers move focus
 * between strip tiles, grid cells and the tab bar. mFocusView keeps the last clicked or focused
 * view so that requestFocus can return focus there.
 */
package com.ralrebex.game.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.adapter.GameItemNewAdapter;
import com.ralrebex.game.callback.IMostPlayedGameView;
import com.ralrebex.game.callback.ITopPageSelectListener;
import com.ralrebex.game.model.GameDetailInfoModel;
import com.ralrebex.game.model.MostPlayedGameModel;
import com.ralrebex.game.model.MostTopModel;
import com.ralrebex.game.model.NewGameDetailedItem;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.presenter.MostPlayedGamePresenter;
import com.ralrebex.game.presenter.NewPresenterUtil;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.view.TabItem;
import com.ralrebex.game.view.TopRecommendView;

public class MostPlayedGameFragment extends BaseFragment<MostPlayedGamePresenter> implements IMostPlayedGameView,
		TopRecommendView.TopRecommendViewClickedListener, TopRecommendView.TopRecommendViewKeyListener, ITopPageSelectListener, TabItem.OnSomeKeyListener{
	private static final String TAG = MostPlayedGameFragment.class.getSimpleName();

	/**
	 * Bundle key under which newInstance stores the tab position and onCreate reads it back.
	 */
	private static final String ARG_POSITION = "arg_position";
	private GridView mGridView;
	private int select = -1;
	private GameItemNewAdapter gameItemAdapter;
	private TopRecommendView topRecommendView;
	private FrameLayout mRecommendGameLayout;
	private View mLastLatestView;
	private View mCurrentLatestView;
	private int mLastLatestChildIndex;
	/**
	 * Null until the grid gains focus or something is clicked, so requestFocus does nothing before
	 * then.
	 */
	private View mFocusView;

	private MainJumpListener mMainJumpListener;

	private ScrollView mScrollView;

	/**
	 * Set again each time the view is built and cleared by the first onResume after that, so the
	 * scroll-to-top runs once per view.
	 */
	private boolean isFirstShowView = true;
	@Override
	public int getTitlePosition() {
		// Comes from the fragment arguments in onCreate, and is -1 when the arguments lack the
		// key.
		return presenter.getPosition();
	}
	@Override
	public void requestFocus() {
		if (mFocusView != null) {
			mFocusView.requestFocus();
		}
	}
	/**
	 * 使用newInstance创建Fragment
	 */
	public static MostPlayedGameFragment newInstance(int position) {
		MostPlayedGameFragment fragment = new MostPlayedGameFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		isTopPage = true;
		// The presenter must exist before the arguments are read so that setPosition has a target.
		presenter = new MostPlayedGamePresenter(this);
		Bundle args = getArguments();
		if (args != null) {
			int position = args.getInt(ARG_POSITION, -1);
			presenter.setPosition(position);
		}
		// Built once per fragment instance; initGameGridView attaches this same adapter to every
		// newly built grid.
		gameItemAdapter = new GameItemNewAdapter(getContext());
	}

    /**
     * The grid raises onItemSelected on its own once it is laid out; this flag makes the handler
     * skip that first call so it neither scrolls nor highlights.
     */
    private boolean isFirstSelectGrid = true;

    @Override
	public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(TAG, "getSubContentView");
		isFirstShowView = true;
		isFirstSelectGrid = true;
		View view = inflater.inflate(R.layout.fragment_most_play_games, container, false);

		// init scroll view
		mScrollView = view.findViewById(R.id.fragment_most_play_scroll_view);
		// Keeps focus out of the strip and the grid until getGameDataSuccess restores it after the
		// grid is filled.
		blockCildViewFocus();

		//热门游戏推荐
		mRecommendGameLayout = view.findViewById(R.id.fragment_most_play_games_top_view);
		topRecommendView = new TopRecommendView(getContext());
		topRecommendView.setListener(this);
		topRecommendView.setKeyListener(this);
		mRecommendGameLayout.addView(topRecommendView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mGridView = view.findViewById(R.id.fragment_most_play_games_bottom_view);
		initGameGridView();

		return view;
	}

	// 屏蔽子view对于焦点的获取
	private void blockCildViewFocus() {
		mScrollView.setFocusable(false);
		mScrollView.setDescendantFocusability(ScrollView.FOCUS_BLOCK_DESCENDANTS);
	}

	// 恢复子view对于焦点的获取
	private void restoreCildViewFocus() {
		mScrollView.setFocusable(true);
		mScrollView.setDescendantFocusability(ScrollView.FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Jumps to detail and membership pages need the parent, so any other host makes the
		// fragment fail as soon as its activity is created.
		Fragment fragment = getParentFragment();
		if (fragment instanceof MainJumpListener) {
			mMainJumpListener = (MainJumpListener) fragment;
		} else {
			throw new IllegalArgumentException("Parent fragment must implement MainJumpListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.d(TAG, "onStart");
		// Runs on every start, so the data is requested again each time the fragment becomes
		// visible; retryRequest does the same.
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
		// Drops the parent reference once the fragment is destroyed.
		mMainJumpListener = null;
		super.onDestroy();
	}

	private void initGameGridView() {
		mGridView.setAdapter(gameItemAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembers the grid so that requestFocus can bring focus back to it later.
				mFocusView = mGridView;
				NewGameDetailedItem item = (NewGameDetailedItem) gameItemAdapter.getItem(position);
				LogUtils.d(TAG, "mGridView onItemClick, position = " + position + ", item = " + item);
				if (item == null) {
					return;
				}

				// The jump id must parse as a long; a non-numeric id prints the stack trace and
				// the click does nothing.
				long id1 = 0;
				try {
					id1 = Long.parseLong(item.getJumpId());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}

				// Passes the parent's child fragment manager and this fragment to the detail jump.
				jumpToGameDetail(id1,
                        item.play_type_id,
                        getParentFragment().getChildFragmentManager(), MostPlayedGameFragment.this);
			}
		});

		mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.d(TAG, "mGridView onItemSelected " + position + ",isFirstSelectGrid="+isFirstSelectGrid);
				// Consumes only the first automatic selection after the view is built; later
				// selections scroll and highlight as usual.
				if(isFirstSelectGrid){
				    isFirstSelectGrid = false;
				    return;
                }
				// Scrolls the selected item to 300 pixels below the top of the grid, then
				// highlights its view.
				mGridView.smoothScrollToPositionFromTop(position, 300);
				gameItemAdapter.selectItem(view);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				LogUtils.d(TAG, "latest game, onNothingSelected");
			}
		});

		mGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				LogUtils.d(TAG, "mGridView hasFocus = " + hasFocus + ", mDestroyed = " + mDestroyed);
				if (mDestroyed) {
					return;
				}

				if (hasFocus) {
					LogUtils.d(TAG, "mGridView on get focus select pos: " + mGridView.getSelectedItemPosition());
					mFocusView = mGridView;
					// Highlights the view of the current selection when focus enters; losing focus
					// clears the highlight.
					View childAt = mGridView.getChildAt(mGridView.getSelectedItemPosition());
					gameItemAdapter.selectItem(childAt);
				} else {
					gameItemAdapter.selectItem(null);
				}
			}
		});

		mGridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int action = event.getAction();
				int selectPosition = mGridView.getSelectedItemPosition();
				int count = gameItemAdapter.getCount();
				LogUtils.d(TAG, "mGridView keyCode = " + keyCode + ", action = " + action + ", selectPosition = " + selectPosition + ", count = " + count);

				// The grid is treated as four columns wide (position % 4). Only keys handled here
				// return true; anything else falls to the grid's default navigation.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// UP from the first row maps to strip tiles: grid 0 and 1 go to tile 0,
						// grid 2 to tile 3 and grid 3 to tile 4. Rows below the first move up
						// inside the grid.
						if (selectPosition == 0) {
							topRecommendView.select(0);
							return true;
						} else if (selectPosition == 1) {
							topRecommendView.select(0);
							return true;
						} else if (selectPosition == 2) {
							topRecommendView.select(3);
							return true;
						} else if (selectPosition == 3) {
							topRecommendView.select(4);
							return true;
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// LEFT on the first column (positions 0, 4, 8 and so on) moves tab focus one
					// tab to the left. On tab 0 the index is -1, so nothing moves, but the key is
					// still consumed and focus stays in the grid.
					if (event.getAction() == KeyEvent.ACTION_DOWN && selectPosition % 4 == 0) {
						int index = getTitlePosition() - 1;
						if (index >= 0) {
							customedTabLayout.setFocusPosition(index);
						}
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// RIGHT on the last column (positions 3, 7 and so on) moves to the next tab.
					// On the last tab the key is still consumed.
					if (event.getAction() == KeyEvent.ACTION_DOWN && selectPosition % 4 == 3) {
						int index = getTitlePosition() + 1;
						if (index < MainFragment.TAB_COUNT) {
							customedTabLayout.setFocusPosition(index);
						}
						return true;
					}
					break;
				case KeyEvent.KEYCODE_BACK:
					// BACK from the grid sends focus to the title tabs instead of leaving the
					// page.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						focusTitle();
						return true;
					}
					break;
				}

				return false;
			}
		});
	}

	@Override
	public void retryRequest() {
		presenter.start();
	}

	@Override
	public void getGameDataSuccess(MostPlayedGameModel.DataBean data) {
		Log.d(TAG,"size="+data.our_other.size());
		// The grid height is set from the item count before the adapter is told about the change.
		gameItemAdapter.setGameItemList(data.our_other);
		setViewHeight(mGridView, data.our_other.size());
		gameItemAdapter.notifyDataSetChanged();

		// Posting with a zero delay queues the restore behind the layout work already pending, so
		// the cells can take focus only after they exist.
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				restoreCildViewFocus();
			}
		}, 0);
	}

	@Override
	public void onTopRecommendViewClicked(TopRecommendView topRecommendView, RelativeLayout linearLayout, int position, NewGameDetailedItem item) {
		LogUtils.d(TAG, "onTopRecommendViewClicked position=" + position + ", " + item+", mMainActionListener="+ mMainActionListener+", this="+this);
		// Remembers the clicked tile so that requestFocus can return focus to it.
		mFocusView = linearLayout;
		NewPresenterUtil.startPlayGame(this, false, item, position);
	}

	@Override
	public void getTopDataSuccess(MostTopModel.DataBean data) {
		// A null or empty recommendation list leaves the strip as it is.
		if (data != null && data.our_recommend != null && data.our_recommend.size() > 0) {
			topRecommendView.setGames(data.our_recommend);
		}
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
	public void startPlayGame(GameDetailInfoModel.GameDetailInfoData gameDetailInfoData, int play_cnt_type, String userId, String token, Bundle bundle) {
		LogUtils.d(TAG, "startPlayGame, mMainActionListener = " + mMainActionListener);
		// Forwards only while an action listener is set; otherwise the call is dropped.
		if (mMainActionListener != null) {
			mMainActionListener.startPlayGame(gameDetailInfoData, play_cnt_type, userId, token, bundle, gameDetailInfoData.getOperationGuides(), this);
		}
	}

	@Override
	public boolean onTopViewKey(View view, int position, int keyCode, KeyEvent event) {
		LogUtils.d(TAG, "TopRecommendView onKey position=" + position + ", key=" + keyCode + "," + event.getAction());
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// UP from tiles 0, 1 or 2 goes to the title and resets the scroll. Tiles 3 and
					// 4 fall through to default handling.
					if(position == 0 ||position == 1|| position == 2){
						focusTitle();
						mScrollView.scrollTo(0, 0);
						return true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// DOWN mirrors the grid's UP mapping: tile 0 goes to grid 0, tile 3 to grid 2
					// and tile 4 to grid 3. Tiles 1 and 2 are not handled here.
					if (position == 0) {
						selectMostGrid(0);
						return true;
					} else if (position == 3) {
						selectMostGrid(2);
						return true;
					} else if (position == 4) {
						selectMostGrid(3);
						return true;
					}
				}
				break;
		}
		return false;
	}

	private void selectMostGrid(int selectPosition) {
		LogUtils.d(TAG, "selectMostGrid " + selectPosition);
		if(mGridView != null) {
			int count = mGridView.getCount();

			// Out-of-range targets are ignored. Before the grid data arrives the count is 0, so
			// DOWN from the strip does not enter the grid.
			if (selectPosition >= 0 && selectPosition < count) {
				// The selection is set before focus is requested so that the focus listener
				// highlights the new position.
				mGridView.setSelection(selectPosition);

				mGridView.requestFocus();
			}
		}
	}

	@Override
	public void onPageSelected() {
		LogUtils.d(TAG, "onPageSelected");
		// Each time this page is selected it starts scrolled to the top.
		mScrollView.scrollTo(0, 0);
	}

	@Override
	public boolean onTabKeyDpadUp(int index) {
		LogUtils.d(TAG, "onTabKeyDpadUp " + index);
		// Up from the tab bar is not handled here.
		return false;
	}

	@Override
	public boolean onTabKeyDpadDown(int index) {
		LogUtils.d(TAG, "onTabKeyDpadDown " + index + ", mContent.getVisibility():" + mContent.getVisibility());
		// DOWN from the tab bar enters the strip at tile 0 only while the content is visible;
		// otherwise it is left to the tab bar.
		if (mContent.getVisibility() == View.VISIBLE) {
			topRecommendView.select(0);
			mScrollView.scrollTo(0, 0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTabKeyDpadLeft(int index) {
		// Left and right on the tab bar are left to the tab bar itself.
		LogUtils.d(TAG, "onTabKeyDpadLeft " + index);
		return false;
	}

	@Override
	public boolean onTabKeyDpadRight(int index) {
		LogUtils.d(TAG, "onTabKeyDpadRight " + index);
		return false;
	}

	@Override
	public boolean onTabKeyBack(int index) {
		// Back on the tab bar is left unhandled.
		LogUtils.d(TAG, "onTabKeyBack " + index);
		return false;
	}
}
