/*
 * Exposes the buy and buy-reason image views and a content focus toggle.
 */
package com.ralrebex.game.callback;

import android.widget.ImageView;

public interface IGamePadView extends IView {

    ImageView getBuyView();

    ImageView getBuyReasonView();

    void setContentCanFocusable(boolean hasFocus);
}
