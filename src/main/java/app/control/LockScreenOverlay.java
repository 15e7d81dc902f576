package app.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import tools.soft.lockscreenhd.services.LockScreenService;
import tools.soft.lockscreenhd.widget.EmptyLayout;
import tools.soft.lockscreenhd.widget.LockerView;

import app.helper.AppSettings;
import app.helper.UiUtils;

/**
 * Lock screen overlay class. This provides basic lock screen management routines.
 */
public class LockScreenOverlay implements LockController {

	/**
	 * Runs once per show or restore cycle, guarded by flagsApplied. It narrows the window flags to
	 * those saved before FLAG_KEEP_SCREEN_ON was added, so the screen may time out again.
	 */
	private Runnable restoreTask = new Runnable() {

		@Override
		public void run() {

			// Check whether the lockscreen is to be displayed
			if (!LockScreenService.isShowing)
				return;

			// Check if the flags were applied
			if (flagsApplied)
				return;

			// Check for missing parameters
			if (layoutParams == null)
				return;

			// Check for a missing window manager
			if (windowManager == null)
				return;

			// Stop the procedure if the flags are missing
			if (savedFlags == 0)
				return;

			// savedFlags never contains FLAG_KEEP_SCREEN_ON, so the AND clears it and keeps only
			// flags present in both.
			layoutParams.flags = savedFlags & layoutParams.flags;
			flagsApplied = true;
			updateLayout(layoutParams);

		}
	};

	private static LockController instance;
	private boolean keyguardMode = false;
	private boolean flagsApplied = false;
	private CloseListener listener;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private LockerView lockerView;
	private Context context;
	private AppSettings settings;
	private boolean soundEnabled;
	private Handler handler = new Handler();
	/**
	 * Window flags captured just before FLAG_KEEP_SCREEN_ON is added. 0 means the params were
	 * never built, and both restore paths stop on it.
	 */
	int savedFlags = 0;

	/**
	 * Constructor for the lock screen.
	 */
	public LockScreenOverlay(Context context, CloseListener listener) {
		this.context = context;
		this.listener = listener;

		settings = AppSettings.getInstance(context.getApplicationContext());
		settings.refresh();
		soundEnabled = settings.isSoundEnabled();
	}

