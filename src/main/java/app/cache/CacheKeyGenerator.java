/*
 * Turns a cache key into a hex string of its SHA-256 digest and memoises the result in a bounded
 * cache of up to 1000 entries, so a repeated key skips hashing.
 */
package app.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import keys.CacheKey;
import util.BoundedCache;
import util.HexUtils;

class CacheKeyGenerator {

    private final BoundedCache<CacheKey, String> keyCache = new BoundedCache<>(1000);

    public String computeKey(CacheKey signature) {
        String computedKey;
        // The lock covers only the lookup and the store, not the hashing. Two threads that miss on
        // the same key may both hash it, and the later put replaces the earlier one.
        synchronized (keyCache) {
            computedKey = keyCache.get(signature);
        }
        if (computedKey == null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // The key feeds its own contents into the digest, and the hex form of the digest
                // bytes becomes the returned key.
                signature.updateDigest(digest);
                computedKey = HexUtils.toHex(digest.digest());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            synchronized (keyCache) {
                keyCache.put(signature, computedKey);
            }
        }
        return computedKey;
    }
}
