/*
 * Creates model loaders from a context and options, and releases what it holds in teardown.
 */
package app.image;

import android.content.Context;

/**
 * Builds {@link ModelLoader}s; teardown releases what the factory holds.
 */
public interface ModelLoaderFactory<A, B> {

	ModelLoader<A, B> build(Context context, LoadOptions factories);

	void teardown();
}
