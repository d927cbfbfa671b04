/*
 * Entry in the recommended-game list, read from JSON with the key seq mapped to a sort order.
 * Sorting uses that order ascending, and equality needs the same id plus a case-insensitive name
 * match. A static factory builds the placeholder that stands for the recent-games entry.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐游戏列表中的一项
 */
public class GameItem implements Serializable, Comparable<GameItem> {

    private long id;
    @SerializedName("h_bg_img")
    private String background;
    /**
     * Has no annotation and is not set from the JSON keys used here; getRecentGameItem sets it to
     * mark the placeholder.
     */
    private boolean isRecent;
    /**
     * Sort key read from seq; compareTo orders items by it.
     */
    @SerializedName("seq")
    private int order;
    private String name;

    @SerializedName("play_type_id")
    public List<Integer> playTypeId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRecent() {
        return isRecent;
    }

    public void setRecent(boolean recent) {
        isRecent = recent;
    }

    /**
     * Ascending by order: an item with order 2 compared with one of order 5 gives -3, so it sorts
     * first.
     */
    @Override
    public int compareTo(GameItem o) {
        return this.order - o.order;
    }

    /**
     * Needs both the same id and the same name ignoring case, e.g. id 7 named Chess equals id 7
     * named CHESS.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameItem that = (GameItem) o;

        return id == that.id && name.equalsIgnoreCase(that.name);
    }

    @Override
    public String toString() {
        return "RecommandItem{" +
                "id=" + id +
                ", background='" + background + '\'' +
                ", order=" + order +
                ", name='" + name + '\'' +
                '}';
    }

    // 最近游戏的占位项，order 为 -1 以排在最前
    public static GameItem getRecentGameItem() {
        // The placeholder keeps the default id 0 and a null name; only the flag and order are set.
        GameItem gameItem = new GameItem();
        gameItem.setRecent(true);
        gameItem.setOrder(-1);
        return gameItem;
    }
}
