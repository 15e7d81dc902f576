/*
 * Maps a model and target size to a fetcher that loads the data later.
 */
package app.image;

import app.fetch.DataFetcher;

/**
 * Turns a model of type A into a fetcher of data of type B at the given size.
 */
public interface ModelLoader<A, B> {

	DataFetcher<B> buildLoadData(A model, int width, int height);
}
