package resource;

/**
 * A resource of type T held by app.cache.ResourceCache.
 */
public interface CachedResource<T> {
}