	@SuppressLint("NewApi")
	private LayoutParams createLayoutParams(boolean applyBrightness) {

		// Create lock screen layout parameters
		int layoutType = WindowManager.LayoutParams.TYPE_PHONE;
		// From API 26 (O), overlay windows must use TYPE_APPLICATION_OVERLAY instead of
		// TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				layoutType,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.CENTER;
		params.x = 0;
		params.y = 0;

		// Check if within the keyguard mode
		keyguardMode = !settings.isKeyguardModeBlocked() && settings.isKeyguardModeEnabled()
				&& !settings.isKeyguardModeOverridden();
		// Keyguard mode switches back to TYPE_PHONE, but only below API 26, which refuses it.
		if (keyguardMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			params.type = WindowManager.LayoutParams.TYPE_PHONE;

		if (UiUtils.sdkVersion >= 19) {

			// Immersive system UI flags
			int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			if (keyguardMode)
				flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

			params.systemUiVisibility = flags;

			// Use the larger side of the real display size as height
			Point realSize = new Point();
			// windowManager must already be set; show() assigns it before building these params.
			windowManager.getDefaultDisplay().getRealSize(realSize);
			params.width = LayoutParams.MATCH_PARENT;
			// Height takes the longer side, e.g. 1080x1920 gives 1920 in either orientation.
			params.height = realSize.y > realSize.x ? realSize.y : realSize.x;

			params.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;

			// Hardware acceleration and translucent status bar
			params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}

		// Adjust layout parameters according to SDK version
		if (UiUtils.sdkVersion >= 14 && UiUtils.sdkVersion <= 18) {

			params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			params.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
			params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

			// Extra layout flags in keyguard mode
			if (UiUtils.sdkVersion >= 16 && keyguardMode)
				params.systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

		} else if (UiUtils.sdkVersion >= 11) {
			params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		}

		// This replaces the CENTER gravity set above.
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		// Order matters: savedFlags records every flag except FLAG_KEEP_SCREEN_ON, which the
		// restore task later strips by masking with it.
		params.flags = (savedFlags = params.flags) | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		params.windowAnimations = android.R.style.Animation_Toast;

		// Check if brightness needs to be applied
		if (!UiUtils.SystemSettings.isAutoBrightness(context) && applyBrightness)
			params.screenBrightness = UiUtils.SystemSettings.getScreenBrightness(context);

		// Save the layout parameters
		layoutParams = params;
		// Building params also updates keyguardMode as a side effect.
		return layoutParams;
	}

	/**
	 * Return the controller for the existing lock screen overlay.
	 */
	public static LockController getInstance() {
		return instance;
	}

	@Override
	public void dismiss() {
		if (lockerView != null)
			lockerView.resetPage();
	}

	@Override
	public void setDragOffset(float offset) {
		if (lockerView != null)
			lockerView.onDragOffset(offset);
	}

	@Override
	public void updateLayout(LayoutParams params) {

		// Change layout parameters of the window
		layoutParams = params;

		// Check for missing parameters
		if (lockerView == null || windowManager == null)
			return;

		// Params are stored even when no view is attached, but show() replaces them when it builds
		// the window.
		windowManager.updateViewLayout(lockerView, layoutParams);
	}

	@Override
	public void setVisible(boolean visible) {

		// Check if we have a viewer
		if (lockerView == null)
			return;

		// Apply the visibility
		LockScreenService.isShowing = visible;
		lockerView.setVisibility(visible ? View.VISIBLE : View.GONE);

		if (visible) {
			// Reset the controls and the page
			EmptyLayout.getInstance().enableButtons();

			// Showing again always returns to the default page.
			dismiss();
		}
	}

	@Override
	public void show() {

		// Check whether already visible
		if (lockerView != null && windowManager != null) {
			// Already attached, so only make it visible; adding the view again would create a
			// second window.
			setVisible(true);
			return;
		}

		// Set visibility flags
		LockScreenService.isShowing = true;
		// getInstance() returns the most recently shown overlay; close() does not clear it.
		instance = this;

		// Create view and add it to window manager
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		lockerView = LockerView.create(context);
		windowManager.addView(lockerView, createLayoutParams(true));
		lockerView.initialize();

		// Setup restore task
		handler.removeCallbacks(restoreTask);
		// After 30 s the restore task drops FLAG_KEEP_SCREEN_ON.
		handler.postDelayed(restoreTask, 30000);

	}

	@Override
	public void setSilentVisible(boolean visible) {
		if (lockerView == null)
			return;
		lockerView.setSilentVisible(visible);
	}

	@Override
	public WindowManager getWindowManager() {
		return windowManager;
	}

	@SuppressLint("NewApi")
	@Override
	public void close(boolean notify) {

		if (windowManager != null) {

			if (lockerView != null) {

				if (soundEnabled)
					UiUtils.FeedbackUtil.playSound(context);

				lockerView.release();

				// System UI visibility is reset to 0 and pushed to the window before the view is
				// removed.
				if (UiUtils.sdkVersion >= 14) {
					layoutParams.systemUiVisibility = 0;
					windowManager.updateViewLayout(lockerView, layoutParams);
				}

				windowManager.removeView(lockerView);
				lockerView = null;
			}

			// Both fields end null, so the next show() builds a fresh view and params.
			windowManager = null;
		}

		// Cancel any pending restore and reset flagsApplied so the next cycle can apply the flags
		// again.
		handler.removeCallbacks(restoreTask);
		this.flagsApplied = false;
		LockScreenService.isShowing = false;

		if (listener != null && notify)
			listener.onClosed();
	}

	@Override
	public AppSettings getSettings() {
		return settings;
	}

	@Override
	public void setRotateVisible(boolean visible) {
		if (lockerView != null)
			lockerView.setRotateVisible(visible);
	}

	@Override
	public LayoutParams getLayoutParams() {
		return layoutParams;
	}

	@Override
	public void setBluetoothVisible(boolean visible) {
		if (lockerView != null)
			lockerView.setBluetoothVisible(visible);
	}

	/**
	 * Check whether the current lock screen is in keyguard mode.
	 */
	public boolean isKeyguardMode() {
		return keyguardMode;
	}

	/**
	 * Restore the lockscreen appearence and state.
	 */
	public void restore() {

		// Check if we have a viewer
		if (lockerView == null)
			return;

		// Collapse panel if possible
		if (EmptyLayout.getInstance() != null)
			EmptyLayout.getInstance().collapsePanel();

		lockerView.onScreenOn();
		lockerView.resetPage();

		// Check whether window manager has the layout parameters
		if (layoutParams == null || windowManager == null)
			return;

		// Stop if no flags were saved
		if (savedFlags == 0)
			return;

		// Turns keep-screen-on back on. The task posted below removes it again after 10 s.
		layoutParams.flags = savedFlags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		updateLayout(layoutParams);

		handler.removeCallbacks(restoreTask);
		// The task returns early while flagsApplied is true, so it must be cleared here.
		this.flagsApplied = false;
		handler.postDelayed(restoreTask, 10000);

	}

	/**
	 * Suspend the lock screen.
	 */
	public void suspend() {
		if (lockerView != null)
			lockerView.onScreenOff();
	}

}
