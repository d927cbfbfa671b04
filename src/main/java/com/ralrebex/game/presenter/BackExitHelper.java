/*
 * Shows a back-exit overlay on the main screen and handles its two buttons. init looks up the
 * buttons and tip text in the inflated root view and sets this object as their click and key
 * listener, so init must run before showBackExitLayout. The "play more" button and the BACK key
 * both hide the overlay. The "happy exit" button works out which page is showing, reports an exit
 * event for certain page types, then asks the listener to close the card.
 */
package com.ralrebex.game.presenter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrebex.game.MainJumpListener;
import com.ralrebex.game.R;
import com.ralrebex.game.fragment.CategoryDetailFragment;
import com.ralrebex.game.fragment.GameDetailInfoFragment;
import com.ralrebex.game.fragment.MainFragment;
import com.ralrebex.game.fragment.NewRecommendFragment;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.util.LogUtils;

public class BackExitHelper extends TopViewBaseHelper<MainJumpListener> implements View.OnClickListener, View.OnKeyListener {

    private static final String TAG = "BackExitHelper";
    private Button mPlayMore;
    private Button mHappyExit;
    private TextView mBackExitTipOpenGame;

    /**
     * Used only when "happy exit" is pressed, to find the page the exit is reported for.
     */
    private MainFragment mMainFragment;

    public BackExitHelper(MainJumpListener callback, MainFragment mainFragment) {
        super(callback);
        mMainFragment = mainFragment;
    }

    @Override
    public void init() {
        // These fields stay null until init runs against a root view that holds the back_exit
        // layout.
        mPlayMore = mRootView.findViewById(R.id.back_exit_play_more);
        mHappyExit = mRootView.findViewById(R.id.back_exit_happy_exit);
        mBackExitTipOpenGame = mRootView.findViewById(R.id.back_exit_tip_open_game);

        // Both buttons share this object as their click and key listener, so onClick and onKey
        // tell them apart by view id and key code.
        mPlayMore.setOnClickListener(this);
        mHappyExit.setOnClickListener(this);
        mPlayMore.setOnKeyListener(this);
        mHappyExit.setOnKeyListener(this);
    }

    public void showBackExitLayout() {
        // A null or empty tip from the listener falls back to the tip_open_game_single string
        // resource.
        String backExitTip = mListener.getBackExitTip();
        if (TextUtils.isEmpty(backExitTip)) {
            mBackExitTipOpenGame.setText(R.string.tip_open_game_single);
        } else {
            mBackExitTipOpenGame.setText(backExitTip);
        }

        // Focus starts on "play more", so pressing confirm at once keeps the user in the app
        // instead of exiting.
        mPlayMore.requestFocus();
    }

    private void hideBackExitLayout() {
        // The title is selected before the top view is hidden; both calls go through the listener.
        mListener.selectTitle();
        mListener.hideTopView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_exit_play_more) {
            hideBackExitLayout();
        } else if (id == R.id.back_exit_happy_exit) {
            // The exit is reported for the page showing: the page added last over the tabs, or
            // else the tab in front.
            Fragment fragment = mMainFragment.getCurrentTabFragment();
            // Every child fragment in the full-screen container replaces the candidate, so the
            // last one in the list wins. For example, with [tab, detail] the detail page is
            // reported, and with no full-screen page the tab fragment stays.
            for (Fragment page : mMainFragment.getChildFragmentManager().getFragments()) {
                if (page.getId() == R.id.fragment_content_full_screen) {
                    fragment = page;
                }
            }
            // Report the exit together with the page it happened on
            if(fragment instanceof GameDetailInfoFragment)
            {
                LogUtils.i(TAG,"exit from GameDetailInfoFragment");
                // The game detail page reports its game id, the category page its group id, and
                // the recommend page neither. A page of any other type sends no report.
                NetworkImp.getInstance().collectUserBehaviour(mListener.getContext(),"1004",2,0L,((GameDetailInfoFragment) fragment).getmGameId(),"");
            }
            if(fragment instanceof CategoryDetailFragment)
            {
                LogUtils.i(TAG,"exit from CategoryDetailFragment");
                NetworkImp.getInstance().collectUserBehaviour(mListener.getContext(),"1007",2,0L,"",((CategoryDetailFragment) fragment).getGroupId());
            }
            if(fragment instanceof NewRecommendFragment)
            {
                LogUtils.i(TAG,"exit from RecommendFragment");
                NetworkImp.getInstance().collectUserBehaviour(mListener.getContext(),"1006",2,0L,"","");

            }
            // The card is closed whether or not a report was sent.
            mListener.closeCard();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        LogUtils.d(TAG, "keyCode = " + keyCode + ", action = " + action);
        // BACK is consumed on both down and up, so neither event reaches other handlers, but only
        // ACTION_DOWN hides the overlay, so one press hides it once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_DOWN) {
                hideBackExitLayout();
            }

            return true;
        }
        // Other keys are left unhandled, so the default focus movement and click handling still
        // apply.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.back_exit;
    }

}
