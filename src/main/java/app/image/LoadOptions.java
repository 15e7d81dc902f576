package app.image;

/**
 * Options handed to {@link ModelLoaderFactory#build}.
 */
public class LoadOptions {
}
