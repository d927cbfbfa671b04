/*
 * Shows one picture at a time from a list of image URLs, with left and right moves and indicator
 * marks. The caller must set the list and a valid selected index before start. The index starts at
 * -1, and downloadImage reads the list at that index. Each move updates the two indices, unmarks
 * the old indicator, marks the new one, and reloads the picture.
 */
package com.ralrebex.game.presenter;

import android.widget.ImageView;

import com.ralrebex.game.R;
import com.ralrebex.game.callback.IShowBigPictureView;
import com.ralrebex.game.model.BaseModel;
import com.ralrebex.game.util.ImageUtils;

import java.util.List;

public class ShowBigPicturePresenter extends BasePresenter<BaseModel, IShowBigPictureView> {
    private static final String TAG = "ShowBigPicturePresenter";
    private static final int INVALID_INDEX = -1;
    private List<String> mGameDescList; // 游戏描述数据
    /**
     * -1 means nothing is selected; start and both press methods expect a real index by the time
     * they run.
     */
    private int mSelectedIndex = INVALID_INDEX; // 当前选中项的索引
    private int mLastSelectedIndex = INVALID_INDEX; // 上一个选中项的索引

    public ShowBigPicturePresenter(IShowBigPictureView mView) {
        this.mView = mView;
    }

    public List<String> getGameDescList() {
        return mGameDescList;
    }

    public void setGameDescList(List<String> gameDescList) {
        this.mGameDescList = gameDescList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
    }

    public int getLastSelectedIndex() {
        return mLastSelectedIndex;
    }

    public void setLastSelectedIndex(int lastSelectedIndex) {
        this.mLastSelectedIndex = lastSelectedIndex;
    }

    @Override
    public void start() {
        mView.showPlaceholder();
        mView.selectIndicator(mSelectedIndex);
        downloadImage();
    }

    public void pressLeft() {
        // At the first item, or with no selection, a left press does nothing.
        if (mSelectedIndex <= 0) {
            return;
        }
        mLastSelectedIndex = mSelectedIndex;
        mSelectedIndex--;
        mView.unselectIndicator(mLastSelectedIndex);
        mView.selectIndicator(mSelectedIndex);
        downloadImage();
    }

    public void pressRight() {
        // At the last item a right press does nothing. For a list of 3 the index stops at 2.
        if (mSelectedIndex >= (mGameDescList.size() - 1)) {
            return;
        }
        mLastSelectedIndex = mSelectedIndex;
        mSelectedIndex++;
        mView.unselectIndicator(mLastSelectedIndex);
        mView.selectIndicator(mSelectedIndex);
        downloadImage();
    }

    private void downloadImage() {
        ImageView pictureView = mView.getPictureView();
        // The logo is set first so the previous picture is not left showing while the new one
        // downloads.
        pictureView.setImageResource(R.drawable.logo);
        ImageUtils.downloadImage(mGameDescList.get(mSelectedIndex), pictureView);
    }

    public int getSize() {
        return mGameDescList.size();
    }

}
