/*
 * Keeps a receiver registered in code for screen on, screen off and the disable action while the
 * lock setting is on. Screen off starts LockScreenService when no lock is showing, or suspends the
 * overlay that is shown. Screen on restores any overlay instance that exists. The registered flag
 * stops repeated start commands from registering twice and lets onDestroy unregister only what was
 * registered.
 */
package tools.soft.lockscreenhd.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.control.LockScreenOverlay;
import app.helper.AppSettings;

/**
 * Runs while the lock is enabled: screen off shows the lock (or suspends the one on screen),
 * screen on restores it, and "com.lock.DISABLE" stops this service.
 */
public class ScreenRecieverService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LockScreenOverlay overlay = (LockScreenOverlay) LockScreenOverlay.getInstance();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Both must hold; if either the flag or the instance is missing, a new start of
				// LockScreenService shows the lock.
				if (LockScreenService.isShowing && overlay != null)
					overlay.suspend();
				else
					startService(new Intent(context, LockScreenService.class));
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (overlay != null)
					overlay.restore();
			} else if ("com.lock.DISABLE".equals(action)) {
				stopSelf();
			}
		}
	};
	private boolean registered = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Checked on every start, so a restart after the lock was turned off ends the service at
		// once.
		if (!AppSettings.getInstance(this).isLockEnabled()) {
			stopSelf();
			// Keeps a disabled service from being recreated.
			return START_NOT_STICKY;
		}
		if (!registered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction("com.lock.DISABLE");
			// From API 33 a receiver of the app's own broadcast must say it is not exported.
			if (Build.VERSION.SDK_INT >= 33)
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(receiver, filter);
			registered = true;
		}
		// SCREEN_ON and SCREEN_OFF reach only receivers registered in code, so the service has to
		// stay alive; START_STICKY asks the system to recreate it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (registered)
			unregisterReceiver(receiver);
		super.onDestroy();
	}
}
