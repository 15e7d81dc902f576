/*
 * Reports home-key and recent-apps presses by listening for the system broadcast that closes
 * system dialogs and reading its "reason" extra. Call setListener before register, because
 * register and unregister do nothing until setListener has created the receiver.
 */
package app.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyListener {
	private Context context;
	private IntentFilter filter;
	private HomeKeyReceiver receiver;
	private HomeKeyCallback listener;
	
	
	public HomeKeyListener(Context context) {
		this.context = context;
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}
	/**
	 * Registers the receiver
	 */
	public void register(){
		if(receiver != null){
			context.registerReceiver(receiver, filter);
		}
	}
	/**
	 * Set the listener, for receiving callback method callback
	 * @param listener callback listeners
	 */
	public void setListener(HomeKeyCallback listener){
		this.listener = listener;
		receiver = new HomeKeyReceiver();
	}
	/**
	 * Unregisters the receiver
	 */
	public void unregister(){
		if(receiver != null){
			// Pair this with an earlier register, because Android's unregisterReceiver throws
			// IllegalArgumentException for a receiver that is not registered.
			context.unregisterReceiver(receiver);
		}
	}
	/**
	 * BroadcastReceiver listening system event
	 */
	class HomeKeyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
					|| intent.getStringExtra("reason") != null) {
				String reason = intent.getStringExtra("reason");
				if(listener == null)
					return;
				// Only the reasons "homekey" and "recentapps" reach the callback; any other reason
				// is ignored.
				if ("homekey".equals(reason)) {
					listener.onHomePressed();
				} else if ("recentapps".equals(reason)) {
					listener.onRecentAppsPressed();
				}
			}
		}
	}
}
