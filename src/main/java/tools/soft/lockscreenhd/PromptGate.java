/*
 * Keeps a static call counter that decides, on each checkPrompt call from
 * HomeActivity.onActivityResult, whether a prompt is due. The static block sets the interval to 6
 * from API 14 on, otherwise 2, and init resets the counter to 0.
 */
package tools.soft.lockscreenhd;

import android.app.Activity;
import android.os.Build;

public class PromptGate {
	private static PromptGate instance = new PromptGate();

	private static int counter = 0;
	public static int interval = 2;
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interval = 6;
			counter = 2;
		}
	}

	private PromptGate() {
	}

	public static void init(Activity activity) {
		instance.prepare(activity);
		// This reset overrides the starting value of 2 set by the static block.
		counter = 0;
	}

	private boolean isOldDevice() {
		return false;
	}

	private void prepare(Activity activity) {
	}

	private boolean allowPrompt() {
		return true;
	}

	public static void checkPrompt(Activity activity) {
		shouldShowPrompt(activity);
	}

	private boolean allowPromptFirst() {
		return true;
	}

	private boolean allowPromptSecond() {
		return true;
	}

	/**
	 * With interval 6 after init, calls 6, 12, 18 and so on return false through skipPrompt. Every
	 * other call returns true, because allowPromptFirst always returns true.
	 */
	private static boolean shouldShowPrompt(Activity activity) {
		if (instance == null) {
			return false;
		}
		counter++;
		if (counter % interval == 0) {
			return instance.skipPrompt(activity);
		}
		if (counter % interval == 1 && instance.allowPromptSecond()) {
			return true;
		}
		if ((counter % interval == 5) && instance.isOldDevice()) {
			return true;
		}
		if ((((counter % interval == 3) && instance.allowPrompt()) || (instance.allowPromptFirst()))  ) {
			return true;
		}
		return instance.skipPrompt(activity);
	}

	private boolean skipPrompt(Activity activity) {
		return false;
	}

}
