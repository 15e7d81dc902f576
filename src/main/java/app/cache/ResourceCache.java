/*
 * Declares a cache of resources loaded by key, with a default-value variant, clearing, a size
 * limit and a load callback.
 */
package app.cache;

import keys.CacheKey;
import resource.CachedResource;

public interface ResourceCache {
    CachedResource<?> load(CacheKey key);
    CachedResource<?> loadWithDefault(CacheKey key, CachedResource<?> defaultValue);
    void clear();
    void setMaxSize(int maxSize);
    void setLoadListener(LoadCallback listener);

    interface LoadCallback {
        void onResult(CachedResource<?> result);
    }
}
