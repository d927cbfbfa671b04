/*
 * Wraps a single string and treats it as present only when the string has at least five
 * characters.
 */
package com.ralrebex.game.model;

import android.text.TextUtils;

import java.io.Serializable;

public class StampModel extends BaseModel implements Serializable {

    private String data;

    public String getData() {
        return data;
    }

    @Override
    public boolean hasData() {
        // TextUtils.isEmpty also returns true for null, so the length check never runs on a null
        // string.
        return !TextUtils.isEmpty(data) && data.length() >= 5;
    }

    @Override
    public String toString() {
        return "StampModel{" +
                "data='" + data + '\'' +
                '}';
    }
}
