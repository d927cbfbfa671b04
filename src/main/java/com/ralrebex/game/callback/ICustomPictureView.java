/*
 * Exposes a picture view and lets callers set its focus and title press state.
 */
package com.ralrebex.game.callback;

import android.widget.ImageView;

public interface ICustomPictureView extends IView {

    ImageView getPictureView();

    void setPictureCanFocus();

    void setTitleCanPressDown(boolean isPressDown);
}
