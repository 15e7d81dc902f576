package haibison.android.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the pattern helpers of the haibison lock pattern library, which cannot be had: own
 * code, written from its callers.
 */
public class LockPatternUtils {

    /** A stable digest of the pattern: the SHA-1 of its cell indices (row * 3 + column), in hex. */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] indices = new byte[pattern.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = (byte) (pattern.get(i).row * 3 + pattern.get(i).column);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(indices)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /** A random pattern of size distinct cells. */
    public static List<LockPatternView.Cell> genCaptchaPattern(int size) {
        List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();
        for (int i = 0; i < 9; i++) {
            cells.add(new LockPatternView.Cell(i / 3, i % 3));
        }
        Collections.shuffle(cells);
        // A size of 0 gives an empty list here, where the library throws
        // IndexOutOfBoundsException; both throw for sizes over 9.
        return new ArrayList<LockPatternView.Cell>(cells.subList(0, size));
    }
}
