/*
 * Drives a picture viewer: a caller adds indicators for imageSize images, then on each change
 * unselects the previous index and selects the new one.
 */
package com.ralrebex.game.callback;

import android.view.LayoutInflater;
import android.widget.ImageView;

public interface IShowBigPictureView extends IView {

    ImageView getPictureView();

    void showPlaceholder();

    void addIndicators(LayoutInflater layoutInflater, int imageSize);

    void selectIndicator(int currentPosition);

    void unselectIndicator(int lastPosition);
}
