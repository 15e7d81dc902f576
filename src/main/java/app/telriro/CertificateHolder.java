/*
 * Holds a certificate's bytes and tests equality against an r_2 object by first comparing its w0()
 * value with a cached hash, then unwrapping its j0() bytes and comparing them byte for byte with
 * getCertBytes().
 */
package app.telriro;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.r_2;
import com.google.android.gms.common.internal.s_2;

import remote.ObjectWrappers;
import app.remote.ObjectWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class CertificateHolder extends s_2 {
    /**
     * ISO-8859-1 maps each char up to U+00FF to one byte and every Java platform must support it,
     * so the exception cannot occur.
     */
    protected static byte[] toLatin1Bytes(String string) {
        try {
            return string.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private int hashCode;

    protected CertificateHolder(byte[] bytes) {
        // Any other length throws IllegalArgumentException before the hash is cached.
        Preconditions.checkArgument(bytes.length == 25);
        hashCode = Arrays.hashCode(bytes);
    }

    abstract byte[] getCertBytes();

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj != null) {
                if (obj instanceof r_2) {
                    r_2 that = (r_2) obj;
                    // Differing hash values reject the object without unwrapping its bytes.
                    if (that.w0() != hashCode()) {
                        return false;
                    }
                    ObjectWrapper thatBytesWrapped = that.j0();
                    if (thatBytesWrapped == null) {
                        return false;
                    }
                    byte[] thatBytes = (byte[]) ObjectWrappers.unwrap(thatBytesWrapped);
                    return Arrays.equals(getCertBytes(), thatBytes);
                }
            }
            return false;
        } catch (RemoteException e) {
            Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            return false;
        }
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public final ObjectWrapper j0() {
        return ObjectWrappers.wrap(getCertBytes());
    }

    @Override
    public final int w0() {
        return hashCode();
    }
}
