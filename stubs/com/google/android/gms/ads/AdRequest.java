package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest. It carries nothing: no ad service is
 * rebuilt here.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * The Builder offers only build(), while the SDK's Builder also takes keywords, test devices
     * and other targeting.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
