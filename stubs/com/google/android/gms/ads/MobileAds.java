/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (an ad service, not rebuilt): keeps the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String sAppId = null;

    /**
     * Only stores the id, where the real call also initializes the SDK.
     */
    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    public static String getAppId() {
        return sAppId;
    }
}
