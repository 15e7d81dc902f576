/*
 * Stores the lock screen's settings in the private preferences file "lock_settings", one key per
 * setting, each with a default that holds until a value is saved. getInstance hands out one shared
 * object per application context. Setters all go through put, which picks the typed editor call
 * and writes asynchronously. Getters read the held SharedPreferences object directly, so a value
 * set in this process is seen by the next getter. refresh fetches that object again.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Application settings, one preference key per setting. The lock screen runs in a service, so
 * every getter reads through to the preferences and sees what the settings screens saved.
 */
public class AppSettings {

	/**
	 * Replaced by getInstance whenever the application context differs from the one it holds.
	 */
	private static AppSettings instance;
	private Context context;
	private SharedPreferences prefs;

	private AppSettings(Context context) {
		this.context = context;
		// prefs must be set before any getter or put runs, so the constructor loads it.
		refresh();
	}

	public static synchronized AppSettings getInstance(Context context) {
		Context app = context.getApplicationContext();
		// One instance per application object (a process has one; a test host makes a new one)
		if (instance == null || instance.context != app)
			instance = new AppSettings(app);
		return instance;
	}

	/**
	 * Re-reads the stored settings.
	 */
	public void refresh() {
		// MODE_PRIVATE limits the file to this app.
		prefs = context.getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
	}

	/**
	 * Chooses the editor call from the runtime type: Boolean and Integer get their own puts,
	 * anything else is cast to String, so another type throws ClassCastException. A null value
	 * reaches putString, which removes the key.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else
			editor.putString(key, (String) value);
		// apply writes to disk in the background and returns at once; this process sees the new
		// value immediately.
		editor.apply();
	}

	// Clock

	public int getTimeColor() {
		return prefs.getInt("time_color", Color.WHITE);
	}

	public void setTimeColor(int color) {
		put("time_color", color);
	}

	public int getDateColor() {
		return prefs.getInt("date_color", Color.WHITE);
	}

	public void setDateColor(int color) {
		put("date_color", color);
	}

	public boolean isHourFormatEnabled() {
		return prefs.getBoolean("hour_format", false);
	}

	public void setHourFormatEnabled(boolean enabled) {
		put("hour_format", enabled);
	}

	public String getDateFormat() {
		// Date pattern letters for weekday, month and day, with a trailing space; no setter exists
		// here, so this default is what is read until the key holds a value.
		return prefs.getString("date_format", "EEEE, MMMM dd ");
	}

	// Status and slider

	public String getSliderText() {
		return prefs.getString("slider_text", "slide to unlock");
	}

	public void setSliderText(String text) {
		put("slider_text", text);
	}

	public boolean isMyStatusShown() {
		return prefs.getBoolean("my_status", false);
	}

	public void setMyStatusShown(boolean shown) {
		put("my_status", shown);
	}

	public int getStatusColor() {
		return prefs.getInt("status_color", Color.WHITE);
	}

	public void setStatusColor(int color) {
		put("status_color", color);
	}

	public String getLockName() {
		return prefs.getString("lock_name", "My Status");
	}

	public void setLockName(String name) {
		put("lock_name", name);
	}

	// Security

	/**
	 * -1 none, 0 PIN, 1 pattern.
	 */
	public int getSecurityType() {
		return prefs.getInt("security_type", -1);
	}

	public void setSecurityType(int type) {
		put("security_type", type);
	}

	public boolean isSecurityEnabled() {
		// Any non-negative type, PIN (0) or pattern (1), counts as enabled; the default -1 turns
		// security off.
		return getSecurityType() >= 0;
	}

	public String getPasscode() {
		return prefs.getString("passcode", "");
	}

	public void savePin(String pin) {
		put("passcode", pin);
	}

	/**
	 * @return the saved pattern, or null when none was saved
	 */
	public char[] getPatternPassword() {
		String pattern = prefs.getString("pattern", null);
		// Kept as a String and turned into a new char array on every call.
		return pattern == null ? null : pattern.toCharArray();
	}

