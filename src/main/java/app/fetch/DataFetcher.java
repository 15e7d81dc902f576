/*
 * Contract for loading data that may block or fail with IOException, paired with cleanup to
 * release it.
 */
package app.fetch;

import java.io.IOException;

/**
 * Fetches data of type T; cleanup releases it when done.
 */
public interface DataFetcher<T> {

	T loadData() throws IOException;

	void cleanup();
}
