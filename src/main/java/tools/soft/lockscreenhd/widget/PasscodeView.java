/*
 * Shows a four-digit PIN keypad on the lock screen overlay and checks the typed code against the
 * passcode stored in the controller's settings. The static create method inflates the layout, and
 * onFinishInflate then wires up the views: it assigns digits to the ten key buttons, shuffling
 * them if the setting asks, and applies the theme colour. Each key press goes through
 * keyClickListener into the input buffer, then updateInput, which redraws the dots and calls
 * verifyInput once four digits are typed. After more than five wrong codes, input is blocked for
 * 30 seconds by a self-reposting countdown on the shared handler, and the keypad is then reset.
 */
package tools.soft.lockscreenhd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import collection.IntMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tools.soft.lockscreenhd.BlankActivity;
import tools.soft.lockscreenhd.R;

import app.helper.UiUtils;

import app.control.LockController;
import app.control.LockScreenOverlay;

public class PasscodeView extends LinearLayout {
    /**
     * Static, so create and tintDot/applyTheme share one context. create sets it before inflation,
     * so initViews keeps that value rather than the view's own context.
     */
    private static Context appContext;
    private static PasscodeView instance;

    private View indicatorView;

    /**
     * Button ids in on-screen order. A button's index here is its position, not the digit it
     * enters; keyIndexMap holds the digit.
     */
    private Integer[] keyButtonIds = new Integer[]{R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3,
            R.id.btn_key_4, R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9};

    private LockController controller;

    private ImageView dot1;

    private ImageView dot2;

    private ImageView dot3;

    private ImageView dot4;

    private StringBuilder input = new StringBuilder();

    private TextView cancelButton;

    /**
     * The emergency and forget links work even during lockout. Every other key is ignored while
     * lockoutStartTime is non-zero.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_forget) {
                openEmergency(appContext);
                return;
            }
            if (v.getId() == R.id.forget) {
                openForget(appContext);
                return;
            }
            if (lockoutStartTime > 0)
                return;
            if (v.getId() == R.id.tv_keypad_cancel) {
                // Cancel on an empty buffer closes the keypad through the controller. Otherwise it
                // acts as backspace, removing only the last digit.
                if (input.length() <= 0) {
                    controller.dismiss();
                    return;
                }
                input.delete(input.length() - 1, input.length());
            } else if (keyIndexMap.get(v.getId()) != null) {
                if (controller.getSettings().isFeedbackEnabled())
                    UiUtils.FeedbackUtil.playSound(appContext);
                // Appends the digit mapped to this button, so with shuffled keys the button in
                // slot 3 may enter, say, 7.
                input.append(keyIndexMap.get(v.getId()));
            }
            updateInput(input.toString());
        }
    };
    private Integer[] keyBackgroundIds = new Integer[]{R.drawable.key_button0, R.drawable.key_button1, R.drawable.key_button2,
            R.drawable.key_button3, R.drawable.key_button4, R.drawable.key_button5, R.drawable.key_button6,
            R.drawable.key_button7, R.drawable.key_button8, R.drawable.key_button9};


    /**
     * Maps a button id to the digit it enters. It is filled in initViews and read by both the
     * click listener and applyTheme.
     */
    private IntMap<Integer> keyIndexMap = new IntMap<>(10);

    private int failedAttempts = 0;

    private TextView titleView;

    private TextView forgetTextView;
    private TextView forgetButton;

    /**
     * Zero means not locked out. Otherwise it holds the wall-clock millisecond time when the
     * lockout began.
     */
    private long lockoutStartTime = 0;

    /**
     * Created with no looper argument, so it posts to the thread that built this view; the
     * countdown runs there.
     */
    private Handler handler = new Handler();

