/*
 * Builds a dialog around an editable text field with up to two buttons; the positive button closes
 * it only when a validator supplied by the caller accepts the field's text. Calls must follow an
 * order. inflateView creates the views, the setters fill them and record in boolean flags which
 * parts were set, and show() reads those flags to decide what becomes visible. A setter called
 * before inflateView fails, because the view fields are still null.
 */
package app.helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import tools.soft.lockscreenhd.R;

public class MessageDialog {
	private Context context;
	private Dialog dialog;
	private TextView titleView;
	private Button negButton;
	private Button posButton;
	private EditText messageField;
	/**
	 * Only the setters set these flags, and they are read once, in updateVisibility during show().
	 */
	private boolean hasTitle = false;
	private boolean hasMessage = false;
	private boolean hasPositive = false;
	private boolean hasNegative = false;
	private LinearLayout contentLayout;

	public MessageDialog(Context context) {
		this.context = context;
	}

	/**
	 * Set a message (content)
	 */
	public MessageDialog setMessage(String msg) {
	
		hasMessage = true;
		
		// An empty message shows "Content" instead. The text goes into an editable field, so the
		// user can change it before the positive check.
		if ("".equals(msg)) {
			messageField.setText("Content");
			
		} else {
			messageField.setText(msg);
			
		}
		return this;
	}

	/**
	 * Set up the negative button; the dialog is dismissed after the listener runs.
	 */
	public MessageDialog setNegativeButton(String btnText, final View.OnClickListener listener) {
	
		hasNegative = true;

		if ("".equals(btnText)) {
			negButton.setText("Cancel");
			
		} else {
			negButton.setText(btnText);
			
		}

		negButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener!= null){
					listener.onClick(v);
				}

				dialog.dismiss();
				
			}
		});

		return this;
	}

	/**
	 * Set up the positive button.
	 * The dialog is dismissed only if InputValidator.validate(CharSequence) returns true.
	 */
	public MessageDialog setPositiveButton(String btnText, final InputValidator listener) {
	
		hasPositive = true;

		if ("".equals(btnText)) {
			posButton.setText("Determine");
			
		} else {
			posButton.setText(btnText);
			
		}

		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The validator sees the field's current text. A false result or a null validator
				// leaves the dialog open.
				if (listener != null && listener.validate(messageField.getText())) {
					dialog.dismiss();
					
				}
			}
		});

		return this;
	}

	/**
	 * Set dialog title
	 */
	public MessageDialog setTitle(String title) {
	
		hasTitle = true;
		
		if ("".equals(title)) {
			titleView.setText("Title");
		} else {
			titleView.setText(title);
		}
		return this;
	}

	/**
	 * Applies the visibility of the content and shows the dialog; call it last.
	 */
	public void show() {
		updateVisibility();
		dialog.show();
	}

	// Update the visibility of the contents of the dialog
	private void updateVisibility() {
	
		// With neither title nor message set, the title view shows "Prompt" so the dialog still
		// has a heading.
		if(!hasTitle && !hasMessage) {
			titleView.setText("Prompt");
			titleView.setVisibility(View.VISIBLE);
		}
	
		if(hasTitle) {
			titleView.setVisibility(View.VISIBLE);
		}
		
		if(hasMessage) {
			messageField.setVisibility(View.VISIBLE);
		}
		
		// With no button set, the positive button becomes a plain "Determine" button that only
		// closes the dialog, so the dialog still has a way to close.
		if (!hasPositive && !hasNegative) {
			posButton.setText("Determine");
			posButton.setVisibility(View.VISIBLE);
			posButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		}
		
		if (hasPositive && hasNegative) {
			
			posButton.setVisibility(View.VISIBLE);
			negButton.setVisibility(View.VISIBLE);
		
		}
		
		if (hasPositive && !hasNegative) {
			posButton.setVisibility(View.VISIBLE);
		
		}

		if (!hasPositive && hasNegative) {
			negButton.setVisibility(View.VISIBLE);
		
		}
		
		
	}
	/**
	 * Initialize the view; must be called first.
	 */
	@SuppressLint("InflateParams")
	public MessageDialog inflateView(){
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
		contentLayout = (LinearLayout)view.findViewById(R.id.lLayout_bg);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		titleView.setVisibility(View.GONE);							// Hidden first, shown in show() if set
		messageField = (EditText) view.findViewById(R.id.txt_msg);
		negButton = (Button) view.findViewById(R.id.btn_neg);
		// Both buttons start hidden, and updateVisibility shows only those a setter marked.
		negButton.setVisibility(View.GONE);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		posButton.setVisibility(View.GONE);
		dialog = new Dialog(context,R.style.ADialogStyle);
		dialog.setContentView(view);
		// The content card takes 85% of the screen width; on a 720 px screen that is 612 px.
		contentLayout.setLayoutParams(new FrameLayout.
				LayoutParams((int) (UiUtils.ScreenUtil.getScreenWidth(context) * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * Called with the field's text when the positive button is pressed; returning true lets the
	 * dialog close.
	 */
	public interface InputValidator {
		boolean validate(CharSequence s);
	}


}
