package com.google.android.gms.common.internal;

import android.os.RemoteException;

import app.remote.ObjectWrapper;

/**
 * Stand-in for Play services' certificate data interface (decompiled name r_2): w0() is the
 * certificate's hash, j0() its bytes wrapped.
 */
public interface r_2 {

    int w0() throws RemoteException;

    ObjectWrapper j0() throws RemoteException;
}
