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
	 * LockScreenOverlay ignores this and the other view setters below while no lock screen view is
	 * attached.
	 */
	public void setDimmed(boolean dimmed);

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

	public void setOpacity(float opacity);

	/**
	 * The only shown implementation forwards this to the view's bluetooth indicator.
	 */
	public void setAnimating(boolean animated);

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

	void setTouchEnabled(boolean enabled);

}
