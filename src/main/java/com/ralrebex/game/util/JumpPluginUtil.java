/*
 * Builds, reads and sends the parameter map that one plugin passes to another when it opens it.
 * jump checks its arguments and packs several values into a HashMap: the open way, target page,
 * source plugin, domain, original-source flag and parsed URL parameters. It hands that map to
 * FrameworkApi, picking the call by the SDK version that ParamsUtil reports. The getter methods
 * read the same keys back out of a received map on the target side, and getOpenWay also
 * understands the older enter-page convention. Before a jump, isPluginExist and
 * isJumpFunctionValid check that the target plugin's apk is on disk and that the required strings
 * are non-empty.
 */
package com.ralrebex.game.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralrebex.smarttv.sdk.resource.api.debug.Console;
import com.ralrebex.smarttv.sdk.resource.api.plugin.FrameworkApi;
import com.ralrebex.smarttv.sdk.resource.api.plugin.IOpenPluginListener;
import com.ralrebex.smarttv.sdk.resource.net.Parameter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 插件之间的界面跳转工具类
 */
public class JumpPluginUtil {

    /**
     * The log tag is the fully qualified class name, not a short literal.
     */
    private static final String TAG = JumpPluginUtil.class.getName();

    public static final String CARD_LIST_PARAMS_DIRECTION = "plugin_params_direction";
    public static final String CARD_LIST_PARAMS_PLUGIN_ID = "plugin_params_plugin_id";
    public static final String CARD_LIST_PARAMS_VALUE_DIRECTION_LEFT = "left";
    public static final String CARD_LIST_PARAMS_VALUE_DIRECTION_RIGHT = "right";

    public static final String PLUGIN_ID_CARD_LIST = "pluginList";
    public static final String PLUGIN_PARAMS_KEY_OPEN_WAY = "open_way";
    public static final String PLUGIN_PARAMS_KEY_CARD_TYPE = "card_type";
    public static final String PLUGIN_PARAMS_KEY_CARD_ID = "card_id";
    /**
     * Holds the target page id. getJumpPage reads it, and getOpenWay uses it only when open_way is
     * missing from the map.
     */
    public static final String PLUGIN_PARAMS_KEY_ENTER_PAGE = "enter";
    public static final String PLUGIN_PARAMS_KEY_JUMP_FROM = "jump_from";
    public static final String PLUGIN_PARAMS_KEY_DOMAIN = "domain";
    public static final String PLUGIN_PARAMS_KEY_PLUGIN_PACKAGE_NAME = "plugin_package_name";
    /**
     * Key of the original-open-source flag. Its value is read as a String, and
     * getOriginalOpenSource defaults it to "0".
     */
    public static final String PLUGIN_PARAMS_KEY_ORIGINAL_OPEN_SOURCE = "isCardlistOriginal";
    public static final String PLUGIN_PARAMS_KEY_CURRENT_PLUGIN_ID = "plugin_id";
    public static final String PLUGIN_PARAMS_KEY_IS_COMMON_PRODUCT = "is_common_product";
    public static final String PLUGIN_PARAMS_KEY_GENERAL_CARD_TYPE = "general_card_type";
    public static final String PLUGIN_PARAMS_KEY_VOD_ID = "vod_id";
    public static final String PLUGIN_PARAMS_KEY_VOD_DATA_ID = "vod_data_id";

    /**
     * getOpenWay maps an enter value equal to this to OPEN_BY_CARD_LIST and any other enter value
     * to OPEN_BY_SERVER_PUSH.
     */
    public static final String PLUGIN_PARAMS_VALUE_ENTER_B = "b";

    /**
     * Open-way codes are stored as an Integer under open_way. getOpenWay turns any other number
     * into OPEN_BY_UNKNOW, and jump always sends OPEN_BY_CARD_JUMP.
     */
    public static final int OPEN_BY_UNKNOW = 0;
    public static final int OPEN_BY_SERVER_PUSH = 1;
    public static final int OPEN_BY_CARD_LIST = 2;
    public static final int OPEN_BY_CARD_JUMP = 3;

    /**
     * The URL-params key holds the ArrayList of Parameter that addUrlParams builds.
     */
    public static final String JUMP_PARAMS_KEY_URL_PARAMS = "jump_url_params";
    public static final String JUMP_PARAMS_KEY_TARGET_PAGE_ID = "jump_page_id";
    public static final String JUMP_PARAMS_KEY_TARGET_PLUGIN_ID = "jump_target_plugin_id";

