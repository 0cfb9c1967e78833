/*
 * Answers the page's getLoginInfo call by handing the string cached under "user_info" in DataCache
 * to sendResult; every call is logged, and any other method name gets no reply.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;
import com.selvono.hrsanjiu.utils.LogUtil;

import org.json.JSONObject;

public class UserPlugin extends Plugin {
    public UserPlugin() {
        this.name = "userPlugin";
    }

    @Override
    public void doMethod(String method, JSONObject jsonObj, WasWebview webview) {
        LogUtil.d("Plugin", "UserPlugin.doMethod(" + method + ")");
        if ("getLoginInfo".equals(method)) {
            String value = (String) DataCache.getInstance().get("user_info");
            this.sendResult(jsonObj, value, webview);
        }
    }
}
