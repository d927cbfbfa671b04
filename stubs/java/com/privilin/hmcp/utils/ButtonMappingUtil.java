/*
 * Stand-in for com.privilin.hmcp.utils.ButtonMappingUtil of the cloud-game SDK (outside code that
 * can't be had). Lists the keys of one key map (an entry of key_map_content_tv's
 * buttonMappingsList) with their points, for TelevisionVideoView.getButtonMappings.
 */
package com.privilin.hmcp.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonMappingUtil {

    public static final int TYPE_JOYSTICK = 0;

    public static final int TYPE_DPAD = 1;

    private static final String[] JOYSTICK_KEYS = {
            "buttonA", "buttonB", "buttonX", "buttonY", "buttonL1", "buttonL2", "buttonR1", "buttonR2",
            "trackBallL", "trackBallR"
    };

    private static final String[] DPAD_KEYS = {
            "buttonUp", "buttonDown", "buttonLeft", "buttonRight", "buttonCenter", "buttonDirection",
            "buttonNum0", "buttonNum1", "buttonNum2", "buttonNum3", "buttonNum4", "buttonNum5",
            "buttonNum6", "buttonNum7", "buttonNum8", "buttonNum9"
    };

    /**
     * The mapped keys of one type (TYPE_JOYSTICK: gamepad buttons and sticks, TYPE_DPAD: D-pad,
     * centre and number keys) as [{"key": "buttonA", "x": 0.8, "y": 0.7}, ...]; keys without a
     * point are left out.
     */
    public static JSONArray getKeymappingList(JSONObject mapping, int type) throws JSONException {
        JSONArray list = new JSONArray();
        String[] keys = type == TYPE_JOYSTICK ? JOYSTICK_KEYS : DPAD_KEYS;
        for (String key : keys) {
            JSONObject point = mapping.optJSONObject(key);
            if (point == null) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("key", key);
            item.put("x", point.optDouble("x", 0));
            item.put("y", point.optDouble("y", 0));
            list.put(item);
        }
        return list;
    }
}
