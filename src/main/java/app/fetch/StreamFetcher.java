/*
 * Fetches the bytes at an ImageModel's URL as a stream; loadData opens it and keeps it so cleanup
 * can close it later.
 */
package app.fetch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.image.ImageModel;

/**
 * Opens the stream at an {@link ImageModel}'s address.
 */
public class StreamFetcher implements DataFetcher<InputStream> {

	private final ImageModel model;
	private InputStream stream;

	public StreamFetcher(ImageModel model) {
		this.model = model;
	}

	@Override
	public InputStream loadData() throws IOException {
		// Each call replaces the held stream, so cleanup closes only the most recent one.
		stream = new URL(model.getUrl()).openStream();
		return stream;
	}

	@Override
	public void cleanup() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Nothing to do: the stream is dropped either way.
			}
			// Clearing the field makes a second cleanup do nothing.
			stream = null;
		}
	}
}
