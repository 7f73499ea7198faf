/*
 * Saves the application context in a static field when the app starts and hands it to AdTool.
 * getContext returns null if called before onCreate runs.
 */
package com.liquid.box;

import android.app.Application;
import android.content.Context;

import com.liquid.adx.sdk.AdTool;

public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AdTool.getAdTool().setContext(context);
    }

    public static Context getContext() {
        return context;
    }
}
