package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener. d() and e() keep their decompiled names:
 * the app's overrides only call super, so nothing shows which callbacks they are. No ad service is
 * rebuilt here, so none of these is ever called; subclasses override what they need.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
