/*
 * Single no-argument callback for a page selection event.
 */
package com.ralrebex.game.callback;

public interface ITopPageSelectListener {

    void onPageSelected();
}
