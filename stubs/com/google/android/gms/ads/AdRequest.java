package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served on Maven Central, and an ad service is not rebuilt):
 * no ad is ever requested or loaded, so no listener fires and every page opens without ads.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            // The device ID is ignored here.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
