/*
 * Callback that LockScreenService implements to stop itself once the overlay is gone.
 */
package app.control;

/**
 * Told when the lock screen overlay was closed.
 */
public interface CloseListener {
	void onClosed();
}
