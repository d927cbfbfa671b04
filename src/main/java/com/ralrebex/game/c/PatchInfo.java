/*
 * Holds the fields of an app update offer: the dialog texts, whether the update is forced, and the
 * APK address.
 */
package com.ralrebex.game.c;

import java.io.Serializable;

/**
 * 安装包升级信息
 */
public class PatchInfo {

    /**
     * Serializable, so it can travel in a Bundle or an Intent extra.
     */
    public static class PatchData implements Serializable {
        /**
         * 升级对话框的标题和说明
         */
        public String updateTitle;
        public String updateDesc;
        /**
         * 强制升级时打开对话框就开始下载
         */
        public boolean forceUpdate;
        /**
         * 新安装包的下载地址
         */
        public String apkUrl;

        @Override
        public String toString() {
            // Gives all four fields for logging. Null strings print as 'null'.
            return "PatchData{" +
                    "updateTitle='" + updateTitle + '\'' +
                    ", updateDesc='" + updateDesc + '\'' +
                    ", forceUpdate=" + forceUpdate +
                    ", apkUrl='" + apkUrl + '\'' +
                    '}';
        }
    }
}
