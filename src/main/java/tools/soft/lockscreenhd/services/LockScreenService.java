/*
 * Hosts one LockScreenOverlay for the service's lifetime. Each start command creates it if needed
 * and shows it, the overlay's close callback stops the service, and onDestroy removes an overlay
 * that is still attached. START_STICKY lets the system restart the service after it is killed, and
 * that restart shows the lock again.
 */
package tools.soft.lockscreenhd.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.control.CloseListener;
import app.control.LockScreenOverlay;

/**
 * Shows the lock screen overlay, also for the "preview" extra, and stops once it is closed.
 */
public class LockScreenService extends Service implements CloseListener {

	/**
	 * True while the lock screen is on screen; LockScreenOverlay keeps it up to date.
	 */
	public static boolean isShowing = false;
	private LockScreenOverlay overlay;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (overlay == null)
			overlay = new LockScreenOverlay(this, this);
		// An overlay already attached is only made visible again.
		overlay.show();
		return START_STICKY;
	}

	@Override
	public void onClosed() {
		// Ends the service after a normal close; onDestroy then finds the overlay already closed.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		// Stopped while the overlay is still attached (BlankActivity after confirmed
		// credentials): take the window away without notifying.
		if (overlay != null)
			overlay.close(false);
		super.onDestroy();
	}
}
