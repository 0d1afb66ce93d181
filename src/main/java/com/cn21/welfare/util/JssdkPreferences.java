/*
 * Small wrapper over an app-private SharedPreferences file named after the package with a
 * "_welfare_jssdk" suffix. Writes use commit(), so they reach disk before returning and block the
 * calling thread. Every public method prints and swallows exceptions instead of throwing.
 */
package com.cn21.welfare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class JssdkPreferences {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
    }

    private static String getPrefsName(Context context) {
        return context.getPackageName() + "_welfare_jssdk";
    }

    /**
     * remove one record by special key
     *
     * @param context Context
     * @param key     key
     */
    public static void remove(Context context, String key) {
        try {
            // A null context or an empty key makes this a silent no-op.
            if (context != null && !TextUtils.isEmpty(key)) {
                getPrefs(context).edit().remove(key).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void clearAll(Context context) {
        try {
            // Clears every key in this file only; other preference files are untouched.
            getPrefs(context).edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putString(Context context, String key, String value) {
        try {
            if (context != null && !TextUtils.isEmpty(key)) {
                // A null value removes the key, as putString(key, null) does in SharedPreferences.
                getPrefs(context).edit().putString(key, value).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        try {
            // Returns defaultValue for a null context, an empty key, a missing entry, or an
            // exception such as the key holding a non-String value.
            return context != null && !TextUtils.isEmpty(key)
                    ? getPrefs(context).getString(key, defaultValue) : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

}
