package app.control;

import android.view.WindowManager;

import app.helper.AppSettings;

/**
 * Interface via which external services can manipulate the elements provided by
 * the lock screen.
 */
public interface LockController {
	/**
	 * Terminate the lock screen.
	 */
	void close(boolean notify);

	/**
	 * Shows or hides the rotation icon of the status bar. LockScreenOverlay ignores this and the
	 * other view setters below while no lock screen view is attached.
	 */
	public void setRotateVisible(boolean visible);

	/**
	 * Return the window manager layout parameters for the lock screen being
	 * controlled.
	 */
	public WindowManager.LayoutParams getLayoutParams();

	/**
	 * Return the lock screen window manager.
	 */
	public WindowManager getWindowManager();

	/**
	 * Get the application settings.
	 */
	public AppSettings getSettings();

	/**
	 * Trigger the dismissal of the lock screen.
	 */
	public void dismiss();

	/**
	 * Hands on how far the slide-up panel is dragged; while it is, the pages do not swipe.
	 */
	public void setDragOffset(float offset);

	/**
	 * Shows or hides the Bluetooth icon of the status bar.
	 */
	public void setBluetoothVisible(boolean visible);

	/**
	 * Update the lock screen layout parameters.
	 */
	public void updateLayout(WindowManager.LayoutParams params);

	/**
	 * Set the lock screen visibility.
	 */
	public void setVisible(boolean visible);

	/**
	 * Show the lock screen.
	 */
	void show();

	/**
	 * Shows or hides the silent icon of the status bar.
	 */
	void setSilentVisible(boolean visible);

}
