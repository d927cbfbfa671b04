/*
 * Builds the overlay that asks why the user is leaving a game and reports the chosen reason. The
 * constructor copies the reason items. init adds a CustomExitReasonView below the header image and
 * fills it with the reason texts in list order, so a position in the view indexes straight into
 * the item list. Pressing enter on an item uploads that reason with the current game id and then
 * calls onGameExit; pressing back calls onGameResume. showExitGameReason must follow init, since
 * it sets the game id and focuses the first reason.
 */
package com.ralrebex.game.presenter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrebex.game.R;
import com.ralrebex.game.model.GameExitReasonModel;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.view.CustomExitReasonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseExitGameReasonHelper extends TopViewBaseHelper<ChooseExitGameReasonHelper.Callback> {

    private static final String TAG = "ChooseExitGameReasonHelper";
    private ArrayList<GameExitReasonModel.GameExitReasonItem> mGameExitReasonItemList;
    private CustomExitReasonView mCustomExitReasonView;
    /**
     * Set by showExitGameReason and read when a reason is uploaded; it stays 0 until the first
     * call.
     */
    private long mGameId;

    public ChooseExitGameReasonHelper(Callback callback, List<GameExitReasonModel.GameExitReasonItem> exitReasonItemList) {
        super(callback);
        // The copy keeps positions stable if the caller later changes its own list.
        mGameExitReasonItemList = new ArrayList<>(exitReasonItemList);
    }

    @Override
    protected void init() {
        Context context = mRootView.getContext();
        mCustomExitReasonView = new CustomExitReasonView(context);
        mCustomExitReasonView.setOnItemKeyListener(new CustomExitReasonView.OnItemKeyListener() {
            @Override
            public void onItemEnter(int position) {
                LogUtils.d(TAG, "onItemEnter, position = " + position);
                // The upload is not awaited: onGameExit runs right after the request is started,
                // whatever its outcome.
                uploadExitGameReason(position);
                mListener.onGameExit();
            }

            @Override
            public void onItemBack(int position) {
                LogUtils.d(TAG, "onItemBack, position = " + position);
                mListener.onGameResume();

            }
        });

        int topMargin = (int) context.getResources().getDimension(R.dimen.dp_20);
        int sideMargin = (int) context.getResources().getDimension(R.dimen.dp_101);
        // The reason list fills the root below the image, with a top margin and equal side
        // margins. The root view must be a RelativeLayout, because it is cast to one to add the
        // list.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.choose_exit_game_reason_image);
        lp.topMargin = topMargin;
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;
        ((RelativeLayout) mRootView).addView(mCustomExitReasonView, lp);

        addExitReasons();
    }

    private void addExitReasons() {
        // Texts are added in item order, which keeps view positions aligned with
        // mGameExitReasonItemList.
        ArrayList<String> exitReasonText = new ArrayList<>(mGameExitReasonItemList.size());
        for (GameExitReasonModel.GameExitReasonItem item : mGameExitReasonItemList) {
            exitReasonText.add(item.getReason());
        }

        mCustomExitReasonView.setExitReasonList(exitReasonText);
    }

    private void uploadExitGameReason(int position) {
        // An out-of-range position uploads nothing, but the caller still goes on to onGameExit.
        if (position >= mGameExitReasonItemList.size()) {
            LogUtils.d(TAG, "position >= size");
            return;
        }

        GameExitReasonModel.GameExitReasonItem item = mGameExitReasonItemList.get(position);
        NetworkImp networkImp = NetworkImp.getInstance();
        HashMap<String, String> params = networkImp.getExitGameReasonParams(mRootView.getContext(), "", mGameId, item.getId());
        // The result is only logged; a failed upload neither retries nor changes what the user
        // sees.
        networkImp.uploadInfo(networkImp.getUploadInfoUrl(), params, new NetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean model) {
                LogUtils.d(TAG, "upload exit game reason success");
            }

            @Override
            public void onFail(String message) {
                LogUtils.d(TAG, "upload exit game reason failed");
            }
        });
    }

    public void showExitGameReason(long gameId) {
        mGameId = gameId;
        // Each call replaces the game id, so a reason is always reported for the game passed most
        // recently.
        mCustomExitReasonView.requestFirstItemFocus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.choose_exit_game_reason;
    }

    /**
     * Receives the user's choice: leave the game after a reason is picked, or go back to it.
     */
    public interface Callback {
        void onGameExit();
        void onGameResume();
    }
}
