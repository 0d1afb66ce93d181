package com.cn21.welfare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Key-value store in the file "<package>_welfare". It holds the "deviceImei" value used by
 * AppUtils.
 */
public final class WelfarePreferences {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
    }

    private static String getPrefsName(Context context) {
        return context.getPackageName() + "_welfare";
    }

    /**
     * put long
     *
     * @param context Context
     * @param key     key
     * @param value   value
     * @return true if succ, false if fail
     */
    public static boolean putLong(Context context, String key, long value) {
        try {
            // commit is synchronous and its result is returned. The result is false for a null
            // context, an empty key, a failed write, or an exception.
            return context != null && !TextUtils.isEmpty(key)
                    && getPrefs(context).edit().putLong(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * put String
     *
     * @param context Context
     * @param key     key
     * @param value   value
     */
    public static void putString(Context context, String key, String value) {
        try {
            if (context != null && !TextUtils.isEmpty(key)) {
                // Unlike putLong, the commit result is dropped, so a failed write is not reported.
                getPrefs(context).edit().putString(key, value).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get long
     *
     * @param context      Context
     * @param key          key
     * @param defaultValue defaultValue
     * @return value if success, default if failure
     */
    public static long getLong(Context context, String key, long defaultValue) {
        try {
            // Returns defaultValue for a null context, an empty key, or any error. A value stored
            // under the key with another type throws inside the try, so it also yields the
            // default.
            return context != null && !TextUtils.isEmpty(key) ?
                    getPrefs(context).getLong(key, defaultValue) : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * get String
     *
     * @param context      Context
     * @param key          key
     * @param defaultValue defaultValue
     * @return value if success, default if failure
     */
    public static String getString(Context context, String key, String defaultValue) {
        try {
            // Same rules as getLong. The "deviceImei" default of "" is what makes AppUtils create
            // a new identifier.
            return context != null && !TextUtils.isEmpty(key) ? getPrefs(context).getString(key, defaultValue) : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

}
