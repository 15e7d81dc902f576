/*
 * Checks CacheKeyGenerator.computeKey. It turns a CacheKey into a lower-case hex digest, answers a
 * key equal to one already seen from its own cache without digesting it again, and gives null when
 * the key's digest step throws. Key counts its updateDigest calls, so the tests can tell a cache
 * hit from a fresh digest.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import org.junit.Test;

import keys.CacheKey;

public class LibraryPiecesTest {

    static final class Key implements CacheKey {
        final String id;
        int digests;

        Key(String id) {
            this.id = id;
        }

        @Override
        public void updateDigest(MessageDigest digest) throws UnsupportedEncodingException {
            digests++;
            // An empty id picks a charset name that doesn't exist, so getBytes throws
            // UnsupportedEncodingException; the last test uses this to make the digest fail.
            digest.update(id.getBytes(id.isEmpty() ? "no-such-charset" : "UTF-8"));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && id.equals(((Key) o).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    @Test
    public void computeKeyIsTheSha256OfTheKeyInLowerCaseHex() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                new CacheKeyGenerator().computeKey(new Key("abc")));
    }

    @Test
    public void anEqualKeyIsAnsweredFromTheCacheAndAFailedDigestGivesNull() {
        CacheKeyGenerator generator = new CacheKeyGenerator();
        Key first = new Key("abc"), equal = new Key("abc"), other = new Key("abd");
        String key = generator.computeKey(first);
        assertEquals(key, generator.computeKey(equal));
        // Zero calls proves the equal key was answered from the cache, since equals and hashCode
        // go by id alone.
        assertEquals(0, equal.digests);
        assertNotEquals(key, generator.computeKey(other));
        assertEquals(1, other.digests);

        // computeKey is expected to catch the exception raised for the empty id and return null
        // instead.
        assertNull(generator.computeKey(new Key("")));
    }
}
