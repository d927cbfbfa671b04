/*
 * Same picture-view and focus contract as ICustomPictureView, without the title press setter.
 */
package com.ralrebex.game.callback;

import android.widget.ImageView;

public interface IGamePadSettingView extends IView {

    ImageView getPictureView();

    void setPictureCanFocus();

}
