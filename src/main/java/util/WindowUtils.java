/*
 * Static helpers, each setting one mode or flag on the Window passed in; they keep no state and
 * can be called in any order.
 */
package util;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings for the security screens.
 */
public class WindowUtils {

	/** Lets the window resize for the soft keyboard. */
	public static void adjustWindow(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/** Keeps the window out of screenshots and the recent-apps preview. */
	public static void setSecure(Window window) {
		window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}
}
