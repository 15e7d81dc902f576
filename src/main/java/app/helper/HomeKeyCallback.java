/*
 * Two callbacks, one for the home key and one for the recent-apps key.
 */
package app.helper;

/**
 * Callback of HomeKeyListener.
 */
public interface HomeKeyCallback {
	void onHomePressed();

	void onRecentAppsPressed();
}
