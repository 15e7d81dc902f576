package com.google.android.gms.common.internal;

/**
 * Stand-in for Play services' Preconditions (decompiled name j_2): a(boolean) is checkArgument.
 */
public final class j_2 {

    public static void a(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
