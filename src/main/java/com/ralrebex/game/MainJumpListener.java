/*
 * Callbacks for jumping to a URL, getting a Context, and selecting, closing or hiding parts of the
 * screen.
 */
package com.ralrebex.game;

import android.content.Context;

public interface MainJumpListener {
    void jumpTo(String url);
    Context getContext();
    void selectTitle();
    void closeCard();
    void hideGameOffline(int type, long gameId, int position);
    String getBackExitTip();
    void hideTopView();
    void hideTutorial();
}
