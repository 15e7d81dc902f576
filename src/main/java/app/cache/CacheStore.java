/*
 * Declares a file store addressed by cache keys, with filtered removal and a factory that builds
 * stores.
 */
package app.cache;

import java.io.File;

import keys.CacheKey;

public interface CacheStore {
    interface EntryFilter {
        boolean accept(File file);
    }

    File getFile(CacheKey key);
    void remove(CacheKey key);
    void removeFiltered(CacheKey key, EntryFilter filter);

    interface StoreFactory {
        CacheStore create();
    }
}
