/*
 * Pluggable encoding of a lock pattern: hash gives the chars to store and decode rebuilds the cell
 * list from them, so decoding a hash must give the same pattern back.
 */
package util;

import android.content.Context;

import haibison.android.lockpattern.widget.LockPatternView.Cell;

import java.util.List;

/**
 * Turns a pattern into the characters that are saved and back. The callers hold one only as an
 * option: while none is set they save and compare LockPatternUtils.patternToSha1(cells) instead.
 */
public interface PatternHasher {

	char[] hash(Context context, List<Cell> pattern);

	List<Cell> decode(Context context, char[] saved);
}
