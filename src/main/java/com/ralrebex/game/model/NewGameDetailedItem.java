/*
 * Describes one game entry as received from the server, plus a local isRecent flag. Its snake_case
 * fields are matched to response keys by name. getJumpId pulls an id out of the target string, and
 * isPortrait reads the orientation code.
 */
package com.ralrebex.game.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class NewGameDetailedItem implements Serializable {

    public int orientation;
    public String icon;
    public String trial_over_desc;
    public String redirect_page;
    public String cover_bg_img;
    public int trial_minutes;
    public String name;
    public String package_name;
    public String bg_img;
    public int id;
    public String game_desc;
    public String button_text;
    public String h_bg_img;
    public int status;
    public List<String> guide_img;
    public List<Integer> play_type_id;
    public List<String> game_type;
    public String seq;
    public String target;
    public List<String> play_type;
    public List<GameDetailInfoModel.GameDescImage> game_img_desc;
    public String app_channel;
    public List<String> play_type_name;

    /**
     * Not filled from the server data and not in toString; it stays false until code sets it.
     */
    public boolean isRecent = false;
    /**
     * Strips a known prefix from target: "game_id=42" gives "42" and "group_id=7" gives "7"; a
     * null, empty or other target gives "". The game prefix is tested first, and the remainder is
     * returned unchecked, so "game_id=" alone yields "".
     */
    public String getJumpId() {
        if(TextUtils.isEmpty(target)){
            return "";
        }
        if(target.startsWith(GAME_ID_PREFIX)){
            return target.substring(GAME_ID_PREFIX.length());
        }else if(target.startsWith(LABEL_ID_PREFIX)){
            return target.substring(LABEL_ID_PREFIX.length());
        }else{
            return "";
        }
    }

    /**
     * Only orientation 0 counts as portrait; a missing orientation key also reads as 0, so such
     * items are treated as portrait.
     */
    public boolean isPortrait() {
        return orientation == 0;
    }

    @Override
    public String toString() {
        return "NewGameDetailedItem{" +
                "orientation=" + orientation +
                ", icon='" + icon + '\'' +
                ", trial_over_desc='" + trial_over_desc + '\'' +
                ", redirect_page='" + redirect_page + '\'' +
                ", cover_bg_img='" + cover_bg_img + '\'' +
                ", trial_minutes=" + trial_minutes +
                ", name='" + name + '\'' +
                ", package_name='" + package_name + '\'' +
                ", bg_img='" + bg_img + '\'' +
                ", id=" + id +
                ", game_desc='" + game_desc + '\'' +
                ", button_text='" + button_text + '\'' +
                ", h_bg_img='" + h_bg_img + '\'' +
                ", status=" + status +
                ", guide_img=" + guide_img +
                ", play_type_id=" + play_type_id +
                ", game_type=" + game_type +
                ", game_img_desc=" + game_img_desc +
                ", play_type=" + play_type +
                ", seq='" + seq + '\'' +
                ", target='" + target + '\'' +
                ", play_type_name=" + play_type_name +
                '}';
    }
    /**
     * Static final constants, so declaring them after the method that uses them has no effect on
     * their values.
     */
    private static final String LABEL_ID_PREFIX = "group_id=";
    private static final String GAME_ID_PREFIX = "game_id=";
}
