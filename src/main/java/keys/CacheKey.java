/*
 * Implementations write their identifying bytes into a MessageDigest, so equal keys must feed in
 * the same bytes.
 */
package keys;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A key of the cache: feeds its identity into a digest. It is also used as a map key, so
 * implementations define equals and hashCode.
 */
public interface CacheKey {
    void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
