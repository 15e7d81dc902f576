/*
 * A LinkedHashMap in access order: each get or put moves its entry to the end, and after each
 * insert removeEldestEntry drops the head once size exceeds maxSize. With maxSize 2, putting a and
 * b, reading a, then putting c evicts b.
 */
package util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxSize entries that drops the least recently used one when full. Not
 * synchronized.
 */
public class BoundedCache<K, V> {

    private final int maxSize;
    private final LinkedHashMap<K, V> map;

    public BoundedCache(int maxSize) {
        this.maxSize = maxSize;
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > BoundedCache.this.maxSize;
            }
        };
    }

    public V get(K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }
}
