/*
 * Creates each asset typeface once and reuses it from a static map keyed by asset path. The method
 * is synchronized, so concurrent callers get the same instance.
 */
package app.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the assets folder, one per file name.
 */
public class FontLoader {
	private static HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	public static synchronized Typeface getTypeface(Context context, String name) {
		Typeface typeface = cache.get(name);
		if (typeface == null) {
			// A missing asset makes createFromAsset throw, and nothing is cached.
			typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), name);
			cache.put(name, typeface);
		}
		return typeface;
	}
}
