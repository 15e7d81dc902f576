/*
 * Runs a two-pass, four-digit PIN setup on a numeric keypad. Key taps append digit labels to
 * input. The cancel key deletes the last digit, or closes the activity when input is empty. Every
 * change goes through onInputChanged, which fills the four dots and calls verifyPin at four
 * digits. The first entry becomes firstPin and sets MODE_CONFIRM. A matching second entry is saved
 * through the activity's settings and finishes with code 0, while a mismatch returns to
 * MODE_CREATE and shakes the indicator. The slide animations clear input between passes, and the
 * animating flag makes taps be ignored while they run.
 */
package app.lockscreen.ui;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import collection.IntMap;
import app.helper.UiUtils;

import java.util.ArrayList;
import java.util.List;

import tools.soft.lockscreenhd.R;
import tools.soft.lockscreenhd.SecureActivity;

/**
 * Creates unlock pin
 */
public class PinFragment2 extends Fragment {
    private SecureActivity activity;
    private TextView titleView, cancelButton;
    private View indicatorView;
    private ImageView dot1, dot2, dot3, dot4;
    /**
     * Set when the slide-out starts and cleared only when the slide-in ends; while it is true,
     * keyListener drops every tap.
     */
    private boolean animating = false;

    /**
     * Index i holds the key for digit i; the same index picks its drawable in keyDrawables and its
     * label in keyLabels.
     */
    private int[] keyIds = {R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3,
            R.id.btn_key_4, R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8,
            R.id.btn_key_9};

