/*
 * Checks StreamModelLoader, which turns an ImageModel into a DataFetcher of the model's bytes and
 * can swap the model through a ModelCache first. Each test writes four known bytes to a temporary
 * file, loads them back through the loader's fetcher and compares them. read always calls cleanup
 * after loadData, even when reading fails.
 */
package app.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.fetch.DataFetcher;
import app.image.ImageModel;
import app.image.ModelCache;

public class LibraryPiecesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final byte[] BYTES = {1, 2, 3, 4};

    private String fileUrl() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), BYTES);
        return file.toURI().toString();
    }

    private static byte[] read(DataFetcher<InputStream> fetcher) throws Exception {
        try {
            return fetcher.loadData().readAllBytes();
        } finally {
            fetcher.cleanup();
        }
    }

    @Test
    public void aFactoryLoaderFetchesTheModelsBytes() throws Exception {
        DataFetcher<InputStream> fetcher = new StreamModelLoader.StreamLoaderFactory().build(null, null)
                .buildLoadData(new ImageModel(fileUrl()), 100, 100);
        assertArrayEquals(BYTES, read(fetcher));
    }

    @Test
    public void aCacheHitFetchesTheCachedModelAMissStoresTheModelAndNoCacheUsesItAsGiven() throws Exception {
        ModelCache<ImageModel, ImageModel> cache = new ModelCache<>(10);
        StreamModelLoader loader = new StreamModelLoader(cache);
        // The key names a file that doesn't exist, so the bytes can only come back if the loader
        // fetches the cached model instead.
        cache.put(new ImageModel("file:/no/such/file"), 0, 0, new ImageModel(fileUrl()));
        assertArrayEquals(BYTES, read(loader.buildLoadData(new ImageModel("file:/no/such/file"), 50, 50)));

        ImageModel missed = new ImageModel(fileUrl());
        assertArrayEquals(BYTES, read(loader.buildLoadData(missed, 50, 50)));
        // The miss was stored as the very model given. The lookup uses a new model with the same
        // URL at sizes 0, 0, although the load asked for 50 by 50, so the entry must be found
        // under those sizes.
        assertSame(missed, cache.get(new ImageModel(missed.getUrl()), 0, 0));

        // With a null cache the model is fetched exactly as given.
        assertArrayEquals(BYTES, read(new StreamModelLoader(null).buildLoadData(new ImageModel(fileUrl()), 1, 1)));
    }
}
