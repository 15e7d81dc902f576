/*
 * Listens for the track-change broadcasts of a fixed list of music players and passes each
 * broadcast's "track" extra to the subclass through onTitleChanged. register builds one filter
 * holding every action and registers this receiver once, and unregister removes it. The registered
 * flag makes a repeated call of either method do nothing.
 */
package app.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receives the track changes that music players broadcast and hands on the track title.
 */
public abstract class TitleListener extends BroadcastReceiver {

	/**
	 * Track change broadcasts of the common music players; each carries the title as "track".
	 */
	private static final String[] ACTIONS = {
			"com.android.music.metachanged",
			"com.android.music.playstatechanged",
			"com.spotify.music.metadatachanged",
			"com.htc.music.metachanged",
			"com.miui.player.metachanged",
			"com.sec.android.app.music.metachanged",
			"com.samsung.sec.android.MusicPlayer.metachanged",
			"com.sonyericsson.music.metachanged",
			"com.amazon.mp3.metachanged",
			"com.andrew.apollo.metachanged",
			"fm.last.android.metachanged" };

	/**
	 * Needed because unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, and registering twice would deliver each broadcast twice.
	 */
	private boolean registered = false;

	/**
	 * Called with the new track title, null when the broadcast had none.
	 */
	public abstract void onTitleChanged(String title);

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is never checked, so a play-state broadcast counts as a title change just
		// like a metadata one.
		onTitleChanged(intent.getStringExtra("track"));
	}

	public void register(Context context) {
		if (registered)
			return;
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS)
			filter.addAction(action);
		// The players are other apps, so from API 33 the receiver must be exported.
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		else
			context.registerReceiver(this, filter);
		registered = true;
	}

	public void unregister(Context context) {
		if (!registered)
			return;
		context.unregisterReceiver(this);
		registered = false;
	}
}