    private View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (animating) {
                return;
            }
            // The cancel key also works as backspace. With no digits left it closes the activity
            // and returns without calling onInputChanged.
            if (v.getId() == R.id.tv_keypad_cancel) {
                if (input.length() > 0) {
                    input.delete(input.length() - 1, input.length());
                } else {
                    activity.close();
                    return;
                }
            } else if (keyLabels.get(v.getId()) != null) {
                input.append(keyLabels.get(v.getId()));
            }
            onInputChanged(input.toString());
        }
    };

    private PinMode mode = PinMode.MODE_CREATE;
    private String firstPin = null;
    public StringBuilder input = new StringBuilder();

    /**
     * Maps each key view id to its digit text; filled in bindViews.
     */
    private IntMap<String> keyLabels = new IntMap<>(10);
    private Integer[] keyDrawables = {R.drawable.key_button0, R.drawable.key_button1,
            R.drawable.key_button2, R.drawable.key_button3, R.drawable.key_button4,
            R.drawable.key_button5, R.drawable.key_button6, R.drawable.key_button7,
            R.drawable.key_button8, R.drawable.key_button9};

    /**
     * MODE_CREATE shows the create title; any other mode shows the confirm title.
     */
    private String titleFor(PinMode mode) {
        return getString(mode == PinMode.MODE_CREATE ? R.string.create_pass : R.string.confirm_pass);
    }

    private void resetPin() {
        clearInput();
        titleView.setText(titleFor(mode));
    }

    private void styleKeyButtons(View parent) {
        for (int i = 0; i < keyIds.length; i++) {
            Button key = (Button) parent.findViewById(keyIds[i]);
            // Each key gets its own drawable from the matching keyDrawables entry, with any color
            // filter cleared before use.
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(activity, keyDrawables[i]);
            drawable.clearColorFilter();
            // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
            if (UiUtils.sdkVersion >= 16) {
                key.setBackground(drawable);
            } else {
                key.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Example: entering 1234 stores firstPin "1234", switches to MODE_CONFIRM and slides the
     * keypad out. Entering 1234 again saves it, while 1243 returns to MODE_CREATE and shakes. The
     * firstPin null check sends a confirm-mode entry with no first PIN back to recording.
     */
    private void verifyPin() {
        if (mode == PinMode.MODE_CREATE || firstPin == null) {
            mode = PinMode.MODE_CONFIRM;
            // pin entered for first time
            firstPin = input.toString();

            // Input is not cleared here; resetPin runs when the slide-out ends.
            slideOutKeypad(indicatorView);
            return;
        }

        if (mode == PinMode.MODE_CONFIRM) {
            // pin entered for second time
            String pin = input.toString();
            if (firstPin != null && pin.equals(firstPin)) {
                activity.getSettings().savePin(pin);
                activity.saveAndFinish(0);
            } else {
                mode = PinMode.MODE_CREATE;
                titleView.setText(titleFor(mode));
                shakeIndicator(indicatorView);
            }
        }
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.keypad_title);
        indicatorView = view.findViewById(R.id.keypad_indicate);
        dot1 = (ImageView) view.findViewById(R.id.keydot_1);
        dot2 = (ImageView) view.findViewById(R.id.keydot_2);
        dot3 = (ImageView) view.findViewById(R.id.keydot_3);
        dot4 = (ImageView) view.findViewById(R.id.keydot_4);

        // Setup cancel button.
        cancelButton = (TextView) view.findViewById(R.id.tv_keypad_cancel);
        cancelButton.setOnClickListener(keyListener);

        styleKeyButtons(view);

        List<String> fillers = new ArrayList<>();

        // The labels are the index strings, so the key id at index 3 maps to "3".
        for (int i = 0; i < keyIds.length; i++) {
            view.findViewById(keyIds[i]).setOnClickListener(keyListener);
            fillers.add(String.valueOf(i));
        }

        for (int i = 0; i < keyIds.length; i++) {
            String s = fillers.get(i);
            keyLabels.put(keyIds[i], s);
        }
    }

    /**
     * Resets the dots, empties the buffer and restores the cancel label, so the keypad behaves as
     * if nothing was typed.
     */
    private void clearInput() {
        updateDots(0);
        input.delete(0, input.length());
        cancelButton.setText(R.string.keypad_cancel);
    }

    private void shakeIndicator(View view) {
        // Moves 10 px to the right; CycleInterpolator(5) turns this into five back-and-forth
        // cycles over 400 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(400);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the shake, the same slide-out as the first pass runs, which clears input
                // and shows the create title.
                slideOutKeypad(indicatorView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(shake);
    }

    /**
     * Slide out keypad to the right.
     */
    private void slideOutKeypad(final View title) {
        // Set before the animation starts, so taps are blocked for its whole length.
        animating = true;
        Animation anim = AnimationUtils.loadAnimation(title.getContext(), R.anim.set_pin_right_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-out, the keypad slides back in and resetPin shows the title for
                // the current mode.
                slideInKeypad(title);
                resetPin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        title.startAnimation(anim);
    }

    /**
     * Slide keypad from right to middle.
     */
    private void slideInKeypad(View title) {
        Animation anim = AnimationUtils.loadAnimation(title.getContext(), R.anim.set_pin_in_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        title.startAnimation(anim);
    }

    /**
     * Example: len 3 selects dots 1 to 3 and zooms dot3; 0 leaves every dot cleared. Values above
     * 4 match no case, so all dots stay cleared with no animation.
     */
    public void updateDots(int len) {
        dot1.setSelected(false);
        dot2.setSelected(false);
        dot3.setSelected(false);
        dot4.setSelected(false);
        ImageView dot = null;
        switch (len) {
            case 4:
                dot1.setSelected(true);
                dot2.setSelected(true);
                dot3.setSelected(true);
                dot4.setSelected(true);
                dot = dot4;
                break;
            case 3:
                dot1.setSelected(true);
                dot2.setSelected(true);
                dot3.setSelected(true);
                dot = dot3;
                break;
            case 2:
                dot1.setSelected(true);
                dot2.setSelected(true);
                dot = dot2;
                break;
            case 1:
                dot1.setSelected(true);
                dot = dot1;
                break;
            case 0:
                break;
        }

        if (dot != null) {
            UiUtils.AnimationHelper.playZoomAnimation(activity, dot);
        }
    }

    /**
     * At length 1 the cancel key shows the clear label and at 0 the cancel label; lengths 2 and 3
     * keep the label already set. At four digits verifyPin runs.
     */
    public void onInputChanged(String input) {
        updateDots(input.length());
        if (input.length() == 4) {
            verifyPin();
        } else if (input.length() == 1) {
            cancelButton.setText(R.string.keypad_clear);
        } else if (input.length() == 0) {
            cancelButton.setText(R.string.keypad_cancel);
        }
    }

    enum PinMode {
        MODE_CREATE, MODE_CONFIRM
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cast before bindViews, since styleKeyButtons reads it to load the
        // drawables.
        activity = (SecureActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_lock_pin, container, false);
        // Gives the keypad an opaque dark gray background.
        view.setBackgroundColor(0xFF303030);
        bindViews(view);
        return view;
    }
}
