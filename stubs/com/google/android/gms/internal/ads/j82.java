package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the Google Mobile Ads SDK's banner implementation behind AdView (decompiled name
 * j82). It only holds the listener, sizes and ad unit id it is given: no ad service is rebuilt
 * here, so no ad ever loads.
 */
public class j82 {

    private AdListener adListener;
    private AdSize[] adSizes;
    private String adUnitId;

    public final void a(AdListener adListener) {
        this.adListener = adListener;
    }

    public final void a(AdSize[] adSizes) {
        this.adSizes = adSizes;
    }

    public final void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final AdListener b() {
        return adListener;
    }

    /** The first size set, or null when none is. */
    public final AdSize c() {
        return adSizes != null && adSizes.length > 0 ? adSizes[0] : null;
    }

    public final String e() {
        return adUnitId;
    }
}
