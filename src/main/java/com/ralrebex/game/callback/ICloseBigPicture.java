package com.ralrebex.game.callback;

/**
 * Close BigPicture interface
 *
 */

public interface ICloseBigPicture {
    /**
     * Receives the picture viewer's page number when it closes.
     */
    void onClose(int pageNum);
}