    public static final String PLUGIN_ID_NOTICE = "notice";
    public static final String PLUGIN_ID_SUBSCRIBE = "subscribe";
    public static final String PLUGIN_ID_COLUMN_GUIDE = "column_guide";

    public static final String PLUGIN_ID_GENERAL = "general";

    // general 插件的卡片样式
    public static final int GENERAL_CARD_TYPE_NORMAL = 0;
    public static final int GENERAL_CARD_TYPE_RECOMMEND_TEMPLATE = 1;

    /**
     * Relative folder appended to the app files directory. isPluginExist looks here for a file
     * named after the plugin id with ".apk" added.
     */
    public static final String PLUGIN_SUB_FOLDER = "/framework/ky_plugins/plugins/";

    /**
     * Result callback for jump. onFail gets code 0 when jump rejects its own arguments; otherwise
     * it gets the code and message from the framework.
     */
    public interface IOpenPluginResult {
        void onSuccess(String pluginId);

        void onFail(String pluginId, int code, String msg);
    }

    /**
     * Works out how the plugin was opened from the received map. A null or empty map gives
     * OPEN_BY_UNKNOW. A ClassCastException from a non-Integer value, or an unboxed null, is caught
     * before the assignment completes, so the result stays OPEN_BY_UNKNOW.
     */
    public static int getOpenWay(HashMap<String, Serializable> params) {
        int openWay = OPEN_BY_UNKNOW;
        if (params != null && !params.isEmpty()) {
            try {
                if (params.containsKey(JumpPluginUtil.PLUGIN_PARAMS_KEY_OPEN_WAY)) {
                    // 新插件的打开方式
                    openWay = (Integer) params.get(JumpPluginUtil.PLUGIN_PARAMS_KEY_OPEN_WAY);

                    // Only the three known codes survive; for example, an open_way of 5 becomes
                    // OPEN_BY_UNKNOW.
                    if ((openWay != JumpPluginUtil.OPEN_BY_SERVER_PUSH)
                            && (openWay != JumpPluginUtil.OPEN_BY_CARD_LIST)
                            && (openWay != JumpPluginUtil.OPEN_BY_CARD_JUMP)) {
                        openWay = OPEN_BY_UNKNOW;
                    }
                } else if (params.containsKey(JumpPluginUtil.PLUGIN_PARAMS_KEY_ENTER_PAGE)) {
                    // 老插件的打开方式
                    String jumpPage =
                            (String) params.get(JumpPluginUtil.PLUGIN_PARAMS_KEY_ENTER_PAGE);
                    // Example: enter "b" gives OPEN_BY_CARD_LIST (2). Enter "a", or a null value
                    // under the key, gives OPEN_BY_SERVER_PUSH (1).
                    openWay =
                            JumpPluginUtil.PLUGIN_PARAMS_VALUE_ENTER_B.equals(jumpPage)
                                    ? JumpPluginUtil.OPEN_BY_CARD_LIST
                                    : JumpPluginUtil.OPEN_BY_SERVER_PUSH;
                } else {
                    // 无法判断参数，作为服推处理
                    openWay = JumpPluginUtil.OPEN_BY_SERVER_PUSH;
                }
            } catch (Exception exception) {
                Console.printStackTrace(exception);
            }
        }
        return openWay;
    }

    /**
     * Returns "0" when the map is null, empty or lacks the key. When the key is present, the
     * stored value is returned as it is, which may be null. A non-String value is caught and
     * leaves "0".
     */
    public static String getOriginalOpenSource(HashMap<String, Serializable> params) {
        String originalOpenSource = "0";
        if (params != null && !params.isEmpty()) {
            try {
                if (params.containsKey(JumpPluginUtil.PLUGIN_PARAMS_KEY_ORIGINAL_OPEN_SOURCE)) {
                    originalOpenSource =
                            (String)
                                    params.get(
                                            JumpPluginUtil
                                                    .PLUGIN_PARAMS_KEY_ORIGINAL_OPEN_SOURCE);
                }
            } catch (Exception exception) {
                Console.printStackTrace(exception);
            }
        }
        return originalOpenSource;
    }

    /**
     * Returns null when the map is null, empty or lacks the key. There is no catch here, so a
     * value of another type reaches the caller as a ClassCastException; getJumpFrom and
     * getJumpDomain work the same way.
     */
    public static String getJumpPage(HashMap<String, Serializable> params) {
        String pageId = null;
        if (params != null && !params.isEmpty()) {
            if (params.containsKey(JumpPluginUtil.PLUGIN_PARAMS_KEY_ENTER_PAGE)) {
                pageId = (String) params.get(JumpPluginUtil.PLUGIN_PARAMS_KEY_ENTER_PAGE);
            }
        }
        return pageId;
    }

