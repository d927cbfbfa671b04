/*
 * Exposes the tutorial image view and a setter that makes the picture focusable.
 */
package com.ralrebex.game.callback;

import android.widget.ImageView;

/**
 * Novice guide interface.
 *
 */

public interface ITutorialView extends IView {

    ImageView getTutorialView();

    void setPictureCanFocus();
}
