package app.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * System signal monitor.
 */
public class SignalMonitor {

	/**
	 * Signal monitor callback interface.
	 */
	public static interface Callback {
		/**
		 * Called when the battery state was changed.
		 */
		void onBatteryChanged(int status, int level);

		/**
		 * Called when the network connectivity has changed.
		 */
		void onConnectivityChanged();

		/**
		 * Called when the signal was changed.
		 */
		public void onSignalChanged(int signal, int simState);

		/**
		 * Called when the time has changed.
		 */
		public void onTimeChanged();

		/**
		 * Check whether network is monitored.
		 */
		boolean isNetworkMonitored();
	}

	/**
	 * These codes only select a case in the handler below; any other code is ignored.
	 */
	private static final int MSG_SIGNAL_CHANGED = 300;
	private static final int MSG_TIME_CHANGED = 301;
	private static final int MSG_BATTERY_CHANGED = 302;
	private static final int MSG_CONNECTIVITY_CHANGED = 303;

	/**
	 * With no arguments the handler binds to the constructing thread's Looper, so every callback
	 * runs on that thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BATTERY_CHANGED:
				onBatteryChanged(msg.arg1, msg.arg2);
				break;
			case MSG_SIGNAL_CHANGED:
				onSignalChanged(msg.arg1, msg.arg2);
				break;
			case MSG_TIME_CHANGED:
				onTimeChanged();
				break;
			case MSG_CONNECTIVITY_CHANGED:
				onConnectivityChanged();
				break;
			}

		}
	};

	private IntentFilter filter;
	private final Context context;
	private BroadcastReceiver receiver;
	private TelephonyManager telephony;
	private SignalStrengthListener signalListener;
	private final Callback callback;

	/**
	 * Construct default signal monitor using given callback.
	 */
	public SignalMonitor(Context context, Callback callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Create default filter intent
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// Use network related features if needed
		if (this.callback.isNetworkMonitored()) {
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			// The phone listener is registered here at construction, not in register(); unregister()
			// removes it.
			signalListener = new SignalStrengthListener();
			telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}

		// Create the broadcast receiver
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();

				// First identify connectivity changes and send message
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
						|| WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
					handler.sendMessage(handler.obtainMessage(MSG_CONNECTIVITY_CHANGED));
					return;
				}

				// Identify time changed broadcasts
				if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
						|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
					handler.sendMessage(handler.obtainMessage(MSG_TIME_CHANGED));
					return;
				}

				// Check for battery intent
				if (!Intent.ACTION_BATTERY_CHANGED.equals(action))
					return;

				// Missing extras fall back to BATTERY_STATUS_UNKNOWN and level 0.
				final int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
				final int level = intent.getIntExtra("level", 0);

				// Send the battery state
				handler.sendMessage(handler.obtainMessage(MSG_BATTERY_CHANGED, status, level));
			}
		};
	}

	/**
	 * Get the telephony manager.
	 */
	public TelephonyManager getTelephony() {
		return telephony;
	}

	/**
	 * Called when the battery state had changed. Default implementation notifies
	 * the callback.
	 */
	protected void onBatteryChanged(int status, int level) {
		callback.onBatteryChanged(status, level);
	}

	/**
	 * Called when connectivity settings were changed. Default implementation
	 * simply notifies the callback.
	 */
	protected void onConnectivityChanged() {
		callback.onConnectivityChanged();
	}

	/**
	 * Called when the signal is changed.
	 * 
	 * @param signal
	 *            Signal strength.
	 * @param simState
	 *            SIM state.
	 */
	protected void onSignalChanged(int signal, int simState) {
		callback.onSignalChanged(signal, simState);
	}

	/**
	 * Called when the time has changed.
	 */
	protected void onTimeChanged() {
		callback.onTimeChanged();
	}

	/**
	 * Register the receiver.
	 */
	public void register() {
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Remove the registered receiver.
	 */
	public void unregister() {
		// Unregistering a receiver that is not registered throws. Swallowing it makes a call
		// without a prior register() a no-op.
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception ex) {
			// Just in case we fail on unregister
		}
		if (signalListener != null) {
			telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	class SignalStrengthListener extends PhoneStateListener {

		int strength;

		private int toPercent(int gsmSignal) {
			// GSM strength runs 0..31, with 99 meaning unknown; unknown maps to -1.
			if (gsmSignal == 99)
				return -1;
			// Float division, then truncation: 15 gives 48 (48.38), 31 gives 100, 0 gives 0.
			return (int) ((gsmSignal / 31f) * 100);
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// Non-GSM readings send no message.
			if (signalStrength.isGsm() && handler != null) {
				strength = signalStrength.getGsmSignalStrength();

				// Change the signal percentage
				handler.sendMessage(handler.obtainMessage(MSG_SIGNAL_CHANGED, toPercent(strength),
						telephony.getSimState()));
			}
		}
	}

}
