package com.google.android.gms.common.internal;

/**
 * Stand-in for Play services' base of certificate data (decompiled name s_2), which
 * app.telriro.CertificateHolder extends.
 */
public abstract class s_2 implements r_2 {
}
