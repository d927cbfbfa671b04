/*
 * Base for presenters that hold a model M and a view V. It shares with subclasses a loading flag
 * and the pending network listener. clear cancels that listener only while a load is in progress,
 * then drops it. calculateGridViewHeight turns an item count into a pixel height for a four-column
 * grid, capped at a maximum.
 */
package com.ralrebex.game.presenter;

import android.content.Context;
import android.content.res.Resources;

import com.ralrebex.game.R;
import com.ralrebex.game.callback.IView;
import com.ralrebex.game.model.BaseModel;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.LogUtils;

public abstract class BasePresenter<M extends BaseModel, V extends IView> {

    private static final String TAG = "BasePresenter";
    M mModel;
    V mView;
    protected boolean mLoading;
    /**
     * Columns per grid row, used to turn an item count into a row count.
     */
    private static final int MAX_COUNT_PER_LINE = 4;
    protected NetworkListener<M> mNetworkListener;

    public void start() {}

    public void clear() {
        // A listener is cancelled only while a request is marked in flight; otherwise it is just
        // dropped.
        if (mLoading) {
            cancelListener(mNetworkListener);
        }
        mNetworkListener = null;
    }

    public void cancelListener(NetworkListener networkListener) {
        // Null listeners and ones that are already cancelled are skipped, so calling this twice is
        // harmless.
        if (networkListener != null && !networkListener.isCancel()) {
            networkListener.cancel();
        }
    }

    public int calculateGridViewHeight(int itemCount) {
        // Ceiling division: 9 items gives 9 / 4 = 2 rows, and the remainder of 1 adds a third row;
        // 8 items stays at 2 rows.
        int rowCount = itemCount / MAX_COUNT_PER_LINE;
        if ((itemCount % MAX_COUNT_PER_LINE) != 0) {
            rowCount++;
        }

        Context context = mView.getContext();
        Resources resources = context.getResources();
        // getDimension returns pixels as a float; the cast truncates them.
        int itemHeight = (int) resources.getDimension(R.dimen.dp_113);
        int maxHeight = (int) resources.getDimension(R.dimen.dp_299);
        LogUtils.d(TAG, "lines = " + rowCount + ", lineHeight=  " + itemHeight + ",maxHeight = " + maxHeight);

        int height = rowCount * itemHeight;
        LogUtils.d(TAG, "height = " + height);

        // The result is the smaller of rowCount × itemHeight and maxHeight, so tall grids scroll
        // inside a fixed height.
        return height <= maxHeight ? height : maxHeight;
    }
}
