/*
 * Gives the page a key-value store backed by JssdkPreferences, with set, get, remove and clear-all
 * calls. Each call expects the bridge to pass an org.json JSONObject, and the callback completes
 * even when reading its fields fails.
 */
package com.cn21.welfare.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.cn21.welfare.lib.okjsbridge.JsCallback;
import com.cn21.welfare.util.JssdkPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageBridge {

    private Context context;

    public StorageBridge(Context context) {
        this.context = context;
        if (CommonBridge.registeredApis != null) {
            CommonBridge.registeredApis.add("setStorage");
            CommonBridge.registeredApis.add("getStorage");
            CommonBridge.registeredApis.add("removeStorage");
            CommonBridge.registeredApis.add("removeallStorage");
        }
    }

    @JavascriptInterface
    public void getStorage(Object data, JsCallback<String> callback) {
        // A missing key leaves this default, so the lookup and the response use an empty key.
        String key = "";
        JSONObject bodyObj = (JSONObject) data;
        try {
            key = bodyObj.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject resObj = new JSONObject();
        try {
            resObj.put("errMsg", "Storage.getStorage:success");
            // The value is returned under the requested key's own name. For example, key "theme"
            // stored as "dark" yields {"errMsg":"...","theme":"dark"}, and an absent key yields an
            // empty string.
            resObj.put(key, JssdkPreferences.getString(context, key, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.complete(resObj.toString());
    }

    @JavascriptInterface
    public void setStorage(Object data, JsCallback<String> callback) {
        JSONObject bodyObj = (JSONObject) data;

        try {
            String key = bodyObj.getString("key");
            // Both key and value are required. If either is missing, nothing is stored, yet the
            // callback still completes with no error indication.
            String value = bodyObj.getString("value");
            JssdkPreferences.putString(context, key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback.complete();
    }

    @JavascriptInterface
    public void removeStorage(Object data, JsCallback<String> callback) {
        JSONObject bodyObj = (JSONObject) data;

        try {
            String key = bodyObj.getString("key");
            JssdkPreferences.remove(context, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback.complete();
    }

    @JavascriptInterface
    public void removeallStorage(Object data, JsCallback<String> callback) {
        JssdkPreferences.clearAll(context);
        callback.complete();
    }
}
