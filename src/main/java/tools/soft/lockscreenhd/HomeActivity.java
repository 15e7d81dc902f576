/*
 * Builds the lock screen app's settings screen. setupViews fills five LinearLayout sections with
 * rows, giving each row a small numeric id and each switch row's checkbox that id plus 100. Row
 * clicks reach onClick by row id, which toggles a checkbox, opens a dialog or color picker, or
 * starts another activity. Checkbox changes reach onCheckedChanged by checkbox id and are written
 * to the shared AppSettings. updateUi pushes stored values back into the rows, and onLockToggle
 * turns the lock on or off, going through SecureActivity when a passcode or pattern is set.
 */
package tools.soft.lockscreenhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.larswerkman.holocolorpicker.ColorPicker;

import app.helper.AppSettings;
import app.helper.ColorPickerDialog;
import app.helper.MessageDialog;
import app.helper.UiUtils;

import tools.soft.lockscreenhd.services.LockScreenService;
import tools.soft.lockscreenhd.services.ScreenRecieverService;

public class HomeActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Section containers found in setupViews; they must be assigned before updateUi runs, because
	 * updateUi looks rows up inside them by id.
	 */
	private LinearLayout generalList, clockList, statusList, themeList,
			statusBarList;
	/**
	 * Shared settings from AppSettings.getInstance; every handler here reads and writes through
	 * it.
	 */
	private AppSettings settings;
	/**
	 * Shows the lock state: a still frame from updateUi, or an animation after onLockToggle or a
	 * verified unlock.
	 */
	private ImageView lockIcon;
	private DrawerLayout drawerLayout;

	private View createSettingItem(int id, int title) {
		return createSettingItem(id, getString(title));
	}

	/**
	 * Inflates a plain row without a parent, so the XML root's layout parameters are not applied.
	 * It gives the row the numeric id that the switch in onClick matches and sends its clicks
	 * there.
	 */
	@SuppressLint("InflateParams")
	private View createSettingItem(int id, String title) {
		View v = getLayoutInflater().inflate(R.layout.item_setting, null);
		TextView titleText = (TextView) v.findViewById(R.id.title);
		titleText.setText(title);
		v.setId(id);
		v.setOnClickListener(this);
		return v;
	}

	/**
	 * Flips a row's checkbox. The flip fires onCheckedChanged, which stores the new value, so a
	 * row click and a direct checkbox tap end the same way. Nothing happens when parent holds no
	 * row with that id.
	 */
	private void toggleCheckBox(LinearLayout parent, int id) {
		View v = parent.findViewById(id);
		if (v != null) {
			CheckBox sw = (CheckBox) v.findViewById(R.id.cb_item);
			// createSwitchItem renames the checkbox from cb_item to id + 100, so this inner lookup
			// misses for switch rows. The activity-wide search then finds it, e.g. row 41 has
			// checkbox 141.
			if (sw == null) {
				sw = (CheckBox) findViewById(id + 100);
			}
			if (sw != null) {
				sw.setVisibility(View.VISIBLE);
				sw.toggle();
			}
		}
	}

	/**
	 * Makes the row's subtitle visible with the given text; a missing row or missing subtitle view
	 * is ignored.
	 */
	private void setSubtitle(LinearLayout parent, int id, String t) {
		View v = parent.findViewById(id);
		if (v != null) {
			TextView sub = (TextView) v.findViewById(R.id.subtitle);
			if (sub != null) {
				sub.setVisibility(View.VISIBLE);
				sub.setText(t);
			}
		}
	}

	/**
	 * Shows the switch of the item with the given id and sets its state.
	 */
	private void setCheckState(LinearLayout parent, int id, boolean enabled) {
		View v = parent.findViewById(id);
		if (v != null) {
			CheckBox sw = (CheckBox) v.findViewById(R.id.cb_item);
			if (sw == null) {
				sw = (CheckBox) findViewById(id + 100);
			}
			if (sw != null) {
				sw.setVisibility(View.VISIBLE);
				// setChecked fires onCheckedChanged when the state actually changes, so loading a
				// value here writes that same value back to settings.
				sw.setChecked(enabled);
				// items with ids below 8 also show their state as a subtitle
				if (id < 8) {
					setSubtitle(parent, id, enabled ? "Enabled" : "Disabled");
				}
			}
		}
	}

	private View createSwitchItem(int id, int title) {
		return createSwitchItem(id, getString(title));
	}

	/**
	 * Inflates a switch row. The row keeps id and its checkbox gets id + 100, so onClick and
	 * onCheckedChanged see separate id ranges for the same item, e.g. 11 and 111.
	 */
	@SuppressLint("InflateParams")
	private View createSwitchItem(int id, String title) {
		View v = getLayoutInflater().inflate(R.layout.item_setting_switch, null);
		TextView titleText = (TextView) v.findViewById(R.id.title);
		CheckBox sw = (CheckBox) v.findViewById(R.id.cb_item);
		if (sw != null) {
			sw.setId(id + 100);
			sw.setOnCheckedChangeListener(this);
		}
		titleText.setText(title);
		v.setId(id);
		v.setOnClickListener(this);
		return v;
	}

	/**
	 * Uses the same lookup as setSubtitle but shows On or Off; the security row, which has no
	 * checkbox, uses it.
	 */
	private void setSubtitleOnOff(LinearLayout parent, int id, boolean enabled) {
		View v = parent.findViewById(id);
		if (v != null) {
			TextView subTitle = (TextView) v.findViewById(R.id.subtitle);
			if (subTitle != null) {
				subTitle.setVisibility(View.VISIBLE);
				subTitle.setText(enabled ? "On" : "Off");
			}
		}

	}

	/**
	 * Re-applies stored settings to the screen and runs from setupViews. When the lock is on it
	 * also starts ScreenRecieverService, so the service is started each time the activity is
	 * created with the lock enabled.
	 */
	private void updateUi() {
		Intent i = new Intent(this, ScreenRecieverService.class);
		boolean isOn = settings.isLockEnabled();
		if (isOn) {
			startService(i);
		}
		// Picks a still frame by lock state, unlike the animations played when the state changes.
		lockIcon.setImageResource(isOn ? R.drawable.lock_frame_1
				: R.drawable.lock_frame_53);
		setCheckState(generalList, 3, settings.isGeneralOptionEnabled());
		setCheckState(generalList, 6, settings.isMessageNotificationEnabled());
		setCheckState(generalList, 7, settings.isNotificationStyleEnabled());
		setCheckState(clockList, 11, settings.isHourFormatEnabled());
		setCheckState(statusList, 21, settings.isMyStatusShown());
		setCheckState(themeList, 32, settings.isColorStyleEnabled());
		setSubtitleOnOff(generalList, 5, settings.isSecurityEnabled());
		boolean showStatus = settings.isStatusBarShown();
		// The custom status row is enabled only while the status bar is shown; case 141 in
		// onCheckedChanged keeps the same link when the switch changes.
		setCheckState(statusBarList, 41, showStatus);
		statusBarList.findViewById(42).setEnabled(showStatus);
		setCheckState(statusBarList, 42, settings.isCustomStatusShown());
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Must run after setContentView and after lockIcon is assigned, because it ends with updateUi.
	 * The ids handled in onClick group by section: 1-7 general, 11-14 clock, 21-24 status, 31-33
	 * theme, 41-43 status bar.
	 */
	private void setupViews() {
		settings = AppSettings.getInstance(this);

		generalList = (LinearLayout) findViewById(R.id.general_list);
		clockList = (LinearLayout) findViewById(R.id.clock_list);
		statusList = (LinearLayout) findViewById(R.id.status_list);
		statusBarList = (LinearLayout) findViewById(R.id.statusbar_list);
		themeList = (LinearLayout) findViewById(R.id.theme_list);

		// Ids passed here must match a case in onClick, and for switch rows also the case for id +
		// 100 in onCheckedChanged.
		generalList.addView(createSettingItem(1, R.string.preview));
		generalList.addView(createSettingItem(4, R.string.disable_lock_sreen));
		generalList.addView(createSettingItem(5, R.string.security_lock_title));

		clockList.addView(createSwitchItem(11, R.string.hr_format));
		clockList.addView(createSettingItem(13, R.string.time_color));
		clockList.addView(createSettingItem(14, R.string.date_color));

		statusBarList.addView(createSwitchItem(41, R.string.show_status_bar));
		statusBarList.addView(createSwitchItem(42, R.string.show_custom_status));
		statusBarList.addView(createSettingItem(43, R.string.color_status_bar));

		statusList.addView(createSwitchItem(21, R.string.show_my_status));
		statusList.addView(createSettingItem(24, R.string.slide_text));

		themeList.addView(createSettingItem(31, R.string.wallpaper));

		updateUi();
	}

	/**
	 * Edits the slide text. The field starts with the stored text, and the validator saves the
	 * trimmed input only when it is not blank. Null, empty or all-space input returns false and
	 * leaves the setting unchanged.
	 */
	@SuppressLint({ "ViewHolder", "InflateParams" })
	private void showSliderDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.inflateView();
		dialog.setTitle(getString(R.string.change_slider));
		dialog.setMessage(settings.getSliderText());
		dialog.setPositiveButton(getString(R.string.btn_set), new MessageDialog.InputValidator() {

			@Override
			public boolean validate(CharSequence input) {
				if (input != null) {
					if (input.toString().trim().length() > 0) {
						settings.setSliderText(input.toString().trim());
						return true;
					}
				}
				return false;
			}
		});
		dialog.setNegativeButton(getString(R.string.keypad_cancel), null);
		dialog.show();
	}

	/**
	 * Same flow as showSliderDialog, applied to the lock name.
	 */
	@SuppressLint({ "ViewHolder", "InflateParams" })
	private void showLockNameDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.inflateView();
		dialog.setTitle(getString(R.string.change_lock_name));
		dialog.setMessage(settings.getLockName());
		dialog.setPositiveButton(getString(R.string.btn_set), new MessageDialog.InputValidator() {

			@Override
			public boolean validate(CharSequence input) {
				if (input != null) {
					if (input.toString().trim().length() > 0) {
						settings.setLockName(input.toString().trim());
						return true;
					}
				}
				return false;
			}
		});
		dialog.setNegativeButton(getString(R.string.keypad_cancel), null);
		dialog.show();
	}

	/**
	 * Opens the color picker centered on defColor; the listener passed in is handed to the
	 * positive button and does the saving.
	 */
	private void showColorPickerDialog(int defColor, int title,
			ColorPicker.OnColorChangedListener listener) {
		ColorPickerDialog dialog = ColorPickerDialog.create(this);
		dialog.setCenterColor(defColor);
		dialog.setTitle(getString(title));
		dialog.setPositiveButton(getString(R.string.btn_set),
				listener);
		dialog.setNegativeButton(getString(R.string.keypad_cancel), null);
		dialog.show();
	}

	/**
	 * Maps a row id to a color setting. The listener writes the picked color to that id's setting,
	 * and the switch below picks the start color and title. Unknown ids open on white with the
	 * time color title and save nothing. For id 43 only the title changes, so the picker opens on
	 * white.
	 */
	public void showColorPicker(final int id) {
		ColorPicker.OnColorChangedListener onColorChangedListener = new ColorPicker.OnColorChangedListener() {

			@Override
			public void onColorChanged(int color) {
				switch (id) {
				case 13:
					settings.setTimeColor(color);
					break;
				case 14:
					settings.setDateColor(color);
					break;
				case 23:
					settings.setStatusColor(color);
					break;
				case 43:
					settings.setStatusBarColor(color);
					break;
				}
			}
		};
		int defColor = Color.WHITE;
		int title = R.string.time_color;
		switch (id) {
		case 13:
			defColor = settings.getTimeColor();
			break;
		case 14:
			defColor = settings.getDateColor();
			title = R.string.date_color;
			break;
		case 23:
			defColor = settings.getStatusColor();
			title = R.string.color_status;
			break;
		case 43:
			title = R.string.color_status_bar;
			break;
		default:
			break;
		}
		showColorPickerDialog(defColor, title, onColorChangedListener);
	}

	/**
	 * Request codes: 101 comes from SecureActivity settings, 100 from the image picker, 103 from
	 * SecureActivity in unlock mode and 333 from WallpaperActivity. A result that is not 101, not
	 * a successful 100, 102 or 103, reaches PromptGate.checkPrompt, e.g. a wallpaper result 333 or
	 * a cancelled 103.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {// returned from the security settings
			// SecureActivity may have changed the security type, so refresh is called before the
			// flag is read for the row's subtitle.
			settings.refresh();
			setSubtitleOnOff(generalList, 5, settings.isSecurityEnabled());
		} else if (requestCode == 100 && resultCode == Activity.RESULT_OK
				&& data != null && data.getData() != null) {
			UiUtils.ScreenUtil.getScreenSize(HomeActivity.this);
		} else if (requestCode != 102 || resultCode != Activity.RESULT_OK) {
			if (requestCode == 103 && resultCode == Activity.RESULT_OK) {// unlock after verify passcode/pattern
				// SecureActivity has already turned the lock off and sent com.lock.DISABLE, so
				// only the icon animation is left to do here.
				final AnimationDrawable frameAnimation = (AnimationDrawable) ContextCompat
						.getDrawable(this, R.drawable.frame_enable);
				lockIcon.setImageDrawable(frameAnimation);
				// start is posted instead of called directly, so it runs on a later pass of the UI
				// thread, after the new drawable is on the view.
				lockIcon.post(new Runnable() {
					public void run() {
						frameAnimation.start();
					}
				});
			} else {
				PromptGate.checkPrompt(this);
			}
		}
	}

	/**
	 * Persists each switch by checkbox id, never by row id. Cases 103, 106 and 107 also refresh
	 * the subtitle, matching setCheckState's rule for ids below 8.
	 */
	@Override
	@SuppressLint("ResourceType")
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// switch ids are the item id plus 100
		switch (v.getId()) {
		case 103:
			settings.setGeneralOptionEnabled(isChecked);
			setSubtitle(generalList, 3, isChecked ? "Enabled" : "Disabled");
			break;
		case 106:
			settings.setMessageNotificationEnabled(isChecked);
			setSubtitle(generalList, 6, isChecked ? "Enabled" : "Disabled");
			break;
		case 107:
			settings.setNotificationStyleEnabled(isChecked);
			setSubtitle(generalList, 7, isChecked ? "Enabled" : "Disabled");
			break;
		case 111:
			settings.setHourFormatEnabled(isChecked);
			break;
		case 121:
			settings.setMyStatusShown(isChecked);
			break;
		case 132:
			settings.setColorStyleEnabled(isChecked);
			break;
		case 141:
			settings.setStatusBarShown(isChecked);
			// Enables the custom status row only while the status bar is shown, as updateUi does
			// on load.
			statusBarList.findViewById(42).setEnabled(isChecked);
			break;
		case 142:
			settings.setCustomStatusShown(isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches row clicks by row id. Switch rows go through toggleCheckBox, so the save happens
	 * in onCheckedChanged; the other rows open a dialog, a picker or another activity.
	 */
	@SuppressLint({ "ResourceType", "InlinedApi" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			// Asks LockScreenService to show the lock screen with the preview extra set.
			startService(new Intent(this, LockScreenService.class)
					.putExtra("preview", true));
			break;
		case 3:
			toggleCheckBox(generalList, v.getId());
			break;
		case 4:
			// Opening the system security settings can throw when no activity handles the action.
			// The exception is ignored and the toast is then not shown.
			try {
				startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
				Toast.makeText(this, R.string.disable_lock_screen_summary,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			break;
		case 5:
			// Request code 101 makes onActivityResult refresh settings and update this row's
			// On/Off subtitle.
			startActivityForResult(new Intent(this, SecureActivity.class), 101);
			break;
		case 6:
			toggleCheckBox(generalList, v.getId());
			break;
		case 7:
			toggleCheckBox(generalList, v.getId());
			break;
		case 11:
			toggleCheckBox(clockList, v.getId());
			break;
		case 13:
			showColorPicker(13);
			break;
		case 14:
			showColorPicker(14);
			break;
		case 21:
			toggleCheckBox(statusList, v.getId());
			break;
		case 22:
			showLockNameDialog();
			break;
		case 23:
			showColorPicker(23);
			break;
		case 24:
			showSliderDialog();
			break;
		case 31:
			// A result for 333 falls into the PromptGate.checkPrompt branch of onActivityResult.
			startActivityForResult(new Intent(this, WallpaperActivity.class),
					333);
			break;
		case 32:
			toggleCheckBox(themeList, v.getId());
			break;
		case 33:
			try {
				// The picked image comes back as request 100; onActivityResult acts only on
				// RESULT_OK with a data Uri.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 41:
			toggleCheckBox(statusBarList, v.getId());
			break;
		case 42:
			toggleCheckBox(statusBarList, v.getId());
			break;
		case 43:
			showColorPicker(43);
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters here. The layout must be set before views are found, and PromptGate.init
	 * resets its counter before any result arrives. lockIcon must be assigned before setupViews,
	 * because setupViews ends in updateUi, which sets the icon's image.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_home);
		PromptGate.init(this);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lockIcon = (ImageView) findViewById(R.id.image_icon);
		setupViews();
	}

	/**
	 * With the lock on and a passcode or pattern set, nothing changes here. SecureActivity
	 * verifies in unlock mode, disables the lock itself and returns RESULT_OK for 103, which plays
	 * the animation. Without security the lock is turned off at once and the receiver service is
	 * stopped. Turning the lock on saves the flag, starts the service and sends com.lock.ENABLE,
	 * limited to this package by setPackage.
	 */
	public void onLockToggle(View v) {
		final boolean isOn = settings.isLockEnabled();
		final Intent i = new Intent(this, ScreenRecieverService.class);
		if (isOn) {
			if (settings.isSecurityEnabled()) {
				Intent intent = new Intent(this, SecureActivity.class);
				intent.putExtra("unlock", true);
				startActivityForResult(intent, 103);
				showToast("Verify Passcode/Pattern to disable lock");
			} else {
				settings.setLockEnabled(false);
				stopService(i);
				showToast("Lock Disabled");
				final AnimationDrawable frameAnimation = (AnimationDrawable) ContextCompat
						.getDrawable(this, R.drawable.frame_enable);
				lockIcon.setImageDrawable(frameAnimation);
				lockIcon.post(new Runnable() {
					public void run() {
						frameAnimation.start();
					}
				});
			}
		} else {
			settings.setLockEnabled(true);
			startService(i);
			showToast("Lock Enabled");
			sendBroadcast(new Intent("com.lock.ENABLE").setPackage(getPackageName()));
			final AnimationDrawable frameAnimation = (AnimationDrawable) ContextCompat
					.getDrawable(this, R.drawable.frame_disable);
			lockIcon.setImageDrawable(frameAnimation);
			lockIcon.post(new Runnable() {
				public void run() {
					frameAnimation.start();
				}
			});
		}
	}

	/**
	 * Opens the drawer from the end edge, which is the right side in left-to-right layouts.
	 */
	public void onSlider(View v) {
		drawerLayout.openDrawer(Gravity.END);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
