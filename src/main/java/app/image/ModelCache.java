/*
 * Caches loaded results per model and requested size by wrapping each triple in a ModelKey and
 * delegating to BoundedCache, which evicts the least recently used entry once more than size
 * entries exist. A new key object is built on every get and put, so keys match by equality, not
 * identity.
 */
package app.image;

import util.BoundedCache;

/**
 * A bounded, least recently used cache of values of type B keyed by a model of type A and a
 * width and height.
 */
public class ModelCache<A, B> {

	private static final class ModelKey {
		private final Object model;
		private final int width;
		private final int height;

		ModelKey(Object model, int width, int height) {
			this.model = model;
			this.width = width;
			this.height = height;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ModelKey)) {
				return false;
			}
			ModelKey other = (ModelKey) o;
			return width == other.width && height == other.height && model.equals(other.model);
		}

		@Override
		public int hashCode() {
			// Standard 31-multiplier hash; for example model hash 1, width 2, height 3 gives 31 *
			// (31 + 2) + 3 = 1026.
			return 31 * (31 * model.hashCode() + width) + height;
		}
	}

	private final BoundedCache<ModelKey, B> cache;

	public ModelCache(int size) {
		cache = new BoundedCache<ModelKey, B>(size);
	}

	public B get(A model, int width, int height) {
		return cache.get(new ModelKey(model, width, height));
	}

	public void put(A model, int width, int height, B value) {
		cache.put(new ModelKey(model, width, height), value);
	}
}
