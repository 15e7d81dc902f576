package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (decompiled names kept: a() closed,
 * c() left the application, d() loaded, e() opened). No ad service is rebuilt here, so none of
 * these is ever called; subclasses override what they need.
 */
public abstract class AdListener {

    public void a() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
