/*
 * SparseArray with a capacity constructor; int keys avoid boxing.
 */
package collection;

import android.util.SparseArray;

/**
 * Map from int keys to values; get returns null for a missing key.
 */
public class IntMap<V> extends SparseArray<V> {
	public IntMap(int capacity) {
		super(capacity);
	}
}
