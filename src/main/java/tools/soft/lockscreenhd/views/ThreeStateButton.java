/*
 * Image button that cycles an integer state through 2, 0 and 1 on each click, reports the state to
 * an optional listener and passes it to the system ringer-mode setter.
 */
package tools.soft.lockscreenhd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.helper.UiUtils;

public class ThreeStateButton extends ImageButton {

    private RingStateListener listener;

    private int state = 2;

    public interface RingStateListener {
        void onStateChanged(int state);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Increments and wraps past 2 back to 0, so from the initial 2 successive clicks give 0, 1, 2,
     * 0. The listener is notified before the ringer mode is set.
     */
    @Override
    public boolean performClick() {
        state++;
        if (state > 2) state = 0;

        setState(state);
        UiUtils.SystemSettings.setRingerMode(getContext(), state);

        return super.performClick();
    }

    public ThreeStateButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        // Runs before any listener can be registered, so it only stores the initial 2.
        setState(state);
    }

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setState(state);
    }

    public ThreeStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        setState(state);
    }

    public void setOnRingStateChangeListener(RingStateListener listener) {
        this.listener = listener;
    }

    /**
     * Values above 2 are ignored with no notification; any accepted value notifies, even when it
     * is unchanged.
     */
    public void setState(int state) {
        if (state <= 2) {
            this.state = state;
            notifyListener();
        }
    }
}
