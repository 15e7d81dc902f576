package app.loader;

import android.content.Context;

import java.io.InputStream;

import app.fetch.DataFetcher;
import app.fetch.StreamFetcher;
import app.image.ImageModel;
import app.image.LoadOptions;
import app.image.ModelCache;
import app.image.ModelLoader;
import app.image.ModelLoaderFactory;

/**
 * An {@link ModelLoader} to load {@link InputStream}s from
 * {@link ImageModel}s, optionally utilizing a {@link ModelCache}.
 */
public class StreamModelLoader implements ModelLoader<ImageModel, InputStream> {
	
	public static class StreamLoaderFactory implements ModelLoaderFactory<ImageModel, InputStream> {
		
		/**
		 * One cache with room for 500 entries per factory, shared by every loader that factory
		 * builds.
		 */
		private final ModelCache<ImageModel, ImageModel> cache = new ModelCache<ImageModel, ImageModel>(500);
		
		@Override
		public ModelLoader<ImageModel, InputStream> build(Context context, LoadOptions factories) {
			return new StreamModelLoader(cache);
		}

		@Override
		public void teardown() {
		}
	}

	private final ModelCache<ImageModel, ImageModel> cache;

	public StreamModelLoader(final ModelCache<ImageModel, ImageModel> cache) {
		this.cache = cache;
	}

	@Override
	public DataFetcher<InputStream> buildLoadData(ImageModel model, int width, int height) {
		// Check the cache... If we get a null we put our model in the cache
		ImageModel result = cache != null ? cache.get(model, 0, 0) : null;
		// On a miss the model is stored as its own value, so later equal models resolve to this
		// first instance. Without a cache the model is used as given.
		if (cache != null && result == null) {
			cache.put(model, 0, 0, model);
			result = model;
		}
		return new StreamFetcher(null == result ? model : result);// Create the data fetcher
	}
}