    public static String getJumpFrom(HashMap<String, Serializable> params) {
        String jumpFrom = null;
        if (params != null && !params.isEmpty()) {
            if (params.containsKey(JumpPluginUtil.PLUGIN_PARAMS_KEY_JUMP_FROM)) {
                jumpFrom = (String) params.get(JumpPluginUtil.PLUGIN_PARAMS_KEY_JUMP_FROM);
            }
        }
        return jumpFrom;
    }

    public static String getJumpDomain(HashMap<String, Serializable> params) {
        String domain = null;
        if (params != null && !params.isEmpty()) {
            if (params.containsKey(JumpPluginUtil.PLUGIN_PARAMS_KEY_DOMAIN)) {
                domain = (String) params.get(JumpPluginUtil.PLUGIN_PARAMS_KEY_DOMAIN);
            }
        }
        return domain;
    }

    /**
     * Returns the list that addUrlParams stored, or null when the key is absent. The cast is
     * unchecked: only the ArrayList type is verified at runtime, and the element type is not
     * checked until an element is used as a Parameter.
     */
    public static ArrayList<Parameter> getJumpUrlParams(HashMap<String, Serializable> params) {
        ArrayList<Parameter> urlParams = null;
        if (params != null && !params.isEmpty()) {
            if (params.containsKey(JumpPluginUtil.JUMP_PARAMS_KEY_URL_PARAMS)) {
                try {
                    urlParams =
                            (ArrayList<Parameter>)
                                    params.get(JumpPluginUtil.JUMP_PARAMS_KEY_URL_PARAMS);
                } catch (Exception exception) {
                    Console.printStackTrace(exception);
                }
            }
        }
        return urlParams;
    }

    /**
     * 判断一个插件是否存在
     *
     * @param pluginId 插件 id
     */
    public static boolean isPluginExist(Context context, String pluginId) {
        Console.d(TAG, "isPluginExist...context = " + context + ", pluginId = " + pluginId);
        boolean isExist = false;

        try {
            String pluginPath = context.getFilesDir().getAbsolutePath()
                     + PLUGIN_SUB_FOLDER + pluginId + ".apk";
            File pluginFile = new File(pluginPath);
            if (pluginFile.exists() && pluginFile.isFile()) {
                isExist = true;
            }
        } catch (Exception exception) {
            Console.printStackTrace(exception);
            isExist = false;
        }
        return isExist;
    }

    /**
     * Checks run in this order and stop at the first failure, so the file lookup happens only
     * after the target id is known to be non-empty. urlParams is not checked. A null context gets
     * past the id check and then makes isPluginExist return false.
     */
    public static boolean isJumpFunctionValid(
            Context context,
            String targetPluginId,
            String targetPageId,
            String domain,
            String originalOpenSource) {
        if (TextUtils.isEmpty(targetPluginId)) {
            Console.d(TAG, "isJumpFunctionValid...targetPluginId is empty");
            return false;
        }
        if (!isPluginExist(context, targetPluginId)) {
            Console.d(TAG, "isJumpFunctionValid...targetPluginId is not exist");
            return false;
        }
        if (TextUtils.isEmpty(targetPageId)) {
            Console.d(TAG, "isJumpFunctionValid...targetPageId is empty");
            return false;
        }
        if (TextUtils.isEmpty(domain)) {
            Console.d(TAG, "isJumpFunctionValid...domain is empty");
            return false;
        }
        if (TextUtils.isEmpty(originalOpenSource)) {
            Console.d(TAG, "isJumpFunctionValid...originalOpenSource is empty");
            return false;
        }
        return true;
    }

