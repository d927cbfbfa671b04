/*
 * Base contract for the view interfaces: context access, failure message, loading and content
 * states, and a destroyed check.
 */
package com.ralrebex.game.callback;

import android.content.Context;

/**
 * ralrebex view base interface.
 *
 */

public interface IView {

    Context getContext();

    void requestFail(String msg);

    void showLoadingView();

    void showContentView();

    void showLoadingAlone();

    void hideLoadingAlone();

    boolean isDestroyed();

}
