package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (not served on Maven Central, and an ad service is not rebuilt):
 * no ad is ever requested or loaded, so no listener fires and every page opens without ads.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Does nothing, unlike the library.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