    /**
     * Opens toPlugin with a newly built map. If context is null or fromPlugin, toPlugin, toPageId
     * or domain is empty, the listener gets onFail with code 0 and nothing is opened.
     * originalOpenSource is not checked here and is stored even when null or empty.
     */
    public static void jump(
            Context context,
            String fromPlugin,
            String toPlugin,
            String toPageId,
            String domain,
            String urlParams,
            String originalOpenSource,
            IOpenPluginResult listener) {
        Console.d(
                TAG,
                "jump: context = "
                        + context
                        + ", fromPlugin "
                        + fromPlugin
                        + " toPlugin "
                        + toPlugin
                        + ", toPageId = "
                        + toPageId
                        + ", domain = "
                        + domain
                        + ", urlParams = "
                        + urlParams
                        + ", originalOpenSource = "
                        + originalOpenSource);
        if (context == null
                || TextUtils.isEmpty(fromPlugin)
                || TextUtils.isEmpty(toPlugin)
                || TextUtils.isEmpty(toPageId)
                || TextUtils.isEmpty(domain)) {
            Console.d(TAG, "jump params error!");
            if (listener != null) {
                listener.onFail(toPlugin, 0, "jump params error!");
            }
            return;
        }
        // Every value must be Serializable for this map. The int open way is autoboxed to Integer,
        // which is the type getOpenWay casts back to.
        HashMap<String, Serializable> params = new HashMap<>();
        // With open_way present, getOpenWay on the receiving side returns OPEN_BY_CARD_JUMP and
        // never reaches its enter-page fallback.
        params.put(PLUGIN_PARAMS_KEY_OPEN_WAY, OPEN_BY_CARD_JUMP);
        params.put(PLUGIN_PARAMS_KEY_ENTER_PAGE, toPageId);
        params.put(PLUGIN_PARAMS_KEY_JUMP_FROM, fromPlugin);
        params.put(PLUGIN_PARAMS_KEY_DOMAIN, domain);
        params.put(PLUGIN_PARAMS_KEY_ORIGINAL_OPEN_SOURCE, originalOpenSource);
        // Always adds the URL-params key, with an empty list when urlParams is empty or cannot be
        // parsed.
        addUrlParams(urlParams, params);
        // SDK 版本大于等于 1000 时使用 openPluginForWait 接口，否则使用 openPluginForResult
        if (ParamsUtil.getSDKVersion() >= 1000) {
            // The listener is wrapped so that each framework callback is logged and then passed on
            // unchanged.
            FrameworkApi.getInstance()
                    .openPluginForWait(
                            context,
                            toPlugin,
                            params,
                            0,
                            new IOpenPluginListener() {
                                @Override
                                public void onSuccess(String pluginId) {
                                    Console.d(
                                            TAG,
                                            "jump:openPluginForWait...onSuccess: pluginId = "
                                                    + pluginId);
                                    if (listener != null) {
                                        listener.onSuccess(pluginId);
                                    }
                                }

                                @Override
                                public void onFail(String pluginId, int code, String msg) {
                                    Console.d(
                                            TAG,
                                            "jump:openPluginForWait...onFail: pluginId = "
                                                    + pluginId
                                                    + ", code = "
                                                    + code
                                                    + ", msg = "
                                                    + msg);
                                    if (listener != null) {
                                        listener.onFail(pluginId, code, msg);
                                    }
                                }
                            });
        } else {
            Console.d(TAG, "jump:ParamsUtil.getSDKVersion() < 1000");
            // This call returns no result, so the listener is told of success as soon as it
            // returns. On this branch onSuccess only means the open was issued, and onFail is
            // never called.
            FrameworkApi.getInstance().openPluginForResult(context, toPlugin, params, 0);
            if (listener != null) {
                listener.onSuccess(toPlugin);
            }
        }
    }

    /**
     * Parses a query-style string into Parameter pairs and stores the list in targetParams.
     * Example: "a=1&b=2" gives [(a,1),(b,2)], and a string without "=" gives an empty list.
     */
    private static void addUrlParams(
            String urlParams, HashMap<String, Serializable> targetParams) {
        ArrayList<Parameter> params = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(urlParams) && urlParams.contains("=")) {
                // With "&" present, each item is split on its own. An item with a second "=", such
                // as "a=1=2", keeps only "a" and "1".
                if (urlParams.contains("&")) {
                    String[] items = urlParams.split("&");
                    for (String item : items) {
                        // An item like "flag" or "k=" has no second piece, so it is skipped and
                        // parsing goes on with the next item.
                        String[] pair = item.split("=");
                        if (pair.length < 2) {
                            continue;
                        }
                        Parameter parameter = new Parameter(pair[0], pair[1]);
                        params.add(parameter);
                    }
                } else {
                    // Without "&", the whole string is one pair. Input "k=" splits into a single
                    // piece, so reading pair[1] throws, the catch logs it, and the list stays
                    // empty.
                    String[] pair = urlParams.split("=");
                    Parameter parameter = new Parameter(pair[0], pair[1]);
                    params.add(parameter);
                }
            }
        } catch (Exception exception) {
            Console.printStackTrace(exception);
        }
        // This runs after the try, so the key is set even when parsing threw.
        targetParams.put(JumpPluginUtil.JUMP_PARAMS_KEY_URL_PARAMS, params);
    }
}
