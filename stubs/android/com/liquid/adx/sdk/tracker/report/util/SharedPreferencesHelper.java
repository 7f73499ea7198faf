/*
 * Stand-in for the ad SDK's preference store (an ad service is not rebuilt): the SDK's values,
 * such as local_used_time and agreement_time, read from its SharedPreferences file.
 */
package com.liquid.adx.sdk.tracker.report.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    public static final String FILE_NAME = "adx_sdk";
    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
