/*
 * Checks CertificateHolder.equals against other holders and against r_2 remotes. holder overrides
 * getCertBytes to return the given bytes. remote builds an r_2 whose w0 gives a hash or throws
 * RemoteException and whose j0 gives a wrapper. The rule under test is that objects are equal only
 * when the other side reports the same hash and then gives the same bytes; a failed remote call,
 * missing bytes or an object of another type gives false.
 */
package app.telriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.os.RemoteException;

import com.google.android.gms.common.internal.r_2;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.remote.ObjectWrapper;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private static CertificateHolder holder(byte[] bytes) {
        return new CertificateHolder(bytes) {
            @Override
            byte[] getCertBytes() {
                return bytes;
            }
        };
    }

    private static r_2 remote(int hash, ObjectWrapper bytes, boolean fails) {
        return new r_2() {
            @Override
            public int w0() throws RemoteException {
                if (fails) {
                    throw new RemoteException("gone");
                }
                return hash;
            }

            @Override
            public ObjectWrapper j0() {
                return bytes;
            }
        };
    }

    @Test
    public void holdersOfTheSameBytesAreEqual() {
        // The string has 25 characters, the last one above ASCII, and the test expects the
        // resulting bytes to serve as a holder's certificate.
        byte[] bytes = CertificateHolder.toLatin1Bytes("0123456789abcdefghijklmn\u00ff");
        assertEquals(holder(bytes), holder(bytes.clone()));
    }

    @Test
    public void equalsNeedsTheSameHashThenTheSameBytes() {
        byte[] bytes = new byte[25];
        Arrays.fill(bytes, (byte) 40);
        CertificateHolder holder = holder(bytes);
        byte[] sameHash = bytes.clone();
        // Under a 31-based polynomial hash over the bytes, adding 1 to byte 23 adds 31, and taking
        // 31 from byte 24 (40 to 9) removes it again. The hash therefore matches while the bytes
        // differ, and the next assertion checks that the hashes match.
        sameHash[23] += 1;
        sameHash[24] -= 31;
        byte[] otherHash = bytes.clone();
        otherHash[0] = 41;
        assertEquals(holder.hashCode(), holder(sameHash).hashCode());
        assertNotEquals(holder, holder(sameHash));
        assertNotEquals(holder, holder(otherHash));
        // The hash is the same, but j0 gives null, so there are no bytes to compare.
        assertFalse(holder.equals(remote(holder.hashCode(), null, false)));
        // The remote would give the right bytes, but its w0 throws, which equals must treat as
        // unequal rather than let through.
        assertFalse(holder.equals(remote(holder.hashCode(), holder.j0(), true)));
        assertFalse(holder.equals(bytes));
        assertFalse(holder.equals(null));
    }
}
