/*
 * Turns a text command into a playback action. Below API 19 it sends a music service command
 * broadcast; otherwise it sends a media-button key press and release, since sendMediaKeyEvent
 * returns true on every path.
 */
package app.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;

import app.helper.UiUtils;

/**
 * Sends commands to music players.
 */
public class MusicControl {

	/**
	 * Intent for music playback.
	 */
	private static final String M_EXTERNAL_MUSIC_PLAYBACK_BROADCAST_ACTION = "com.android.music.musicservicecommand";
	private static final String C_EXTERNAL_MUSIC_PLAYBACK_BROADCAST_COMMAND = "command";

	/**
	 * Send the command as a media button key press and release.
	 */
	@SuppressLint("InlinedApi")
	static boolean sendMediaKeyEvent(Context context, String cmd) {
		// Play/pause is the default, so an unrecognised command, or "pause" or "play" below API
		// 11, toggles playback.
		int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
		if (cmd.equals("togglepause"))
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
		else if (cmd.equals("pause") && UiUtils.sdkVersion >= 11)
			keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
		else if (cmd.equals("play") && UiUtils.sdkVersion >= 11)
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
		else if (cmd.equals("next"))
			keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
		else if (cmd.equals("previous"))
			keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;

		try {
			// The key-down event is stamped one millisecond before now and the key-up event at
			// now, so up follows down: an uptime of 5000 gives down at 4999 and up at 5000.
			long t = SystemClock.uptimeMillis() - 1;
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
			context.sendOrderedBroadcast(intent, null);

			intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			t = t + 1;
			intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
			context.sendOrderedBroadcast(intent, null);
		} catch (Exception e) {
			// Exceptions from building or sending the broadcasts are caught here, and the result
			// is true either way.
			return true;
		}
		return true;
	}

	/**
	 * Send a music command ("next", "previous", "play", "pause" or
	 * "togglepause") to music players.
	 */
	public static void sendMediaCommand(Context context, String cmd) {
		// Try the media key events first
		if (Build.VERSION.SDK_INT < 19 || !sendMediaKeyEvent(context, cmd)) {
			Intent i = new Intent(M_EXTERNAL_MUSIC_PLAYBACK_BROADCAST_ACTION);
			// The fallback sends "togglepause" in place of "play"; other commands, such as "next",
			// pass through unchanged.
			i.putExtra(C_EXTERNAL_MUSIC_PLAYBACK_BROADCAST_COMMAND, cmd.equals("play") ? "togglepause" : cmd);
			context.sendBroadcast(i);
		}
	}
}
