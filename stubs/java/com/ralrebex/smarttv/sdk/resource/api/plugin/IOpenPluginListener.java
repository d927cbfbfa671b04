/*
 * Stand-in for the TV launcher plugin framework's IOpenPluginListener
 * (com.ralrebex.smarttv.sdk.resource.api.plugin), which cannot be had. Written from its callers:
 * the result of asking the host to open a plugin.
 */
package com.ralrebex.smarttv.sdk.resource.api.plugin;

public interface IOpenPluginListener {
    void onSuccess(String pluginId);

    void onFail(String pluginId, int code, String msg);
}
