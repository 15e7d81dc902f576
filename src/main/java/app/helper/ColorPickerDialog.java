/*
 * Shows a dialog with a color wheel, an opacity bar, two preset buttons and two action buttons,
 * and passes the chosen color to a callback. Instances come from create(). setCenterColor must run
 * next, because it inflates the layout and fills every view field that setTitle and the button
 * setters use. Each setter returns this for chaining, and show() displays the dialog built
 * earlier.
 */
package app.helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;

import tools.soft.lockscreenhd.R;

public class ColorPickerDialog {

	private ColorPicker colorPicker;
	private Context context;
	private Dialog dialog;
	private LinearLayout contentLayout;
	private Button negButton;
	private Button posButton;
	private TextView titleView;

	/**
	 * create() is the only way in and stores just the context, so no views exist until
	 * setCenterColor runs.
	 */
	private ColorPickerDialog(Context context) {
		this.context = context;
	}

	private void applyDefaults() {

	}


	/**
	 * Builds the dialog view and sets the picker's initial center color.
	 */
	@SuppressLint("InflateParams")
	public ColorPickerDialog setCenterColor(int centerColor) {

		
		final View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_color, null);
		
		contentLayout = (LinearLayout) view.findViewById(R.id.lldialog);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		colorPicker = (ColorPicker) view.findViewById(R.id.color_picker);
		final OpacityBar opacityBar = (OpacityBar) view
				.findViewById(R.id.opacitybar);
		// Ties the opacity bar to the picker so both controls work on one color.
		colorPicker.addOpacityBar(opacityBar);
		
		negButton = (Button) view.findViewById(R.id.btn_neg);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		
		dialog = new Dialog(context, R.style.ADialogStyle);
		dialog.setContentView(view);
		
		// The card takes 85% of the screen width and wraps its height; on a 1080 px screen that is
		// 918 px.
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (UiUtils.ScreenUtil
				.getScreenWidth(context) * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		colorPicker.setNewCenterColor(centerColor);
		
		view.findViewById(R.id.btn_white).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each preset button sets the same value on the picker center and on the
						// opacity bar, so the two controls stay in step.
						colorPicker.setNewCenterColor(0x0fffffff);
						opacityBar.setColor(0x0fffffff);
					}
				});
		view.findViewById(R.id.btn_black).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						colorPicker.setNewCenterColor(0xff000000);
						opacityBar.setColor(0xff000000);
					}
				});
		
		return this;
	}
	
	
	/**
	 * An empty title falls back to "Title"; any other string, null included, goes straight to
	 * setText.
	 */
	public ColorPickerDialog setTitle(String title) {
		
		if("".equals(title)) {
			titleView.setText("Title");
			
		} else {
			titleView.setText(title);
		}

		return this;
	}
	
	public ColorPickerDialog setNegativeButton(String buttonText,
			final View.OnClickListener listener) {
		
		negButton.setText(buttonText);
		negButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The dialog closes after the caller's listener runs, or at once when the listener
				// is null.
				dialog.dismiss();
			}
		});

		return this;
	}
	
	public ColorPickerDialog setPositiveButton(String buttonText,
			final ColorPicker.OnColorChangedListener listener) {

		posButton.setText(buttonText);
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback gets the picker's color at the moment of the click, and then the
				// dialog closes.
				listener.onColorChanged(colorPicker.getColor());	
				dialog.dismiss();
			}
		});

		return this;
	}

	public void show() {

		applyDefaults();
		dialog.show();
	}

	public static ColorPickerDialog create(Context context) {

		return new ColorPickerDialog(context);
	}

}