	public void savePattern(char[] pattern) {
		// An empty array saves "" rather than clearing the key, so getPatternPassword then returns
		// an empty array, not null.
		put("pattern", new String(pattern));
	}

	/**
	 * -1 means no theme color.
	 */
	public int getPasscodeThemeColor() {
		return prefs.getInt("passcode_theme_color", -1);
	}

	public void setPasscodeThemeColor(int color) {
		put("passcode_theme_color", color);
	}

	public boolean isSecurityOptionEnabled() {
		return prefs.getBoolean("security_option", false);
	}

	public void setSecurityOptionEnabled(boolean enabled) {
		put("security_option", enabled);
	}

	// Status bar

	public boolean isStatusBarShown() {
		return prefs.getBoolean("status_bar", true);
	}

	public void setStatusBarShown(boolean shown) {
		put("status_bar", shown);
	}

	public boolean isCustomStatusShown() {
		return prefs.getBoolean("custom_status", true);
	}

	public void setCustomStatusShown(boolean shown) {
		put("custom_status", shown);
	}

	public int getStatusBarColor() {
		// An ARGB int: the high byte 0x80 is the alpha over black.
		return prefs.getInt("status_bar_color", 0x80000000);
	}

	public void setStatusBarColor(int color) {
		put("status_bar_color", color);
	}

	// Wallpaper

	/**
	 * Index into WallpaperLoader.wallpapers.
	 */
	public int getWallpaperIndex() {
		return prefs.getInt("wallpaper_index", 0);
	}

	public void setWallpaperIndex(int index) {
		put("wallpaper_index", index);
	}

	/**
	 * @return the custom wallpaper file, or null to use the built-in index
	 */
	public String getWallpaperPath() {
		return prefs.getString("wallpaper_path", null);
	}

	// General

	public boolean isLockEnabled() {
		// Off by default, so ScreenRecieverService stops itself on every start until this is saved
		// as true.
		return prefs.getBoolean("lock_enabled", false);
	}

	public void setLockEnabled(boolean enabled) {
		put("lock_enabled", enabled);
	}

	public boolean isGeneralOptionEnabled() {
		return prefs.getBoolean("general_option", false);
	}

	public void setGeneralOptionEnabled(boolean enabled) {
		put("general_option", enabled);
	}

	public boolean isMessageNotificationEnabled() {
		return prefs.getBoolean("message_notification", false);
	}

	public void setMessageNotificationEnabled(boolean enabled) {
		put("message_notification", enabled);
	}

	public boolean isNotificationStyleEnabled() {
		return prefs.getBoolean("notification_style", false);
	}

	public void setNotificationStyleEnabled(boolean enabled) {
		put("notification_style", enabled);
	}

	public boolean isColorStyleEnabled() {
		return prefs.getBoolean("color_style", false);
	}

	public void setColorStyleEnabled(boolean enabled) {
		put("color_style", enabled);
	}

	// Read-only, no settings screen changes these

	public boolean isTactileFeedbackEnabled() {
		// One of the read-only options that default to on, like volume_unlock.
		return prefs.getBoolean("tactile_feedback", true);
	}

	public boolean isStealthMode() {
		return prefs.getBoolean("stealth_mode", false);
	}

	public boolean isShuffleKeys() {
		return prefs.getBoolean("shuffle_keys", false);
	}

	public boolean isFeedbackEnabled() {
		return prefs.getBoolean("feedback", false);
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean("sound", false);
	}

	public boolean isVolumeUnlockEnabled() {
		return prefs.getBoolean("volume_unlock", true);
	}

	public boolean isKeyguardModeBlocked() {
		return prefs.getBoolean("keyguard_blocked", false);
	}

	public boolean isKeyguardModeEnabled() {
		return prefs.getBoolean("keyguard_enabled", false);
	}

	public boolean isKeyguardModeOverridden() {
		return prefs.getBoolean("keyguard_overridden", false);
	}
}
