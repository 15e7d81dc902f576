package app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Method;
import java.util.Calendar;

import app.control.LockScreenOverlay;

import tools.soft.lockscreenhd.R;

public class UiUtils {
	public static int sdkVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * The touch listener returns false, so it never consumes touches and click handling still
	 * fires.
	 */
	public static void setClickListenerSafe(View v, final View.OnClickListener listener){
		v.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Never consume the touch event
				return false;
			}
		});
		v.setOnClickListener(listener);
	}
	
	/**
	 * Sizing
	 */
	public static class DensityUtil {
		/**
		 * Converts a dp value to pixels.
		 */
		public static float dpToPx(Context context, float dipValue) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dipValue, context.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Feedback
	 */
	public static class FeedbackUtil {
		/**
		 * Long vibration
		 */
		public static void vibrateLong(Context context) {
			Vibrator vibrator = (Vibrator) context.getSystemService(
					Context.VIBRATOR_SERVICE);
			// Long feedback is 500 ms; short feedback is 50 ms.
			vibrator.vibrate(500);
		}

		/**
		 * Short vibration
		 */
		public static void vibrateShort(Context context) {
			Vibrator vibrator = (Vibrator) context.getSystemService(
					Context.VIBRATOR_SERVICE);

			vibrator.vibrate(50);
		}

		public static void playSound(Context context){
			try{
				// MediaPlayer.create returns null on failure. The catch turns that, and any other
				// error, into silently playing nothing.
				MediaPlayer mp = MediaPlayer.create(context, R.raw.sound);
				// Each sound gets its own player, released once it has played.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}catch(Exception e){}
		}
	}

	/**
	 * Animation
	 */
	public static class AnimationHelper {
		/**
		 * Play the zoom animation
		 *
		 * @param context view need context to load the animation
		 * @param v - Animation action View
		 */
		public static void playZoomAnimation(Context context, final View v){
			Animation out = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
			final Animation in = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
			// The zoom-in starts when the zoom-out ends; started at once it would replace it.
			out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.startAnimation(in);
				}
			});
			v.startAnimation(out);
		}
	}

	/**
	 * Time process
	 */
	public static class TimeFormatter {
		public static String formatTime(boolean show24Hour) {
			Calendar c = Calendar.getInstance();

			int hours = c.get(Calendar.HOUR_OF_DAY);
			int minutes = c.get(Calendar.MINUTE);
			// 12-hour mode maps 13–23 to 1–11 and 0 to 12; 12 stays 12. No AM/PM is added, so
			// 00:07 gives "12:07" and 18:30 gives "6:30".
			if (!show24Hour) {
				if (hours > 12) {
					hours = hours - 12;
				}
				if (hours == 0) {
					hours = 12;
				}
			}
			// Minutes are zero-padded but hours are not, so 9:05 gives "9:05".
			return (String.valueOf(hours) + (minutes < 10 ? ":0" : ":") + String.valueOf(minutes));
		}
	}

	/**
	 * System Settings Query Tools Class
	 */
	public static class SystemSettings {

		/**
		 * Ringer mode helpers; silent mode is
		 * {@link AudioManager#RINGER_MODE_SILENT}
		 */

		public static int getRingerMode(Context context) {
			AudioManager aManager;
			aManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			return aManager.getRingerMode();
		}

		public static void setRingerMode(Context context, int mode) {
			AudioManager aManager;
			aManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			aManager.setRingerMode(mode);
		}

		public static boolean isSilentMode(Context context) {
			AudioManager aManager;
			aManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			return aManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
		}

		/**
		 * Whether to open the automatic rotation screen
		 */
		public static boolean isAutoRotation(Context context) {
			// A missing setting defaults to 0 and reads as off. Writing these System settings
			// requires the WRITE_SETTINGS permission.
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		}

		/**
		 * Set whether to open the self rotating screen
		 */
		public static void setAutoRotation(Context context, boolean isOpen) {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, isOpen ? 1 : 0);
		}

		/**
		 * Whether automatic brightness is on
		 */
		public static boolean isAutoBrightness(Context context) {
			try {
				// A missing setting reads as false.
				return Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Current screen brightness; 255 if the setting is missing
		 */
		public static int getScreenBrightness(Context context) {
			try {
				return Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			// 255 is the top of the 0–255 range, so a missing setting reads as full brightness.
			return 255;
		}

		/**
		 * Set up to open the automatic brightness adjustment
		 */
		public static void setAutoBrightness(Context context, boolean isOpen) {
			try {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE, isOpen ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
								: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * This Handler binds to the Looper of the thread that first loads SystemSettings. That
		 * thread must have a Looper, normally the main thread.
		 */
		static Handler handler = new Handler();

		/**
		 * Set the brightness of the screen
		 *
		 * @param brightness The value of brightness, range 0 - 255.
		 */
		public static void postScreenBrightness(Context context,
												final int brightness) {
			handler.post(new BrightnessRunnable(context, brightness));
		}


		/**
		 * Open/close the flight mode
		 */
		public static void setAirplaneMode(Context context, boolean isOpen) {
			// The broadcast "state" is the requested state.
			writeAirplaneModeSetting(context, isOpen ? 1 : 0);
			Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			i.putExtra("state", isOpen);
			context.sendBroadcast(i);
		}

		/**
		 * Set flight mode state will save in the setup
		 */
		@SuppressLint("NewApi")
		public static void writeAirplaneModeSetting(Context context, int value) {
			// From API 17 the airplane setting lives in Settings.Global.
			if (sdkVersion < 17) {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, value);
			} else {
				Settings.Global.putInt(context.getContentResolver(),
						Settings.Global.AIRPLANE_MODE_ON, value);
			}
		}

		/**
		 * Whether open mode flight
		 */
		@SuppressLint("NewApi")
		public static boolean isAirplaneModeOn(Context context) {
			// From API 17 the setting is read from Settings.Global, where it is written.
			return sdkVersion < 17
					? Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0
					: Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}

		/**
		 * Turn on/off the Bluetooth
		 */
		public static boolean setBluetoothEnabled(boolean isOpen) {
			// getDefaultAdapter() returns null on devices without Bluetooth, and that null is not
			// caught here. The method returns true when the adapter is already in the requested
			// state.
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			boolean isBluetoothOpen = bluetoothAdapter.isEnabled();
			if (isOpen && !isBluetoothOpen) {
				return bluetoothAdapter.enable();
			} else if (!isOpen && isBluetoothOpen) {
				return bluetoothAdapter.disable();
			}
			return true;
		}

		/**
		 * Detect whether on the Bluetooth
		 */
		public static boolean isBluetoothOnSafe() {
			// Any exception, including a null adapter, reads as off.
			try {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				return bluetoothAdapter.isEnabled();
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * Detect whether on the Bluetooth
		 */
		public static boolean isBluetoothOn() {
			try {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				return bluetoothAdapter.isEnabled();
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * To open / close the WiFi connection
		 */
		public static void setWifiEnabled(Context context, boolean isOpen) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (isOpen) {
				// Permission android.permission.CHANGE_WIFI_STATE
				if (!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);
				}
			} else {
				// Permission android.permission.CHANGE_WIFI_STATE
				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
				}
			}
		}

		/**
		 * Whether to open WiFi connection
		 */
		public static boolean isWifiEnabled(Context context) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			return wifiManager.isWifiEnabled();
		}

		/**
		 * Whether flashlight exists
		 */
		public static boolean hasFlash(PackageManager packageManager) {
			return packageManager.hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);
		}

		static class BrightnessRunnable implements Runnable{
			private final Context context;
			private final int brightness;

			BrightnessRunnable(Context context, int brightness){
				this.context = context;
				this.brightness = brightness;
			}

			@Override
			public void run() {

				// Invoked with run(), not start(), so the body runs synchronously on the handler's
				// thread. The window updates below need the thread that owns the window.
				new Thread(new Runnable() {
					public void run() {
						Settings.System.putInt(context.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS, brightness);
						if (context != null && context instanceof Activity) {
							Activity activity = (Activity) context;
							Window window = activity.getWindow();
							WindowManager.LayoutParams windowParams = window
									.getAttributes();
							// Window brightness is a 0–1 fraction, so brightness 128 gives about 0.50.
							windowParams.screenBrightness = brightness / 255.0F;
							window.setAttributes(windowParams);

						} else if (LockScreenOverlay.getInstance() != null) {
							WindowManager.LayoutParams params = LockScreenOverlay.getInstance()
									.getLayoutParams();
							if (params != null) {
								params.screenBrightness = brightness / 255.0F;
								LockScreenOverlay.getInstance().updateLayout(params);
                            }
						}

					}
				}).run();
			}
		}
	}

	/**
	 * Status bar detector
	 */
	public static class ScreenUtil {
		/**
		 * Access to screen length
		 */
		public static int getScreenWidth(Context context) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			return display.getWidth();
		}

		/**
		 * Returns the status bar height in pixels
		 */
		public static int getStatusBarHeight(Context context) {
			int statusBarHeight = 24; // Used if the resource lookup fails

			try {
				// getIdentifier returns 0 when the platform has no status_bar_height dimension.
				int id = context.getResources().getIdentifier(
						"status_bar_height", "dimen", "android");
				if (id > 0) {
					statusBarHeight = id;
				}
			} catch (Exception e) {

			}
			return context.getResources().getDimensionPixelSize(statusBarHeight);
		}

		/**
		 * Gets the actual resolution of the device
		 *
		 * @param activity
		 * @return Returns the int [width, height]
		 */
		@SuppressLint("NewApi")
		public static int[] getScreenSize(Activity activity) {
			int widthPixels = 0;
			int heightPixels = 0;

			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();

			int sdkInt = Build.VERSION.SDK_INT;

			// API 17+ reads the full physical size including system bars. API 14–16 reaches
			// getRawWidth/getRawHeight by reflection. On failure, or on older versions, the
			// app-usable size is returned instead.
			if (sdkInt >= 17) {
				DisplayMetrics realDisplayMetrics = new DisplayMetrics();
				display.getRealMetrics(realDisplayMetrics);

				widthPixels = realDisplayMetrics.widthPixels;
				heightPixels = realDisplayMetrics.heightPixels;
			} else if (sdkInt >= 14) {
				try {
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					widthPixels = (Integer) mGetRawW.invoke(display);
					heightPixels = (Integer) mGetRawH.invoke(display);
				} catch (Exception e) {
					widthPixels = display.getWidth();
					heightPixels = display.getHeight();
				}

			} else {
				widthPixels = display.getWidth();
				heightPixels = display.getHeight();
			}

			return new int[] {widthPixels, heightPixels};
		}

	}

	/**
	 * The virtual software button detector
	 */
	public static class NavigationBarCheck {
		/**
		 * Whether the device shows a software navigation bar; only checked on API 17 and 18.
		 */
		@SuppressLint("NewApi")
		public static boolean hasNavigationBar(Context context, WindowManager wm) {
			boolean isNav = false;

			// A navigation bar makes the real display larger than the app area in either
			// dimension. For example, a 1280 px real height against 1184 usable gives true.
			if (sdkVersion < 19 && sdkVersion >= 17) { // compare the real display size with the usable one

				Display display = wm.getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getRealMetrics(dm);

				int dpi_heigh = dm.heightPixels;
				int dpi_width = dm.widthPixels;

				dm = new DisplayMetrics();
				display.getMetrics(dm);
				int height = dm.heightPixels;
				isNav = (dpi_width - dm.widthPixels > 0 || dpi_heigh - height > 0);

			}

			return isNav;
		}

	}

}
