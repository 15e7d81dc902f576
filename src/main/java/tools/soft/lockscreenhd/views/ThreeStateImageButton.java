/*
 * Image button whose checked state is kept as the view's selected state, so selector drawables
 * keyed on selection show it. Each click flips that state and reports the new value to an optional
 * listener before normal click handling runs.
 */
package tools.soft.lockscreenhd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

public class ThreeStateImageButton extends ImageButton implements Checkable {

    public interface CheckedChangeListener {

        void onCheckedChanged(ThreeStateImageButton button, boolean checked);
    }

    private CheckedChangeListener listener;

    /**
     * Unlike the other constructors, this one leaves the scale type unchanged.
     */
    public ThreeStateImageButton(Context context) {
        super(context);
    }

    public ThreeStateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ThreeStateImageButton(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // will always fit center in the available space
        setScaleType(ScaleType.FIT_CENTER);
    }

    public CheckedChangeListener getOnCheckedChangeListener() {
        return listener;
    }

    @Override
    public boolean isChecked() {
        return this.isSelected();
    }

    @Override
    public boolean performClick() {
        toggle();

        return super.performClick();
    }

    /**
     * The listener is called on every call, including when the value does not change.
     */
    @Override
    public void setChecked(boolean checked) {
        this.setSelected(checked);

        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the selected flag, so outside setSelected calls also change the state that toggle
     * flips from.
     */
    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
