package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's logging helper (decompiled name xl).
 */
public final class xl {

    private static final String TAG = "Ads";

    public static void b(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
