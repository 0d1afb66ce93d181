/*
 * Answers the page's checkJsApi call by reporting, for each requested API name, whether any bridge
 * has put it in the shared static list. Each bridge constructor appends its own names to that
 * list, so the answer depends on which bridges were built before the call. Names are appended
 * again on every construction, which leaves duplicates that the lookup tolerates.
 */
package com.cn21.welfare.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.cn21.welfare.lib.okjsbridge.JsCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonBridge {

    private Context context;

    /**
     * Static, so it is shared by every bridge class and instance; the code shown never clears it.
     */
    public static List<String> registeredApis = new ArrayList<>();

    public CommonBridge(Context context) {
        this.context = context;
        if (registeredApis != null) {
            registeredApis.add("checkJsApi");
            registeredApis.add("getMobileNumber");
        }
    }

    @JavascriptInterface
    public void checkJsApi(Object data, JsCallback<String> callback) {
        JSONObject resObj = new JSONObject();
        // Assumes the bridge passes an org.json JSONObject, since any other type throws
        // ClassCastException. For example, {"jsApiList":["qrCode","foo"]} with PaymentBridge built
        // gives checkResult {"qrCode":true,"foo":false}.
        JSONObject dataObj = (JSONObject) data;
        if (dataObj != null) {
            try {
                JSONArray jsonArray = dataObj.getJSONArray("jsApiList");
                JSONObject checkResult = new JSONObject();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String value = jsonArray.get(i).toString();
                        // Each name starts as false and is overwritten with true on the first
                        // matching registered name.
                        checkResult.put(value, false);

                        for (int j = 0; j < registeredApis.size(); j++) {
                            if (value.equals(registeredApis.get(j))) {
                                checkResult.put(value, true);
                                break;
                            }
                        }
                    }

                    resObj.put("errMsg", "checkJsApi:success");
                } else {
                    resObj.put("errMsg", "checkJsApi:fail");
                }

                resObj.put("checkResult", checkResult);

                callback.complete(resObj.toString());
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached when data is null or a JSON error occurs, such as a missing jsApiList, on which
        // getJSONArray throws; the callback then completes with no payload.
        callback.complete();
    }
}
