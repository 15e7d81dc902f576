/*
 * Builds the security settings screen. Three rows (none, pattern and passcode) are inflated into a
 * vertical list, each tagged with a plain integer id that the click handler switches on. The
 * stored security type decides which row shows its selection image. A row click either turns the
 * lock off directly or hands off to a SecureActivity screen. The helpers find rows by those same
 * ids, so the row ids, the type mapping and the onClick cases must stay in step.
 */
package app.lockscreen.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.helper.AppSettings;
import app.helper.ColorPickerDialog;
import app.helper.UiUtils;

import com.larswerkman.holocolorpicker.ColorPicker;

import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.SecureActivity;

public class SecuritySettingsFragment extends Fragment implements
		View.OnClickListener {
	private LinearLayout optionsLayout;
	/**
	 * Acts only on a button with id 103, which is the checkbox id option 3 gets under the optionId
	 * + 100 fallback. It flips the stored flag rather than reading isChecked.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == 103) {
				SecureActivity activity = (SecureActivity) getActivity();
				AppSettings.getInstance(activity).setSecurityOptionEnabled(!AppSettings.getInstance(activity).isSecurityOptionEnabled());
			}
		}
	};

	/**
	 * Inflated without a parent, so the layout params come from the addView call. The id set here
	 * is what onClick and the helpers match on.
	 */
	@SuppressLint("InflateParams")
	private View createOptionView(int viewId, int title) {
		View optionView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_setting_image, null);
		TextView titleView = (TextView) optionView.findViewById(R.id.title);
		titleView.setText(title);
		optionView.setId(viewId);
		optionView.setOnClickListener(this);
		return optionView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_security, container, false);
		optionsLayout = (LinearLayout) rootView.findViewById(R.id.lin_passcode);
		// Every row is 50 dp tall, converted to pixels for the current density.
		int height = (int) UiUtils.DensityUtil.dpToPx(getActivity(), 50);
		optionsLayout.addView(createOptionView(1, R.string.none),
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height));
		optionsLayout.addView(createOptionView(4, R.string.pattern),
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height));
		optionsLayout.addView(createOptionView(2, R.string.passcode),
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height));
		// Type -1 marks the none row (id 1), 0 marks the passcode row (id 2) and 1 marks the
		// pattern row (id 4).
		final int type = AppSettings.getInstance(getActivity()).getSecurityType();
		setOptionImageVisible(optionsLayout, 1, type == -1);
		setOptionImageVisible(optionsLayout, 2, type == 0);
		setOptionImageVisible(optionsLayout, 4, type == 1);
		setOptionChecked(optionsLayout, 3, AppSettings.getInstance(getActivity())
				.isSecurityOptionEnabled());
		return rootView;
	}
	@Override
	public void onClick(View v) {
		SecureActivity activity = (SecureActivity) getActivity();
		switch (v.getId()) {
		// Choosing none moves the mark here at once and turns the lock off. The pattern and
		// passcode rows instead open other screens and leave the marks unchanged.
		case 1:
			setOptionImageVisible(optionsLayout, 1, true);
			setOptionImageVisible(optionsLayout, 2, false);
			setOptionImageVisible(optionsLayout, 4, false);
			activity.disableLock();
			break;
		case 4:
			activity.showCreatePasswordFragment();
			break;
		case 3:
			checkOption(optionsLayout, 3);
			break;
		case 2:
			activity.showRecreateFragment();
			break;
		// The chosen color is saved only from the dialog's positive button; the cancel button gets
		// no listener.
		case 5:
			showColorPickerDialog(AppSettings.getInstance(getActivity()).getPasscodeThemeColor(),
					R.string.passcode_theme,
					new ColorPicker.OnColorChangedListener() {
						@Override
						public void onColorChanged(int color) {
							AppSettings.getInstance(getActivity()).setPasscodeThemeColor(color);
						}
					});
			break;
		}
	}

	private void showColorPickerDialog(int color, int titleRes,
			final ColorPicker.OnColorChangedListener listener) {
		final ColorPickerDialog dialog = ColorPickerDialog.create(getActivity());
		dialog.setCenterColor(color);
		dialog.setTitle(getActivity().getResources().getString(titleRes));
		dialog.setPositiveButton(getString(R.string.btn_set),
				listener);
		dialog.setNegativeButton(getString(R.string.keypad_cancel), null);
		dialog.show();
	}

	/**
	 * Finds the row by id, then its checkbox by cb_item, falling back to id optionId + 100 in the
	 * whole list. A missing row or box is ignored. The box is made visible before it is toggled.
	 */
	private void checkOption(LinearLayout optionsLayout, int optionId) {
		View child = optionsLayout.findViewById(optionId);
		if (child != null) {
			CheckBox cb = (CheckBox) child.findViewById(R.id.cb_item);
			if (cb == null) {
				cb = (CheckBox) optionsLayout.findViewById(optionId + 100);
			}
			if (cb != null) {
				cb.setVisibility(View.VISIBLE);
				cb.toggle();
			}
		}
	}

	/**
	 * Uses the same lookup as checkOption, but sets the given state instead of toggling.
	 */
	private void setOptionChecked(LinearLayout optionsLayout, int optionId,
			boolean checked) {
		View child = optionsLayout.findViewById(optionId);
		if (child != null) {
			CheckBox cb = (CheckBox) child.findViewById(R.id.cb_item);
			if (cb == null) {
				cb = (CheckBox) optionsLayout.findViewById(optionId + 100);
			}
			if (cb != null) {
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(checked);
			}
		}
	}

	private void setOptionImageVisible(LinearLayout optionsLayout,
			int optionId, boolean visible) {
		View child = optionsLayout.findViewById(optionId);
		if (child != null) {
			View imageView = child.findViewById(R.id.img_item);
			if (imageView != null) {
				// INVISIBLE rather than GONE keeps the image's space, so a row keeps its layout
				// when the mark moves to another row.
				imageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}
}
