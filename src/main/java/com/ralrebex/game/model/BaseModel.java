/*
 * Base for server response models: it holds the message, timestamp and status code, and isOk is
 * true only when the code is 0.
 */
package com.ralrebex.game.model;

import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;

import java.io.Serializable;
import java.util.HashMap;

public class BaseModel implements Serializable {

    private static final int CODE_OK = 0;

    protected String msg;
    protected long timestamp;
    /**
     * Starts at -1, so a model whose code was never set reads as not OK.
     */
    protected int code = -1;

    public boolean isOk() {
        return code == CODE_OK;
    }

    /**
     * Defaults to true; the list models below override it to check that their list is present and
     * non-empty.
     */
    public boolean hasData() {
        return true;
    }

    /**
     * Uses none of this model's fields; it passes the url, params and listener straight to the
     * shared NetworkImp instance, with the listener typed for TopModel.
     */
    public void getTopData(String url, HashMap<String, String> params, NetworkListener<TopModel> networkListener) {
        NetworkImp.getInstance().fetchData(url, params, networkListener);
    }
}