    private void tintDot(int color, ImageView imageView) {
        // A colour of -1 is taken to mean no theme colour, and any filter is cleared instead.
        boolean hasColor = color != -1;
        // Each dot gets a separate drawable instance so that tinting one does not touch the
        // others.
        Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.pin_selector);
        if (hasColor) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.clearColorFilter();
        }
        imageView.setImageDrawable(drawable);
    }

    private void openEmergency(Context context) {
        try {
            // Any BlankActivity still running is finished first, so the new one starts fresh with
            // the "key" extra that picks the action.
            if (BlankActivity.getInstance() != null) {
                BlankActivity.getInstance().finishBlank();
            }
            Intent intent = new Intent(context, BlankActivity.class);
            // startActivity needs FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key", "open_emergency");
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Ticks once per second while locked out. Each tick reposts itself until 30 seconds have
     * passed since lockoutStartTime, then clears the lockout and the failure count.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - lockoutStartTime;
            if (elapsed >= 30000) { // 30 seconds
                // 锁定时间结束，允许重新输入
                failedAttempts = 0;
                lockoutStartTime = 0;
                // reset runs after lockoutStartTime is zeroed, so it also restores the title and
                // the forget link.
                reset();
            } else {
                // 显示剩余秒数
                long secondsLeft = 30 - ((System.currentTimeMillis() - lockoutStartTime) / 1000);
                titleView.setText(secondsLeft + " " + appContext.getString(R.string.more_wait));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void applyTheme(View view) {
        int themeColor = controller.getSettings().getPasscodeThemeColor();
        boolean hasColor = themeColor != -1;
        for (int i = 0; i < keyButtonIds.length; i++) {
            Button button = (Button) view.findViewById(keyButtonIds[i]);
            Drawable drawable = ContextCompat.getDrawable(appContext,
                    keyBackgroundIds[keyIndexMap.get(keyButtonIds[i]).intValue()]);
            if (hasColor) {
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.clearColorFilter();
            }
            // setBackground only exists from API 16, so older versions fall back to the deprecated
            // setter.
            if (UiUtils.sdkVersion >= 16) {
                button.setBackground(drawable);
            } else {
                button.setBackgroundDrawable(drawable);
            }
        }

        tintDot(themeColor, dot1);
        tintDot(themeColor, dot2);
        tintDot(themeColor, dot3);
        tintDot(themeColor, dot4);

        // When a navigation bar is present, pin_frame gets a 33 dp bottom margin so it sits above
        // the bar.
        if (UiUtils.NavigationBarCheck.hasNavigationBar(appContext, LockScreenOverlay.getInstance().getWindowManager())) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
                    .findViewById(R.id.pin_frame).getLayoutParams();
            layoutParams.bottomMargin = (int) UiUtils.DensityUtil.dpToPx(appContext, 33.0F);
            view.findViewById(R.id.pin_frame).setLayoutParams(layoutParams);
        }

        cancelButton.setTextColor(themeColor);
        forgetTextView.setTextColor(themeColor);
        forgetButton.setTextColor(themeColor);
        titleView.setTextColor(themeColor);
    }

    private void openForget(Context context) {
        try {
            if (BlankActivity.getInstance() != null) {
                BlankActivity.getInstance().finishBlank();
            }
            Intent intent = new Intent(context, BlankActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key", "open_forget");
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs after the XML children exist, so findViewById in initViews can reach them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(this);
    }

    private void initViews(View view) {
        controller = LockScreenOverlay.getInstance();
        // Only filled in when create did not already set it, for example when the layout is
        // inflated some other way.
        if (appContext == null) {
            appContext = getContext();
        }
        if (UiUtils.sdkVersion < 11) {
            setBackgroundColor(-1275068416);
        }
        titleView = (TextView) view.findViewById(R.id.keypad_title);
        indicatorView = view.findViewById(R.id.keypad_indicate);
        dot1 = (ImageView) view.findViewById(R.id.keydot_1);
        dot2 = (ImageView) view.findViewById(R.id.keydot_2);
        dot3 = (ImageView) view.findViewById(R.id.keydot_3);
        dot4 = (ImageView) view.findViewById(R.id.keydot_4);
        cancelButton = (TextView) view.findViewById(R.id.tv_keypad_cancel);
        forgetTextView = (TextView) view.findViewById(R.id.tv_forget);
        forgetButton = (TextView) view.findViewById(R.id.forget);
        forgetTextView.setVisibility(VISIBLE);
        // Starts with the emergency link shown and the forget link hidden. verifyInput swaps them
        // at lockout and reset swaps them back.
        forgetButton.setVisibility(GONE);
        UiUtils.setClickListenerSafe(forgetTextView, keyClickListener);
        UiUtils.setClickListenerSafe(forgetButton, keyClickListener);
        UiUtils.setClickListenerSafe(cancelButton, keyClickListener);
        titleView.setText(R.string.keypad_enter_passcode);
        // The digits start as 0 to 9 in order, so without shuffling the button at index i enters
        // digit i.
        List<Integer> digits = new ArrayList<>();
        for (int i = 0; i < keyButtonIds.length; i++) {
            UiUtils.setClickListenerSafe(view.findViewById(keyButtonIds[i]), keyClickListener);
            digits.add(Integer.valueOf(i));
        }

        if (controller.getSettings().isShuffleKeys())
            Collections.shuffle(digits);
        int position = 0;
        // Assigns the digits to buttons by position, using the same index as keyButtonIds.
        for (Integer digit : digits) {
            keyIndexMap.put(keyButtonIds[position], digit);
            position += 1;
        }
        // Must come after the map loop, because applyTheme looks up each button's digit to choose
        // its drawable.
        applyTheme(view);
    }

    private void verifyInput() {
        // Only called with exactly four digits, so a stored passcode of any other length never
        // matches.
        if (input.toString().equals(controller.getSettings().getPasscode())) {
            // A fresh Handler on the current thread closes the overlay after 500 ms, giving the
            // fourth-dot animation time to show.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.close(true);
                }
            }, 500L);
        } else {
            failedAttempts++;
            // after more than 5 wrong attempts, input is locked for 30 seconds
            if (failedAttempts > 5) {
                // If a lockout is already running, this returns without shaking and does not
                // restart the countdown.
                if (lockoutStartTime > 0) {
                    return;
                }
                forgetButton.setVisibility(VISIBLE);// 现在显示的
                forgetTextView.setVisibility(GONE);
                lockoutStartTime = System.currentTimeMillis();
                handler.postDelayed(countdownRunnable, 1000);
                titleView.setText(R.string.wait_sec);
            }
            // The input is not cleared here; the shake's end callback calls reset, which clears
            // it.
            shakeIndicator(indicatorView);
        }
    }

    private void shakeIndicator(View indicator) {
        if (controller.getSettings().isFeedbackEnabled())
            UiUtils.FeedbackUtil.vibrateLong(appContext);
        // Moves up to 5 px along x. CycleInterpolator(5) makes it swing back and forth five times
        // within 400 ms.
        Animation translateAnimation = new TranslateAnimation(0.0F, 5.0F, 0.0F, 0.0F);
        translateAnimation.setInterpolator(new CycleInterpolator(5.0F));
        translateAnimation.setDuration(400L);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        indicator.startAnimation(translateAnimation);
    }

    public void reset() {
        updateDots(0);
        input.delete(0, input.length());
        cancelButton.setText(R.string.keypad_cancel);
        // During a lockout the title keeps the countdown text and the forget link stays visible;
        // only the dots and buffer are cleared.
        if (lockoutStartTime <= 0) {
            forgetButton.setVisibility(GONE);// 现在隐藏的
            forgetTextView.setVisibility(VISIBLE);
            titleView.setText(R.string.keypad_enter_passcode);
        }
    }

    /**
     * Clears all four dots, then selects the first count of them and animates the last one
     * selected. A count of 0 or more than 4 leaves every dot cleared and skips the animation.
     */
    public void updateDots(int count) {
        dot1.setSelected(false);
        dot2.setSelected(false);
        dot3.setSelected(false);
        dot4.setSelected(false);
        ImageView dot;
        if (count > 0)
            if (controller.getSettings().isFeedbackEnabled())
                UiUtils.FeedbackUtil.playSound(appContext);
        switch (count) {
            case 1:
                dot1.setSelected(true);
                dot = dot1;
                break;
            case 2:
                dot1.setSelected(true);
                dot2.setSelected(true);
                dot = dot2;
                break;
            case 3:
                dot1.setSelected(true);
                dot2.setSelected(true);
                dot3.setSelected(true);
                dot = dot3;
                break;
            case 4:
                dot1.setSelected(true);
                dot2.setSelected(true);
                dot3.setSelected(true);
                dot4.setSelected(true);
                dot = dot4;
                break;
            default:
                return;
        }
        UiUtils.AnimationHelper.playZoomAnimation(appContext, dot);
    }

    public void updateInput(String text) {
        updateDots(text.length());
        // Four digits go straight to verification, and the cancel label is left unchanged.
        if (text.length() == 4) {
            verifyInput();
            return;
        }
        // The label becomes "clear" when the first digit is typed and returns to "cancel" when the
        // buffer is empty. At two or three digits the label set earlier stays.
        switch (text.length()) {
            case 0:
                cancelButton.setText(R.string.keypad_cancel);
                return;
            case 1:
                cancelButton.setText(R.string.keypad_clear);
                return;
            default:
                return;
        }
    }

    public PasscodeView(Context context) {
        super(context);
    }

    public PasscodeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @SuppressLint({"NewApi"})
    public PasscodeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @SuppressLint({"NewApi"})
    public PasscodeView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Inflated with attachToRoot false, so the caller must add the view to a parent itself. The
     * static instance is replaced on every call.
     */
    public static PasscodeView create(Context context, ViewGroup viewGroup) {
        appContext = context;
        instance = (PasscodeView) LayoutInflater.from(context).inflate(R.layout.layout_passcodeview, viewGroup, false);
        return instance;
    }
}
