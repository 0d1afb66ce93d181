/*
 * Opens the app-private SharedPreferences file named after the package plus a fixed suffix; the
 * permission dialog stores its confirmation flag here.
 */
package com.cn21.welfare.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static SharedPreferences getDefaultPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_prefrences",
                Context.MODE_PRIVATE);
    }

}
