/*
 * Value object wrapping an image URL for use as a hash key; a null url makes equals and hashCode
 * throw NullPointerException.
 */
package app.image;

/**
 * An image given by its address (a URL); two models are equal when their addresses are.
 */
public class ImageModel {

	private final String url;

	public ImageModel(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageModel && url.equals(((ImageModel) o).url);
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}
}
