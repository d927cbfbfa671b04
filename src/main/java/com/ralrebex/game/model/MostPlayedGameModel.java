/*
 * Holds the most-played games list and fetches it from the URL NetworkImp supplies; the parsed
 * reply goes to the listener, not into this instance.
 */
package com.ralrebex.game.model;

import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;

import java.io.Serializable;
import java.util.List;

public class MostPlayedGameModel extends BaseModel implements Serializable {

    public DataBean data;

    public void getGameData(NetworkListener<MostPlayedGameModel> listener) {
        String baseUrl = NetworkImp.getInstance().getMostPlayedGameModelUrl();
        NetworkImp.getInstance().fetchData(baseUrl, listener);
    }

    @Override
    public String toString() {
        // Includes msg, code and timestamp inherited from BaseModel.
        return "MostPlayedGameModel{" +
                "data=" + data +
                ", msg='" + msg + '\'' +
                ", code=" + code +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * False when data is null, when our_other is missing, or when it is empty.
     */
    @Override
    public boolean hasData() {
        return data != null && data.our_other != null && data.our_other.size() > 0;
    }

    public static class DataBean implements Serializable {
        public String title;

        public List<NewGameDetailedItem> our_other;

        @Override
        public String toString() {
            return "DataBean{" +
                    "title='" + title + '\'' +
                    ", our_other=" + our_other +
                    '}';
        }
    }

}
