/*
 * Response model holding a list of game id and status pairs, used to tell which games are online;
 * each entry counts as online only when its status is 1.
 */
package com.ralrebex.game.model;

import java.io.Serializable;
import java.util.List;

public class GameStatusModel extends BaseModel implements Serializable {
    /**
     * Read from the JSON key list, the field's own name; null when the key is missing.
     */
    private List<GameStatusData> list;

    public List<GameStatusData> getList() {
        return list;
    }

    public void setList(List<GameStatusData> list) {
        this.list = list;
    }


    @Override
    public String toString() {
        return "GameStatusModel{" +
                "list=" + list +
                '}';
    }

    public static class GameStatusData implements Serializable {
        private long id;
        private int status;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Same rule as GameDetailInfoData.onLine: only status 1 is online, and the default 0 is
         * not.
         */
        public boolean onLine() {
            return status == 1;
        }

        @Override
        public String toString() {
            return "GameStatusData{" +
                    "id=" + id +
                    ", status=" + status +
                    '}';
        }
    }
}
