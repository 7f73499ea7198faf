/*
 * Stand-in for the ad SDK (an ad service is not rebuilt): it only holds the app context that the
 * application hands it.
 */
package com.liquid.adx.sdk;

import android.content.Context;

public class AdTool {
    private static final AdTool AD_TOOL = new AdTool();
    private Context context;

    public static AdTool getAdTool() {
        return AD_TOOL;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
