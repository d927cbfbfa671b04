/*
 * Stand-in for com.privilin.hmcp.utils.StringUtils of the cloud-game SDK (outside code that can't be
 * had). Fills the session's text templates (meta info toasts, countdown formatters), turns HTML
 * into plain text and formats durations.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.privilin.hmcp.saas_ui.R;

public class StringUtils {

    /**
     * The place in a template where the value goes, e.g. "已为您切换到%s".
     */
    public static final String PLACEHOLDER = "%s";

    /**
     * Puts value in place of the first placeholder of template. A template without placeholder
     * comes back unchanged, a null template as "".
     */
    public static String replaceString(String template, String value) {
        if (template == null) {
            return "";
        }
        int index = template.indexOf(PLACEHOLDER);
        if (index < 0) {
            return template;
        }
        return template.substring(0, index) + (value == null ? "" : value)
                + template.substring(index + PLACEHOLDER.length());
    }

    /**
     * The text of an HTML fragment without its tags, e.g. "<b>5</b>分钟" gives "5分钟".
     */
    public static String formatStringWithHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * A duration in words, e.g. 3725000 ms gives "1小时2分钟5秒" and 90000 ms "1分钟30秒". Leading
     * zero units are left out; zero gives "0秒".
     */
    public static String formatTime(Context context, int millis) {
        long totalSeconds = Math.max(0, millis) / 1000L;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(context.getString(R.string.privilin_hmcp_hour));
        }
        if (hours > 0 || minutes > 0) {
            builder.append(minutes).append(context.getString(R.string.privilin_hmcp_min));
        }
        builder.append(seconds).append(context.getString(R.string.privilin_hmcp_second));
        return builder.toString();
    }
}
