/*
 * Requests patch information with a parameter map and describes the reply, whose "data" object
 * says whether an update is needed or forced, its version and where the patch is.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;

import java.io.Serializable;
import java.util.HashMap;

public class PatchModel extends BaseModel {

    @SerializedName("data")
    public PatchData patchData;

    /**
     * The result reaches only the listener; this call does not set this instance's patchData.
     */
    public void getPatchData(HashMap<String, String> params, NetworkListener<PatchModel> listener) {
        NetworkImp.getInstance().fetchData(NetworkImp.getInstance().getPatchDataUrl(), params, listener);
    }

    public static class PatchData implements Serializable {
        @SerializedName("need_update")
        public boolean needUpdate;
        @SerializedName("version_code")
        public int versionCode;
        @SerializedName("version_name")
        public String versionName;

        @SerializedName("force_update")
        public boolean forceUpdate;
        @SerializedName("patch_url")
        public String patchUrl;
    }
}
